/*
 * Registry has no members; sessions from one SessionBuilder share one instance.
 */
package app.session;

public class Registry {
}

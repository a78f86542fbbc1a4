/*
 * Tracker has no members; sessions from one SessionBuilder share one instance.
 */
package tracker;

public class Tracker {
}

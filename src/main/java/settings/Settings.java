/*
 * Settings has no members; tests build one with new Settings() to create a Resolver.
 */
package settings;

public class Settings {
}

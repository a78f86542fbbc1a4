package app.session;

/**
 * Handed in by the caller of SessionBuilder; nothing calls a member of it.
 */
public interface Options {
}

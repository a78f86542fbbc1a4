/*
 * Holds the Activity and Settings passed to its constructor, kept as given, and exposes no
 * members.
 */
package resolver;

import settings.Settings;

import android.app.Activity;

public class Resolver {
    private final Activity activity;
    private final Settings settings;

    public Resolver(Activity activity, Settings settings) {
        this.activity = activity;
        this.settings = settings;
    }
}

/*
 * Holds the Activity given to its constructor and exposes no members.
 */
package app.session;

import android.app.Activity;

public class Manager {
    private final Activity activity;

    public Manager(Activity activity) {
        this.activity = activity;
    }
}

/*
 * Carries twelve parts of a session as package-private final fields that the constructor sets
 * once, without checks, so any of them may be null. Code in app.session, such as
 * SessionBuilderTest, reads the fields directly; nothing outside the package can. items is a raw
 * List, so its element type is not enforced, and the constructor's argument order is the only
 * thing tying each value to its field.
 */
package app.session;

import settings.Settings;

import android.app.Activity;

import callback.Callback;
import client.Client;
import resolver.Resolver;
import store.Store;
import tracker.Tracker;

import java.util.List;

/**
 * The parts that SessionBuilder collected, kept as they were handed in.
 */
public class Session {
    final Activity activity;
    final List items;
    final Callback callback;
    final Client client;
    final Store store;
    final Manager manager;
    final String url;
    final Settings settings;
    final Tracker tracker;
    final Options options;
    final Resolver resolver;
    final Registry registry;

    public Session(Activity activity, List items, Callback callback, Client client, Store store, Manager manager,
            String url, Settings settings, Tracker tracker, Options options, Resolver resolver, Registry registry) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        this.client = client;
        this.store = store;
        this.manager = manager;
        this.url = url;
        this.settings = settings;
        this.tracker = tracker;
        this.options = options;
        this.resolver = resolver;
        this.registry = registry;
    }
}

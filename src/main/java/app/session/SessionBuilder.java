/*
 * Gathers the objects a Session needs through chained setters and hands them to the Session
 * constructor in build(). Activity and client are fixed at construction, which also derives a
 * default resolver and manager from the activity; settings, tracker, item list and registry start
 * as fresh objects, while callback, store, url and options stay null unless set.
 */
package app.session;

import settings.Settings;

import android.app.Activity;

import callback.Callback;
import client.Client;
import resolver.Resolver;
import store.Store;
import tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SessionBuilder {

    private Activity activity;
    private Client client;
    private Callback callback;
    private Store store;
    private Manager manager;
    private String url;
    private Settings settings = new Settings();
    private Resolver resolver;
    private Options options;
    private Tracker tracker = new Tracker();
    private List items = new ArrayList<>();
    private Registry registry = new Registry();

    public SessionBuilder(Activity activity, Client client) {
        this.activity = activity;
        this.client = client;
        // Built with its own new Settings rather than the settings field, so a later setSettings
        // call does not reach this default resolver.
        this.resolver = new Resolver(activity, new Settings());
        this.manager = new Manager(activity);
    }

    /**
     * Passes the current references, so sessions built by one builder share its items list,
     * tracker and registry.
     */
    public Session build(){
        return new Session(
            activity,
            items,
            callback,
            client,
            store,
            manager,
            url,
            settings,
            tracker,
            options,
            resolver,
            registry
        );
    }

    public SessionBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public SessionBuilder setItems(List items) {
        this.items = items;
        return this;
    }

    public SessionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public SessionBuilder setSettings(Settings settings) {
        this.settings = settings;
        return this;
    }

    public SessionBuilder setResolver(Resolver resolver) {
        this.resolver = resolver;
        return this;
    }

    public SessionBuilder setOptions(Options options) {
        this.options = options;
        return this;
    }

    public SessionBuilder setStore(Store store) {
        this.store = store;
        return this;
    }
}

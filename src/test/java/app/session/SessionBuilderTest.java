/*
 * Checks SessionBuilder through Session's package-private fields, which is why the test lives in
 * app.session. A builder given only an Activity and a Client leaves callback, store, url and
 * options null, and two builds share the same items, tracker and registry. Setters chain, and
 * their values reach the next build.
 */
package app.session;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import client.Client;
import resolver.Resolver;
import settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SessionBuilderTest {
  @Test
  public void buildsSessionsFromTheGivenAndSharedParts() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    Client client = new Client() {};
    SessionBuilder builder = new SessionBuilder(activity, client);
    Session first = builder.build();
    Session second = builder.build();
    assertSame(activity, first.activity);
    assertSame(client, first.client);
    assertNull(first.callback);
    assertNull(first.store);
    assertNull(first.url);
    assertNull(first.options);
    // assertSame checks identity, so equal but separate objects would fail.
    assertSame(first.items, second.items);
    assertSame(first.tracker, second.tracker);
    assertSame(first.registry, second.registry);

    List<String> items = new ArrayList<>();
    Resolver resolver = new Resolver(activity, new Settings());
    // Each setter returns the builder, so the calls chain up to build.
    Session third = builder.setItems(items).setResolver(resolver).setUrl("lxmusic://recognition").build();
    assertSame(items, third.items);
    assertSame(resolver, third.resolver);
    assertSame("lxmusic://recognition", third.url);
  }
}

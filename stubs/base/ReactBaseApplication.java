// Stand-in for the navigation library's application class: it exposes the app's React host.
package base;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class ReactBaseApplication extends Application {
  public abstract ReactNativeHost getReactNativeHost();
}

// Stand-in for the navigation library's activity class: it starts the React instance of the
// application's host when it is created.
package base;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactBaseActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactBaseApplication) getApplication()).getReactNativeHost().getReactInstanceManager().createReactContext(this);
  }
}

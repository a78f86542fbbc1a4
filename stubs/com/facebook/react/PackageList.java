// Stand-in for React Native's generated PackageList: no package is autolinked here.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    // React Native's always includes MainReactPackage.
    return new ArrayList<>();
  }
}

package file;

import com.facebook.react.ReactPackage;

/**
 * None of this package's modules is in this code, so it registers none.
 */
public class ReactFilePackage implements ReactPackage {
}

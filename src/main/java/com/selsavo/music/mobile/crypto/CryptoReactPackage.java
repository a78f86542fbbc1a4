package com.selsavo.music.mobile.crypto;

import com.facebook.react.ReactPackage;

/**
 * None of this package's modules is in this code, so it registers none.
 */
public class CryptoReactPackage implements ReactPackage {
}

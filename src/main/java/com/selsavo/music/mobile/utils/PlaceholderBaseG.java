/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.selsavo.music.mobile.utils;

public abstract class PlaceholderBaseG {
}

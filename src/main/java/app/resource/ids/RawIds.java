/*
 * Holds one mutable static int identifier, raw1, with high half 0x7f0f.
 */
package app.resource.ids;

public abstract class RawIds {
    public static int raw1 = 0x7f0f0002;
}

/*
 * Holds two mutable static int identifiers with high half 0x7f0b.
 */
package app.resource.ids;

public abstract class LayoutIds {
    public static int layout1 = 0x7f0b0002;
    public static int layout2 = 0x7f0b0010;
}

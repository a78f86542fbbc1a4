/*
 * Holds thirteen identifiers as mutable public static ints sharing the high half 0x7f0d. The
 * values rise with the field suffix, from mipmap1 at 0x7f0d0025 to mipmap13 at 0x7f0d005a.
 */
package app.resource.ids;

public abstract class MipmapIds {
    public static int mipmap1 = 0x7f0d0025;
    public static int mipmap2 = 0x7f0d0026;
    public static int mipmap3 = 0x7f0d002d;
    public static int mipmap4 = 0x7f0d002e;
    public static int mipmap5 = 0x7f0d002f;
    public static int mipmap6 = 0x7f0d004c;
    public static int mipmap7 = 0x7f0d004d;
    public static int mipmap8 = 0x7f0d004f;
    public static int mipmap9 = 0x7f0d0051;
    public static int mipmap10 = 0x7f0d0054;
    public static int mipmap11 = 0x7f0d0055;
    public static int mipmap12 = 0x7f0d0059;
    public static int mipmap13 = 0x7f0d005a;
}

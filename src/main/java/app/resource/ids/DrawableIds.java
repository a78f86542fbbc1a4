/*
 * Holds seven identifiers as mutable public static ints on an abstract class, each with high half
 * 0x7f08, read as DrawableIds.drawableN.
 */
package app.resource.ids;

public abstract class DrawableIds {
    public static int drawable1 = 0x7f080065;
    public static int drawable2 = 0x7f0800bc;
    public static int drawable3 = 0x7f0800c4;
    public static int drawable4 = 0x7f080127;
    public static int drawable5 = 0x7f080128;
    public static int drawable6 = 0x7f08012a;
    public static int drawable7 = 0x7f08012f;
}

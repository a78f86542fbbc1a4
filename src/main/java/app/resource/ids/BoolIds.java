/*
 * Holds five identifiers as mutable public static ints, all with high half 0x7f06.
 */
package app.resource.ids;

public abstract class BoolIds {
    public static int bool1 = 0x7f060059;
    public static int bool2 = 0x7f0600ad;
    public static int bool3 = 0x7f0600bf;
    public static int bool4 = 0x7f0600c0;
    public static int bool5 = 0x7f0600c3;
}

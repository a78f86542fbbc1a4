/*
 * Holds seventeen identifiers as mutable public static ints, each with high half 0x7f12, read
 * statically as StyleIds.styleN.
 */
package app.resource.ids;

public abstract class StyleIds {
    public static int style1 = 0x7f120155;
    public static int style2 = 0x7f120195;
    public static int style3 = 0x7f120196;
    public static int style4 = 0x7f120281;
    public static int style5 = 0x7f120283;
    public static int style6 = 0x7f120289;
    public static int style7 = 0x7f12028a;
    public static int style8 = 0x7f120296;
    public static int style9 = 0x7f120297;
    public static int style10 = 0x7f12029f;
    /**
     * Here suffix order and numeric order part: style11 (0x7f1202b1) is above style12
     * (0x7f1202ad), while the other values rise with the suffix.
     */
    public static int style11 = 0x7f1202b1;
    public static int style12 = 0x7f1202ad;
    public static int style13 = 0x7f1202b2;
    public static int style14 = 0x7f1202b3;
    public static int style15 = 0x7f1202b6;
    public static int style16 = 0x7f1202ba;
    public static int style17 = 0x7f1202e6;
}

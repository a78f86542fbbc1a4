/*
 * Holds seventeen identifiers as mutable public static ints on an abstract class. Every value has
 * high half 0x7f11, and the low half rises with the suffix.
 */
package app.resource.ids;

public abstract class StringIds {
    /**
     * Not final, so reads are not inlined at compile time. Reassigning string1 at runtime changes
     * what every later reader of StringIds.string1 gets.
     */
    public static int string1 = 0x7f110042;
    public static int string2 = 0x7f110043;
    public static int string3 = 0x7f110044;
    public static int string4 = 0x7f110046;
    public static int string5 = 0x7f11004e;
    public static int string6 = 0x7f110098;
    public static int string7 = 0x7f1100ac;
    public static int string8 = 0x7f1100ad;
    public static int string9 = 0x7f1100ae;
    public static int string10 = 0x7f1100b1;
    public static int string11 = 0x7f1100b7;
    public static int string12 = 0x7f1100bc;
    public static int string13 = 0x7f1100ca;
    public static int string14 = 0x7f1100cb;
    public static int string15 = 0x7f1100cc;
    public static int string16 = 0x7f1100cd;
    public static int string17 = 0x7f1100ce;
}

/*
 * Holds twenty-six identifiers as mutable public static ints on an abstract class, all with high
 * half 0x7f0a. The low half rises with the suffix, from view1 at 0x0071 to view26 at 0x01e5.
 */
package app.resource.ids;

public abstract class ViewIds {
    /**
     * Being non-final statics, these are shared by every class that reads ViewIds and cannot serve
     * as switch case labels.
     */
    public static int view1 = 0x7f0a0071;
    public static int view2 = 0x7f0a0086;
    public static int view3 = 0x7f0a0098;
    public static int view4 = 0x7f0a0099;
    public static int view5 = 0x7f0a0133;
    public static int view6 = 0x7f0a0135;
    public static int view7 = 0x7f0a0136;
    public static int view8 = 0x7f0a0137;
    public static int view9 = 0x7f0a0138;
    public static int view10 = 0x7f0a013a;
    public static int view11 = 0x7f0a013b;
    public static int view12 = 0x7f0a013c;
    public static int view13 = 0x7f0a013d;
    public static int view14 = 0x7f0a013e;
    public static int view15 = 0x7f0a0141;
    public static int view16 = 0x7f0a0147;
    public static int view17 = 0x7f0a0149;
    public static int view18 = 0x7f0a014d;
    public static int view19 = 0x7f0a01aa;
    public static int view20 = 0x7f0a01ab;
    /**
     * view21 through view26 take consecutive low halves, 0x01e0 to 0x01e5, one apart.
     */
    public static int view21 = 0x7f0a01e0;
    public static int view22 = 0x7f0a01e1;
    public static int view23 = 0x7f0a01e2;
    public static int view24 = 0x7f0a01e3;
    public static int view25 = 0x7f0a01e4;
    public static int view26 = 0x7f0a01e5;
}

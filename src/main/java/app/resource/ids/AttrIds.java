/*
 * Holds thirty integer identifiers as public static int fields on an abstract class, read as
 * AttrIds.attrN without any instance. Every value shares the high 16 bits 0x7f04 and differs only
 * in the low half.
 */
package app.resource.ids;

public abstract class AttrIds {
    /**
     * attr28 through attr31 are declared before attr1, but declaration order has no effect on
     * lookup by name. Within each run the values rise with the suffix. None is final, so every
     * read fetches the current static value rather than an inlined constant.
     */
    public static int attr28 = 0x7f040389;
    public static int attr29 = 0x7f040397;
    public static int attr30 = 0x7f04039a;
    public static int attr31 = 0x7f0403ba;
    public static int attr1 = 0x7f040036;
    public static int attr2 = 0x7f04003d;
    public static int attr3 = 0x7f040057;
    public static int attr4 = 0x7f04006e;
    public static int attr5 = 0x7f040095;
    public static int attr6 = 0x7f0400a0;
    public static int attr7 = 0x7f0400af;
    public static int attr8 = 0x7f0400c3;
    public static int attr9 = 0x7f0400c4;
    public static int attr10 = 0x7f0400cc;
    public static int attr11 = 0x7f0400cd;
    public static int attr12 = 0x7f0400d0;
    public static int attr13 = 0x7f0400d3;
    public static int attr14 = 0x7f040135;
    public static int attr15 = 0x7f040137;
    public static int attr16 = 0x7f040138;
    public static int attr17 = 0x7f0401c8;
    public static int attr18 = 0x7f040245;
    public static int attr19 = 0x7f04024f;
    public static int attr20 = 0x7f040252;
    public static int attr21 = 0x7f0402de;
    public static int attr22 = 0x7f040342;
    public static int attr23 = 0x7f040343;
    public static int attr24 = 0x7f040345;
    public static int attr25 = 0x7f040346;
    public static int attr26 = 0x7f040375;
}

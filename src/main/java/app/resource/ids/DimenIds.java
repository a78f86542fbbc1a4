/*
 * Holds thirty-three identifiers as public static ints on an abstract class, read as
 * DimenIds.dimenN. Every value shares the high half 0x7f06 plus one, that is 0x7f07.
 */
package app.resource.ids;

public abstract class DimenIds {
    /**
     * These fields are not final, so they are not compile-time constants. They cannot appear as
     * switch case labels, and an assignment anywhere changes the value every later reader sees.
     */
    public static int dimen28 = 0x7f070148;
    public static int dimen29 = 0x7f070170;
    public static int dimen30 = 0x7f07017c;
    public static int dimen31 = 0x7f070182;
    public static int dimen32 = 0x7f070183;
    public static int dimen33 = 0x7f070184;
    public static int dimen34 = 0x7f070185;
    /**
     * Numbering restarts here at dimen1 and the values rise with the suffix: dimen1 is 0x7f070081,
     * below dimen2 at 0x7f07008f, up to dimen26 at 0x7f070146.
     */
    public static int dimen1 = 0x7f070081;
    public static int dimen2 = 0x7f07008f;
    public static int dimen3 = 0x7f070099;
    public static int dimen4 = 0x7f0700a7;
    public static int dimen5 = 0x7f0700a8;
    public static int dimen6 = 0x7f0700ab;
    public static int dimen7 = 0x7f0700ad;
    public static int dimen8 = 0x7f0700ae;
    public static int dimen9 = 0x7f0700f2;
    public static int dimen10 = 0x7f0700f3;
    public static int dimen11 = 0x7f0700f4;
    public static int dimen12 = 0x7f0700f5;
    public static int dimen13 = 0x7f0700f7;
    public static int dimen14 = 0x7f070116;
    public static int dimen15 = 0x7f070117;
    public static int dimen16 = 0x7f070119;
    public static int dimen17 = 0x7f07011d;
    public static int dimen18 = 0x7f07011e;
    public static int dimen19 = 0x7f07011f;
    public static int dimen20 = 0x7f07012b;
    public static int dimen21 = 0x7f07012c;
    public static int dimen22 = 0x7f07012d;
    public static int dimen23 = 0x7f07012e;
    public static int dimen24 = 0x7f07012f;
    public static int dimen25 = 0x7f070145;
    public static int dimen26 = 0x7f070146;
}

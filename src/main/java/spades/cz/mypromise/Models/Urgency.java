/*
 * Defines five int urgency levels, numbered 0 through 4 from LOW to LATE.
 */
package spades.cz.mypromise.Models;

public class Urgency {
    public static final int LOW = 0;
    public static final int OK = 1;
    public static final int HIGH = 2;
    public static final int CRITICAL = 3;
    public static final int LATE = 4;
}

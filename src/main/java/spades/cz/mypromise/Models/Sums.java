/*
 * Defines distinct int codes 0 through 4, one for each sum kind.
 */
package spades.cz.mypromise.Models;

/**
 * Set of available sum kinds.
 */
public class Sums  {

    public static final int FINISHED = 0;
    public static final int REQUIRED = 1;
    public static final int EXCUSED = 2;
    public static final int MISSED = 3;
    public static final int FULLFILLED = 4;

}

package spades.cz.mypromise.Models;

/**
 * Set of available promise repetition types
 */
public class Period {

    /**
     * Stored in Promise.Period; codes run 0 to 3, daily through yearly.
     */
    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;

}

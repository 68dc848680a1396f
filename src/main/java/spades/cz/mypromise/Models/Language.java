package spades.cz.mypromise.Models;

/**
 * Set of available language types
 */
public class Language {

    /**
     * Codes run from 0 to 2; other ints are not rejected here.
     */
    public static final int ENGLISH = 0;
    public static final int CZECH = 1;
    public static final int SLOVAK = 2;

}

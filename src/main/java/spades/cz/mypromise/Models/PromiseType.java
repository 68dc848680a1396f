package spades.cz.mypromise.Models;

/**
 * Set of available promise types. Each promise can have just one type.
 */
public class PromiseType {

    /**
     * Stored in Promise.Type; codes 0 to 7, with OTHER the highest.
     */
    public static final int WORKOUT = 0;
    public static final int MOVIE_THEATHRE = 1;
    public static final int WORK = 2;
    public static final int EDUCATION = 3;
    public static final int FOOD = 4;
    public static final int CHILDREN = 5;
    public static final int ENTERTAINMENT = 6;
    public static final int OTHER = 7;

}

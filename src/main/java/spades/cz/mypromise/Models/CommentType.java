package spades.cz.mypromise.Models;

/**
 * Set of available comment types.
 */
public class CommentType {

    /**
     * Plain int codes rather than an enum, stored in Comment.Type.
     */
    public static final int FINISHED = 0;
    public static final int EXCUSED = 1;

}

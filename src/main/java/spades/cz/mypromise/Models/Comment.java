package spades.cz.mypromise.Models;

/**
 * Comment on a record, holding a finished or excused quantity.
 */
public class Comment {

    public int ID;
    public int RecordID;
    public Double Quantity;
    public String Description;
    /**
     * Holds a CommentType code, FINISHED (0) or EXCUSED (1); nothing here rejects other values.
     */
    public int Type;
    public String Date;

    public Comment(int id, int recordID, Double quantity,  String description, int type, String date){
        ID = id;
        RecordID = recordID;
        Quantity = quantity;
        Description = description;
        Type = type;
        Date = date;

    }
}

/*
 * Holds one promise's settings as public mutable fields, set by a single constructor that copies
 * each argument unchanged, with no checks or defaults.
 */
package spades.cz.mypromise.Models;

public class Promise {

    /**
     * A single promise.
     * Each promise can contain multiple records. Record represents a period of this promise.
     */
    public int ID;
    public String Name;
    public String Description;
    /**
     * Repetition and every Boolean flag below are wrapper types and may be null; using a null one
     * where a primitive is needed, as in an if test, throws NullPointerException.
     */
    public Double Repetition;
    /**
     * This int field's name obscures the Period class inside Promise, so Period.DAILY written here
     * fails to compile and needs the fully qualified class name.
     */
    public int Period;
    public int Type;
    public String Start;
    public String Finish;
    public Boolean EnableExtra;
    public Boolean RequireComplete;
    public Boolean RequireQuantity;
    public Boolean RequireDescription;
    public Boolean MaxQuantity;
    public Boolean EnableDate;
    public Boolean Active;

    public Promise(int id, String name, String description, Double repetition,  int period, int type, String start, String finish, Boolean enableExtra, Boolean requireComplete, Boolean requireQuantity, Boolean requireDescription, Boolean maxQuantity, Boolean enableDate, Boolean active){
        ID = id;
        Name = name;
        Description = description;
        Repetition = repetition;
        Period = period;
        Type = type;
        Start = start;
        Finish = finish;
        EnableExtra = enableExtra;
        RequireComplete = requireComplete;
        RequireQuantity = requireQuantity;
        RequireDescription = requireDescription;
        MaxQuantity = maxQuantity;
        EnableDate = enableDate;
        Active = active;
    }
}

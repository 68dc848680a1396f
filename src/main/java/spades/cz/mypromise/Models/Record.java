/*
 * Holds one period of a promise, tied to it by PromiseID, with start and finish strings, an Active
 * flag and five Double tallies, all copied unchanged by the constructor.
 */
package spades.cz.mypromise.Models;

/**
 * Record of a promise for one period.
 * Each can contain multiple comments.
 */
public class Record {

    public int ID;
    public int PromiseID;
    public String Start;
    public String Finish;
    public Boolean Active;
    /**
     * These Double tallies are wrappers and may be null; arithmetic on a null one unboxes it and
     * throws NullPointerException.
     */
    public Double RequiredNumber;
    public Double FinishedNumber;
    public Double ExcusedNumber;
    public Double MissedNumber;
    public Double FulfilledNumber;

    public Record(int id, int promiseID, String start,  String finish, Boolean active, Double requiredNumber, Double finishedNumber, Double excusedNumber, Double missedNumber, Double fulfilledNumber){
        ID = id;
        PromiseID = promiseID;
        Start = start;
        Finish = finish;
        Active = active;
        RequiredNumber = requiredNumber;
        FinishedNumber = finishedNumber;
        ExcusedNumber = excusedNumber;
        MissedNumber = missedNumber;
        FulfilledNumber = fulfilledNumber;
    }
}

/*
 * Stores promises, the periodic records kept for each promise, and the comments attached to
 * records in one local SQLite file, turning model objects into rows and back. Values change form
 * on the way in and out: dates are written as "yyyy-MM-dd" and returned as "dd.MM.yyyy", decimals
 * are written as comma text and read back with French number parsing, and flags are written as "1"
 * or "0". insert picks its table from the object's exact class, while getRows and getRow pick the
 * model to build from the table name. deactivateInvalidRecords closes records whose finish day has
 * passed and fills their fulfilled and missed totals, which sumRecords can then add up per
 * promise.
 */
package spades.cz.mypromise.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import spades.cz.mypromise.Models.Comment;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;
import spades.cz.mypromise.Models.Sums;

/**
 * SQLiteOpenHelper over the promises, records and comments tables. Every public method opens its
 * own connection and closes it before returning.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it calls
     * onUpgrade, which here leaves existing tables and columns untouched.
     */
    private static final int DATABASE_VERSION = 12;
    /**
     * One file holds all three tables, so every method below reaches the same store through this
     * helper.
     */
    private static final String DATABASE_NAME = "Database.db";

    /**
     * No connection is opened here; the helper opens or creates the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so edits to these statements reach
     * fresh installs only.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flag columns receive "1"/"0", Start and Finish receive "yyyy-MM-dd" text, and Repetition
        // receives comma-decimal text such as "2,5", which SQLite keeps as text because it is not
        // a well-formed number despite the real column type.
        db.execSQL("create table promises("
                +       "ID integer primary key, "
                +       "Name text, "
                +       "Description text, "
                +       "Repetition real, "
                +       "Period integer, "
                +       "Type integer, "
                +       "Start text, "
                +       "Finish text, "
                +       "EnableExtra integer, "
                +       "RequireComplete integer, "
                +       "RequireQuantity integer, "
                +       "RequireDescription integer, "
                +       "MaxQuantity integer, "
                +       "EnableDate integer, "
                +       "Active integer" + ")"); //tohle je bool
        // Records point at their promise through PromiseID; the Description column is neither
        // written by insert nor read by any method in this class.
        db.execSQL("create table records("
                +       "ID integer primary key, "
                +       "PromiseID integer, "
                +       "Description text, "
                +       "Start text, "
                +       "Finish text, "
                +       "Active integer, "
                +       "RequiredNum real, "
                +       "FinishedNum real, "
                +       "ExcusedNum real, "
                +       "MissedNum real, "
                +       "FulfilledNum real" + ")");
        // Comments point at their record through RecordID; Date is stored exactly as given,
        // without the conversion applied to record and promise dates.
        db.execSQL("create table comments("
                +       "ID integer primary key, "
                +       "RecordID integer, "
                +       "Quantity real, "
                +       "Description text,"
                +       "Type integer, "
                +       "Date text" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    //region ADD/UPDATE values (insert, upgrade)
    public boolean insert(Object object) {

        // Writes one Promise, Record or Comment, chosen by exact runtime class, so a subclass of
        // any of them falls to the last branch and nothing is written.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stays 0 when no insert runs, which makes the method return false.
        long row = 0;
        String table;

        if (object.getClass().equals(Promise.class)) {

            Promise obj = (Promise) object;
            table = "promises";

            // The caller supplies the ID (see getNewId); with CONFLICT_REPLACE an existing row
            // with the same ID is removed and replaced, so this call also serves as an update.
            values.put("ID", obj.ID);
            values.put("Name", obj.Name);
            values.put("Description", obj.Description);
            // Stored with a comma, e.g. 2.5 becomes "2,5", matching what getDouble parses on the
            // way back.
            values.put("Repetition", getStringOfDouble(obj.Repetition));
            values.put("Period", obj.Period);
            values.put("Type", obj.Type);
            // Converts "dd.MM.yyyy" to "yyyy-MM-dd"; text that cannot be parsed is stored as "".
            values.put("Start", parseDateToDB(obj.Start));
            values.put("Finish", parseDateToDB(obj.Finish));
            // Flags go in as "1"/"0" because readers compare the stored string with "1".
            values.put("EnableExtra", obj.EnableExtra ? "1" : "0");
            values.put("RequireComplete", obj.RequireComplete ? "1" : "0");
            values.put("RequireQuantity", obj.RequireQuantity ? "1" : "0");
            values.put("RequireDescription", obj.RequireDescription ? "1" : "0");
            values.put("MaxQuantity", obj.MaxQuantity ? "1" : "0");
            values.put("EnableDate", obj.EnableDate ? "1" : "0");
            values.put("Active", obj.Active ? "1" : "0");

        } else if (object.getClass().equals(Record.class)) {

            Record obj = (Record) object;
            table = "records";

            // Record descriptions are not written; only dates, the active flag and the five
            // counters are stored.
            values.put("ID", obj.ID);
            values.put("PromiseID", obj.PromiseID);
            values.put("Start", parseDateToDB(obj.Start));
            values.put("Finish", parseDateToDB(obj.Finish));
            values.put("Active", obj.Active ? "1" : "0");
            values.put("RequiredNum", getStringOfDouble(obj.RequiredNumber));
            values.put("FinishedNum", getStringOfDouble(obj.FinishedNumber));
            values.put("ExcusedNum", getStringOfDouble(obj.ExcusedNumber));
            values.put("MissedNum", getStringOfDouble(obj.MissedNumber));
            values.put("FulfilledNum", getStringOfDouble(obj.FulfilledNumber));

        } else if (object.getClass().equals(Comment.class)) {

            Comment obj = (Comment) object;
            table = "comments";

            values.put("ID", obj.ID);
            values.put("RecordID", obj.RecordID);
            values.put("Quantity", getStringOfDouble(obj.Quantity));
            values.put("Description", obj.Description);
            values.put("Type", obj.Type);
            // Written as given, with no date conversion.
            values.put("Date", obj.Date);

        } else {
            // Any other type leaves table null, so the insert is skipped and false is returned.
            table = null;
        }

        if (table != null && values.size() > 0) {
            // insertWithOnConflict returns the new row id, or -1 when the insert fails.
            row = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.close();

        // True only for a positive row id.
        return row > 0;

    }
    //endregion

    //region GET values (select)
    public ArrayList<?> getRows(String table, ArrayList<String> IDColumn, ArrayList<String> IDValue) { //IDcolumn -> list dotazenych sloupcu, IDvalue -> list hodnot sloupcu (resi vice hledanych sloupcu dohromady)

        // Returns a list of Promise, Record or Comment by table name, so callers must cast the
        // elements; null stands for both "no rows" and "bad arguments".
        SQLiteDatabase db = getReadableDatabase();
        Cursor res;

        // Filter columns and values must pair up one to one; otherwise no query runs and null is
        // returned.
        if (IDColumn != null && IDValue != null && IDColumn.size() != IDValue.size()) {
            db.close();
            return null;
        }

        if (IDColumn != null && IDColumn.size() != 0) {
            if (IDColumn.size() == 1) {
                // A single filter passes its value as a bound argument, so text values need no
                // quoting.
                res = db.rawQuery("select * from " + table + " where " + IDColumn.get(0) + " = ?", new String[]{IDValue.get(0)});
            } else {
                // Several filters are joined with "and" and their values placed into the SQL text
                // as given, so a text value must already carry its own quotes to be compared as a
                // string.
                String selectQuery = "select * from " + table + " where " + IDColumn.get(0) + " = " + IDValue.get(0);
                for (int i = 1; i < IDColumn.size(); i++) {
                    selectQuery = selectQuery + " and " + IDColumn.get(i) + " = " + IDValue.get(i);
                }
                res = db.rawQuery(selectQuery, null);
            }
        } else {
            // A null or empty column list selects every row of the table.
            res = db.rawQuery("select * from " + table, new String[]{});
        }

        // An empty result returns null instead of an empty list, so callers such as getLastRecord
        // test for null.
        if (res != null && res.getCount() > 0) {
            res.moveToFirst();

            // Both capitalisations of each table name are accepted; any other name reaches the
            // null return after the three blocks.
            if (table.equals("Promises") || table.equals("promises")) {
                ArrayList<Promise> returnList = new ArrayList<>();
                do {
                    // IDs are read as strings and parsed, so a non-numeric ID would throw here
                    // rather than default to 0.
                    int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                    String Name = res.getString(res.getColumnIndex("Name"));
                    String Description = res.getString(res.getColumnIndex("Description"));
                    // getDouble and getInteger turn unreadable text into 0 instead of failing.
                    Double Repetition = getDouble(res.getString(res.getColumnIndex("Repetition")));
                    int Period = getInteger(res.getString(res.getColumnIndex("Period")));
                    int Type = getInteger(res.getString(res.getColumnIndex("Type")));
                    String Start = parseDateFromDB(res.getString(res.getColumnIndex("Start")));
                    String Finish = parseDateFromDB(res.getString(res.getColumnIndex("Finish")));
                    // A flag is true only when its stored text is exactly "1".
                    boolean EnableExtra = res.getString(res.getColumnIndex("EnableExtra")).equals("1");
                    boolean RequireComplete = res.getString(res.getColumnIndex("RequireComplete")).equals("1");
                    boolean RequireQuantity = res.getString(res.getColumnIndex("RequireQuantity")).equals("1");
                    boolean RequireDescription = res.getString(res.getColumnIndex("RequireDescription")).equals("1");
                    boolean MaxQuantity = res.getString(res.getColumnIndex("MaxQuantity")).equals("1");
                    boolean EnableDate = res.getString(res.getColumnIndex("EnableDate")).equals("1");
                    boolean Active = res.getString(res.getColumnIndex("Active")).equals("1");
                    returnList.add(new Promise(ID, Name, Description, Repetition, Period, Type, Start, Finish, EnableExtra, RequireComplete, RequireQuantity, RequireDescription, MaxQuantity, EnableDate, Active));
                    res.moveToNext();
                } while (!res.isAfterLast());
                res.close();
                db.close();
                return returnList;
            }

            if (table.equals("Records") || table.equals("records")) {
                ArrayList<Record> returnList = new ArrayList<>();
                do {
                    int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                    int PromiseID = Integer.valueOf(res.getString(res.getColumnIndex("PromiseID")));
                    String Start = parseDateFromDB(res.getString(res.getColumnIndex("Start")));
                    String Finish = parseDateFromDB(res.getString(res.getColumnIndex("Finish")));
                    boolean Active = res.getString(res.getColumnIndex("Active")).equals("1");
                    Double RequiredNum = getDouble(res.getString(res.getColumnIndex("RequiredNum")));
                    Double FinishedNum = getDouble(res.getString(res.getColumnIndex("FinishedNum")));
                    Double ExcusedNum = getDouble(res.getString(res.getColumnIndex("ExcusedNum")));
                    Double MissedNum = getDouble(res.getString(res.getColumnIndex("MissedNum")));
                    Double FulfilledNum = getDouble(res.getString(res.getColumnIndex("FulfilledNum")));
                    returnList.add(new Record(ID, PromiseID, Start, Finish, Active, RequiredNum, FinishedNum, ExcusedNum, MissedNum, FulfilledNum));
                    res.moveToNext();
                } while (!res.isAfterLast());
                res.close();
                db.close();
                return returnList;
            }

            if (table.equals("Comments") || table.equals("comments")) {
                ArrayList<Comment> returnList = new ArrayList<>();
                do {
                    int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                    int RecordID = Integer.valueOf(res.getString(res.getColumnIndex("RecordID")));
                    Double Quantity = getDouble(res.getString(res.getColumnIndex("Quantity")));
                    String Description = res.getString(res.getColumnIndex("Description"));
                    int Type = Integer.valueOf(res.getString(res.getColumnIndex("Type")));
                    String Date = res.getString(res.getColumnIndex("Date"));
                    returnList.add(new Comment(ID, RecordID, Quantity, Description, Type, Date));
                    res.moveToNext();
                } while (!res.isAfterLast());
                res.close();
                db.close();
                return returnList;
            }

            // Rows exist but the table name matched none of the three models.
            res.close();
            db.close();
            return null;
        }
        if (res != null)
            res.close();
        db.close();
        return null;
    }

    public Object getRow(String table, ArrayList<String> IDColumn, ArrayList<String> IDValue) {

        // Returns a single model object, or null when the match is not unique.
        SQLiteDatabase db = getReadableDatabase();
        Cursor res;

        if (IDColumn != null && IDValue != null && IDColumn.size() != IDValue.size()) {
            db.close();
            return null;
        }

        if (IDColumn != null && IDColumn.size() != 0) {
            if (IDColumn.size() == 1) {
                res = db.rawQuery("select * from " + table + " where " + IDColumn.get(0) + " = ?", new String[]{IDValue.get(0)});
            } else {
                String selectQuery = "select * from " + table + " where " + IDColumn.get(0) + " = " + IDValue.get(0);
                for (int i = 1; i < IDColumn.size(); i++) {
                    selectQuery = selectQuery + " and " + IDColumn.get(i) + " = " + IDValue.get(i);
                }
                res = db.rawQuery(selectQuery, null);
            }
        } else {
            // Unlike getRows, a call without filters returns null instead of reading the whole
            // table.
            db.close();
            return null;
        }

        // Exactly one matching row is required; zero or several matches return null.
        if (res != null & (res.getCount() == 1)) {
            res.moveToFirst();
            // Remains null when the table name matches none of the models, even if a row was
            // found.
            Object returnObject = null;

            if (table.equals("Promises") || table.equals("promises")) {
                int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                String Name = res.getString(res.getColumnIndex("Name"));
                String Description = res.getString(res.getColumnIndex("Description"));
                Double Repetition = getDouble(res.getString(res.getColumnIndex("Repetition")));
                int Period = getInteger(res.getString(res.getColumnIndex("Period")));
                int Type = getInteger(res.getString(res.getColumnIndex("Type")));
                String Start = parseDateFromDB(res.getString(res.getColumnIndex("Start")));
                String Finish = parseDateFromDB(res.getString(res.getColumnIndex("Finish")));
                boolean EnableExtra = res.getString(res.getColumnIndex("EnableExtra")).equals("1");
                boolean RequireComplete = res.getString(res.getColumnIndex("RequireComplete")).equals("1");
                boolean RequireQuantity = res.getString(res.getColumnIndex("RequireQuantity")).equals("1");
                boolean RequireDescription = res.getString(res.getColumnIndex("RequireDescription")).equals("1");
                boolean MaxQuantity = res.getString(res.getColumnIndex("MaxQuantity")).equals("1");
                boolean EnableDate = res.getString(res.getColumnIndex("EnableDate")).equals("1");
                boolean Active = res.getString(res.getColumnIndex("Active")).equals("1");
                returnObject = new Promise(ID, Name, Description, Repetition, Period, Type, Start, Finish, EnableExtra, RequireComplete, RequireQuantity, RequireDescription, MaxQuantity, EnableDate, Active);
            }
            if (table.equals("Records") || table.equals("records")) {
                int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                int PromiseID = Integer.valueOf(res.getString(res.getColumnIndex("PromiseID")));
                String Start = parseDateFromDB(res.getString(res.getColumnIndex("Start")));
                String Finish = parseDateFromDB(res.getString(res.getColumnIndex("Finish")));
                boolean Active = res.getString(res.getColumnIndex("Active")).equals("1");
                Double RequiredNum = getDouble(res.getString(res.getColumnIndex("RequiredNum")));
                Double FinishedNum = getDouble(res.getString(res.getColumnIndex("FinishedNum")));
                Double ExcusedNum = getDouble(res.getString(res.getColumnIndex("ExcusedNum")));
                Double MissedNum = getDouble(res.getString(res.getColumnIndex("MissedNum")));
                Double FulfilledNum = getDouble(res.getString(res.getColumnIndex("FulfilledNum")));
                returnObject = new Record(ID, PromiseID, Start, Finish, Active, RequiredNum, FinishedNum, ExcusedNum, MissedNum, FulfilledNum);
            }
            if (table.equals("Comments") || table.equals("comments")) {
                int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                int RecordID = Integer.valueOf(res.getString(res.getColumnIndex("RecordID")));
                Double Quantity = getDouble(res.getString(res.getColumnIndex("Quantity")));
                String Description = res.getString(res.getColumnIndex("Description"));
                int Type = Integer.valueOf(res.getString(res.getColumnIndex("Type")));
                String Date = res.getString(res.getColumnIndex("Date"));
                returnObject = new Comment(ID, RecordID, Quantity, Description, Type, Date);
            }
            res.close();
            db.close();
            return returnObject;
        }
        res.close();
        db.close();
        return null;
    }

    /**
     * Reads every ID in cursor order, keeps the last one and returns it plus one; for IDs read as
     * 0, 1, 2 the result is 3, and an empty table gives 0.
     */
    public int getNewId(String table) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res;
        String IDvalue = "";

        // No ORDER BY is used, so "last" means the last row SQLite returns.
        res = db.rawQuery("select ID from " + table, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            IDvalue = res.getString(res.getColumnIndex("ID"));
            res.moveToNext();
        }
        res.close();
        db.close();

        // IDvalue keeps its initial "" only when the table has no rows.
        if (IDvalue.equals("")) {
            return 0;
        } else {
            return Integer.valueOf(IDvalue) + 1;
        }
    }

    /**
     * Reports whether at least one row matches every column/value pair.
     */
    public boolean exist(String table, ArrayList<String> IDColumn, ArrayList<String> IDValue) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor res;

        // Mismatched list sizes count as "not found".
        if (IDColumn.size() != IDValue.size()) {
            db.close();
            return false;
        }

        String selectQuery = null;
        if (IDColumn.size() > 0) {
            // Values are placed into the SQL text unquoted, the same way as in the multi-filter
            // branch of getRows.
            selectQuery = "Select * from " + table + " where " + IDColumn.get(0) + " = " + IDValue.get(0);
        }
        if (IDColumn.size() > 1) {
            for (int i = 1; i < IDColumn.size(); i++) {
                selectQuery = selectQuery + " and " + IDColumn.get(i) + " = " + IDValue.get(i);
            }
        }

        res = db.rawQuery(selectQuery, null);

        // Any number of matches above zero counts as existing.
        if (res.getCount() > 0) {
            res.close();
            db.close();
            return true;
        } else {
            res.close();
            db.close();
            return false;
        }
    }

    /**
     * Tells whether the promise has an active record whose finish day has not yet passed, judged
     * against the current clock.
     */
    public boolean existActiveRecord(Promise p) {
        SQLiteDatabase db = getWritableDatabase();
        Date now = Calendar.getInstance().getTime();
        Cursor res = db.rawQuery("select * from records where PromiseID = '" + String.valueOf(p.ID) + "' AND Active = '1'", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            String date = res.getString(res.getColumnIndex("Finish"));
            Date Finish = null;

            // Finish is stored as "yyyy-MM-dd", so this pattern parses the stored text directly,
            // giving midnight at the start of that day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Finish = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                res.close();
                db.close();
                return false;
            }

            // Only the first active record is checked. As in deactivateInvalidRecords, it stays
            // active through its whole finish day.
            if (now.getTime() > Finish.getTime() && !formatter.format(now).equals(date)) {
                res.close();
                db.close();
                return false;
            } else {
                res.close();
                db.close();
                return true;
            }

        }
        res.close();
        db.close();
        return false;
    }

    /**
     * Walks all active records of the promise and closes each one whose finish day is over,
     * settling its totals in the same update.
     */
    public void deactivateInvalidRecords(Promise p) {
        SQLiteDatabase db = getWritableDatabase();
        Date now = Calendar.getInstance().getTime();
        Cursor res = db.rawQuery("select * from records where PromiseID = '" + String.valueOf(p.ID) + "' AND Active = '1'", null);
        if (res.getCount() > 0) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                String ID = res.getString(res.getColumnIndex("ID"));
                String date = res.getString(res.getColumnIndex("Finish"));
                Double Required = getDouble(res.getString(res.getColumnIndex("RequiredNum")));
                Double Finished = getDouble(res.getString(res.getColumnIndex("FinishedNum")));
                Double Excused = getDouble(res.getString(res.getColumnIndex("ExcusedNum")));
                Date Finish = null;

                // Matches the stored "yyyy-MM-dd" form; the parsed value is midnight of the finish
                // day, and the string comparison keeps that whole day open.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Finish = formatter.parse(date);
                    // Records whose finish day has passed are closed and their totals settled
                    if (now.getTime() > Finish.getTime() && !formatter.format(now).equals(date)) {
                        ContentValues v = new ContentValues();
                        v.put("Active", "0");
                        // Fulfilled is finished plus excused, and missed is required minus
                        // fulfilled; with required 5, finished 3 and excused 1 this stores 4 and
                        // 1, and with required 2 and finished 3 missed becomes -1.
                        v.put("FulfilledNum", getStringOfDouble(Finished + Excused));
                        v.put("MissedNum", getStringOfDouble(Required - (Finished + Excused)));
                        db.update("records", v, "ID=" + ID, null);
                    }
                } catch (ParseException e) {
                    // A record whose finish date cannot be parsed is left active, and the loop
                    // moves on to the next one.
                    e.printStackTrace();
                }

                res.moveToNext();
            }
        }
        res.close();
        db.close();
    }

    /**
     * Finds the first record of the promise whose Start..Finish range, both ends included,
     * contains the given "dd.MM.yyyy" date.
     */
    public Record findRecordByDate(String promiseID, String date) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("select * from records where PromiseID = ?", new String[]{promiseID});

        if (res == null) {
            db.close();
            return null;
        }

        if (res.getCount() <= 0) {
            res.close();
            db.close();
            return null;
        }

        res.moveToFirst();
        while (!res.isAfterLast()) {

            // Converted to "dd.MM.yyyy" so that checkDates, which parses only that pattern, can
            // compare them with the argument.
            String start = parseDateFromDB(res.getString(res.getColumnIndex("Start")));
            String finish = parseDateFromDB(res.getString(res.getColumnIndex("Finish")));

            // Because && binds tighter than ||, this reads as (start <= date <= finish) or (a
            // one-day record on exactly that date).
            if (checkDates(start, date) && checkDates(date, finish) || start.equals(finish) && start.equals(date)) {
                int ID = Integer.valueOf(res.getString(res.getColumnIndex("ID")));
                boolean Active = res.getString(res.getColumnIndex("Active")).equals("1");
                Double RequiredNum = getDouble(res.getString(res.getColumnIndex("RequiredNum")));
                Double FinishedNum = getDouble(res.getString(res.getColumnIndex("FinishedNum")));
                Double ExcusedNum = getDouble(res.getString(res.getColumnIndex("ExcusedNum")));
                Double MissedNum = getDouble(res.getString(res.getColumnIndex("MissedNum")));
                Double FulfilledNum = getDouble(res.getString(res.getColumnIndex("FulfilledNum")));

                res.close();
                db.close();
                // PromiseID comes from the argument, so it must be numeric text; the description
                // is not loaded.
                return new Record(ID, Integer.valueOf(promiseID), start, finish, Active, RequiredNum, FinishedNum, ExcusedNum, MissedNum, FulfilledNum);
            }
            res.moveToNext();
        }

        res.close();
        db.close();
        return null;
    }
    //endregion

    //region DELETE values
    public boolean deleteRows(String table, String column, String value) {
        // The value is bound, and the result is true when at least one row was removed.
        SQLiteDatabase db = getWritableDatabase();
        long row = db.delete(table, column + " = ? ", new String[]{value});
        db.close();
        return row > 0;
    }

    public void dropTable(String table) {
        // Deletes every row but keeps the table and its columns, so later inserts work without
        // running onCreate again.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
    //endregion

    //region HELP methods
    Integer getInteger(String string) {
        // Unparseable text yields 0; a null string also yields 0, because Integer.parseInt throws
        // NumberFormatException for null.
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    Double getDouble(String string) {
        // The French format reads a comma as the decimal mark, so "2,5" gives 2.5; parse reads a
        // leading number and stops at the first character it cannot use.
        NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
        Number number = null;
        try {
            number = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                // Reached only when the French parse cannot read any number at the start; text
                // Double.parseDouble also rejects becomes 0.0.
                return Double.parseDouble(string);
            } catch (NumberFormatException e2) {
                return 0.0;
            }
        }
        return number.doubleValue();
    }

    Double getDoubleOfString(String string) {
        // Uses the same steps and fallbacks as getDouble.
        NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
        Number number = null;
        try {
            number = format.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
            try {
                return Double.parseDouble(string);
            } catch (NumberFormatException e2) {
                return 0.0;
            }
        }
        return number.doubleValue();
    }

    String getStringOfDouble(Double d) {
        // String.valueOf gives "2.5" for 2.5 and "3.0" for 3.0; the replace turns these into "2,5"
        // and "3,0".
        String string = String.valueOf(d);
        if (string.contains(".")) {
            string = string.replace(".", ",");
        }
        return string;
    }

    public static boolean checkDates(String date1, String date2) {
        // True when date1 is on or before date2, both as "dd.MM.yyyy"; if either fails to parse,
        // the result is false.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        boolean b = false;

        try {
            if (df.parse(date1).before(df.parse(date2)) || df.parse(date1).equals(df.parse(date2))) {
                b = true;// If start date is before or equal to end date
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return b;
    }

    public int sumRecords(String promiseID, int s) { //0-finished, 1-required, 2-excused, 3-miss, 4-fulfilled

        // Adds up one counter column over all records of a promise, with the column chosen by a
        // Sums constant.
        SQLiteDatabase db = getWritableDatabase();
        Cursor res;
        String fieldName;

        if (s == Sums.FINISHED) {
            fieldName = "FinishedNum";
        } else if (s == Sums.REQUIRED) {
            fieldName = "RequiredNum";
        } else if (s == Sums.EXCUSED) {
            fieldName = "ExcusedNum";
        } else if (s == Sums.MISSED) {
            fieldName = "MissedNum";
        } else if (s == Sums.FULLFILLED) {
            fieldName = "FulfilledNum";
        } else {
            // An unknown selector returns 0 without running a query.
            db.close();
            return 0;
        }

        // Sums every record of the promise, active or closed; the column name comes from the fixed
        // choices above, never from the caller's text.
        res = db.rawQuery("Select SUM(" + fieldName + ") as Total from records where PromiseID = ?", new String[]{promiseID});

        if (res != null) {
            res.moveToFirst();
            // The total is read as an int, so any fractional part of the sum is not returned.
            int total = res.getInt(res.getColumnIndex("Total"));
            res.close();
            db.close();
            return total;
        } else {
            db.close();
            return 0;
        }
    }

    public Record getLastRecord(int promiseID) {
        // "Records" is one of the two spellings getRows accepts for the records table.
        ArrayList<String> idC = new ArrayList<>(Arrays.asList("PromiseID"));
        ArrayList<String> idV = new ArrayList<>(Arrays.asList(String.valueOf(promiseID)));
        ArrayList<?> list = getRows("Records", idC, idV);

        if (list != null && list.size() != 0) {
            // Takes the last row in query order, since getRows applies no ordering; null when the
            // promise has no records.
            return (Record) list.get(list.size() - 1);
        } else {
            return null;
        }
    }

    String parseDateToDB(String date) { // Z "dd.MM.yyyy" na "yyyy-MM-dd"
        // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over into
        // a later date instead of failing; text that cannot be parsed returns "".
        SimpleDateFormat parseF = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat formatF = new SimpleDateFormat("yyyy-MM-dd");
        String date2 = "";
        try {
            date2 = formatF.format(parseF.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;
    }

    String parseDateFromDB(String date) { // Z "yyyy-MM-dd" na "dd.MM.yyyy"
        // Returns "" when the stored text is not "yyyy-MM-dd".
        SimpleDateFormat formatF = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat parseF = new SimpleDateFormat("yyyy-MM-dd");
        String date2 = "";
        try {
            date2 = formatF.format(parseF.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;
    }
    //endregion
}

/*
 * Feeds records into a list view, one text row per record. getView builds a row only when no
 * recycled view for the same record ID is available. It picks a coloured layout and composes the
 * text from the record's dates and counts. It also adds quantity totals of the record's comments,
 * read from the Database.
 */
package spades.cz.mypromise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Comment;
import spades.cz.mypromise.Models.Record;

/**
 * Adapter for a list of records.
 * The row layout depends on whether the record
 * was fulfilled or excused.
 */
public class RecordAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<Record> mRecords;
    private LayoutInflater inflater=null;

    public RecordAdapter(Context context, ArrayList<Record> records) {
        mContext = context;
        mRecords = records;
        inflater = (LayoutInflater)mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mRecords == null)
            return 0;
        else
            return mRecords.size();
    }

    @Override
    public Record getItem(int position) {
        if(getCount() >= position)
            return mRecords.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        ViewHolder holder;

        // The text is set only in the branch below, so a row reused for the same record ID keeps
        // the text composed when it was inflated.
        if(convertView != null && ((ViewHolder)vi.getTag()).id.equals(
                String.valueOf(mRecords.get(position).ID))) {
            holder = (ViewHolder) vi.getTag();
        }
        else {

            //Red row when unfulfilled, classic when excused, green otherwise
            if(mRecords.get(position).FulfilledNumber<mRecords.get(position).RequiredNumber)
                vi = inflater.inflate(R.layout.item_rowred, null);
            else if(mRecords.get(position).ExcusedNumber > 0)
                vi = inflater.inflate(R.layout.item_rowclassic, null);
            else
                vi = inflater.inflate(R.layout.item_rowgreen, null);

            holder = new ViewHolder();

            holder.textView = vi.findViewById(R.id.text1);

            // Comments of Type "0" are summed as finished and Type "1" as excused. A null or empty
            // result adds no line.
            Database db = new Database(mContext);
            ArrayList<Comment> comments_finished = (ArrayList<Comment>) db.getRows(
                    "Comments",
                    new ArrayList<>(Arrays.asList("RecordID", "Type")),
                    new ArrayList<>(Arrays.asList(mRecords.get(position).ID+"", "0")));

            db = new Database(mContext);
            ArrayList<Comment> comments_excused = (ArrayList<Comment>) db.getRows(
                    "Comments",
                    new ArrayList<>(Arrays.asList("RecordID", "Type")),
                    new ArrayList<>(Arrays.asList(mRecords.get(position).ID+"", "1")));

            String text;
            // Equal start and finish dates show as one date, otherwise as a range. The counts are
            // concatenated as Doubles, so 2 of 5 appears as "2.0/5.0".
            if(mRecords.get(position).Start.equals(mRecords.get(position).Finish))
                text = mRecords.get(position).Start + "\n" + mRecords.get(position).FulfilledNumber +
                        "/" + mRecords.get(position).RequiredNumber;
            else
                text = mRecords.get(position).Start + " - " + mRecords.get(position).Finish + "\n"
                        + mRecords.get(position).FulfilledNumber + "/" + mRecords.get(position).RequiredNumber;
            if(comments_finished != null && comments_finished.size() > 0) {
                int finished = 0;
                for (Comment comment : comments_finished) {
                    // Quantities of all matching comments are added, so comments of 2 and 3 give
                    // the finished label followed by 5.
                    finished += comment.Quantity;
                }
                text += "\n" + mContext.getResources().getString(R.string.finished) + " " + String.valueOf(finished);
            }
            if(comments_excused != null && comments_excused.size() > 0) {
                int excused = 0;
                for (Comment comment : comments_excused) {
                    excused += comment.Quantity;
                }
                text += "\n" + mContext.getResources().getString(R.string.excused) + " " + String.valueOf(excused);
            }

            holder.id = String.valueOf(mRecords.get(position).ID);

            holder.textView.setText(text);

            vi.setTag(holder);
        }

        return vi;
    }

    /**
     * Holds the row's text view and the ID of the record it was built for, which getView checks
     * before reusing the row.
     */
    private class ViewHolder {
        TextView textView;

        public String id;
    }

}

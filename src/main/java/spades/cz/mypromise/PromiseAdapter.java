/*
 * Feeds promises into a list view. getView inflates alternating odd and even row layouts and
 * caches their child views in a ViewHolder tagged with the promise ID. It then fills in a type
 * icon, the name, the description and a progress mark read from the Database. The progress mark
 * compares the latest record's fulfilled count with its required count, corrected by earlier
 * inactive records. calculateUrgency separately turns elapsed time and progress into an Urgency
 * level.
 */
package spades.cz.mypromise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Period;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.PromiseType;
import spades.cz.mypromise.Models.Record;
import spades.cz.mypromise.Models.Urgency;

public class PromiseAdapter extends BaseAdapter {
    Context mContext;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private ArrayList<Promise> mPromises;
    private LayoutInflater inflater=null;

    /**
     * Create promises list
     *
     * @param context Context used for inflating rows and database access
     * @param promises Array of promises
     */
    public PromiseAdapter(Context context, ArrayList<Promise> promises) {
        mContext = context;
        mPromises = promises;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mPromises == null)
            return 0;
        else
            return mPromises.size();
    }

    @Override
    public Promise getItem(int position) {
        if(getCount() >= position)
            return mPromises.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the list position, not the promise's database ID.
        return position;
    }

    /**
     * Filling ListView item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        ViewHolder holder;

        // A recycled view is kept only when its tag holds this row's promise ID. Otherwise a fresh
        // row is inflated, which also keeps the odd/even layout matched to the position.
        if(convertView != null && ((ViewHolder)vi.getTag()).id.equals(String.valueOf(mPromises.get(position).ID))) {
            holder = (ViewHolder) vi.getTag();
        }
        else {
            if(position%2==0)
                vi = inflater.inflate(R.layout.item_rowodd, null);
            else
                vi = inflater.inflate(R.layout.item_roweven, null);

            holder=new ViewHolder();

            holder.imageView = vi.findViewById(R.id.iv);
            holder.urgency = vi.findViewById(R.id.urgency_iv);
            holder.urgency_tv = vi.findViewById(R.id.urgency_tv);
            holder.textView1 = vi.findViewById(R.id.text1);
            holder.textView2 = vi.findViewById(R.id.text2);

            holder.id = String.valueOf(mPromises.get(position).ID);

            vi.setTag(holder);
        }

        // Any Type without its own case gets the "other" icon.
        switch (mPromises.get(position).Type) {
            case PromiseType.WORKOUT:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_workout_black_48dp));
                break;
            case PromiseType.MOVIE_THEATHRE:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_theaters_black_48dp));
                break;
            case PromiseType.WORK:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_work_black_48dp));
                break;
            case PromiseType.EDUCATION:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_school_black_48dp));
                break;
            case PromiseType.FOOD:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_food_black_48dp));
                break;
            case PromiseType.CHILDREN:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_child_48dp));
                break;
            case PromiseType.ENTERTAINMENT:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_entertainment_48dp));
                break;
            default:
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_other_black_48dp));
        }

        // This runs on every call, including cached rows, so the progress mark always reflects the
        // current database contents.
        Database db = new Database(mContext);
        Record currentRecord = db.getLastRecord(mPromises.get(position).ID);
        Double fulfilledNum = currentRecord.FulfilledNumber;
        Double requiredNum = currentRecord.RequiredNumber;
        Double difference;

        // Only inactive records are fetched. Unlike AlertReceiver, the target starts from the
        // current record's RequiredNumber. Example: a current record needs 5 with 2 done, and a
        // closed record needed 3 with 5 done under EnableExtra. The difference is -2, so
        // requiredNum becomes 3 and the row shows "2/3".
        ArrayList<Record> records = (ArrayList<Record>) db.getRows(
                "Records",
                new ArrayList<>(Arrays.asList("PromiseID", "Active")),
                new ArrayList<>(Arrays.asList(mPromises.get(position).ID+"", "0")));
        if(records != null) {
            for (Record record : records) {
                difference = record.RequiredNumber - record.FulfilledNumber;
                if (!record.Active) {
                    if (mPromises.get(position).EnableExtra && difference < 0)
                        requiredNum += difference;
                    if (mPromises.get(position).RequireComplete && difference > 0)
                        requiredNum += difference;
                }
            }


            // Carried surplus can push the target below zero. Clamping it to 0 makes any fulfilled
            // count meet it, which shows the icon branch.
            if(requiredNum<0)
                requiredNum=0.0;
        }

        // Once the target is met, an icon replaces the count text: the red clear icon for
        // MaxQuantity promises, the green done icon otherwise.
        if(fulfilledNum >= requiredNum) {
            holder.urgency.setVisibility(View.VISIBLE);
            holder.urgency_tv.setVisibility(View.GONE);
            if(mPromises.get(position).MaxQuantity)
                holder.urgency.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.ic_clear_red_36dp)
                );
            else
                holder.urgency.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.ic_done_green_36dp)
                );
        }
        else
        {
            holder.urgency.setVisibility(View.GONE);
            holder.urgency_tv.setVisibility(View.VISIBLE);

            String f, r;

            // Whole values print without a decimal part, so 2.0 shows as "2" while 2.5 stays
            // "2.5".
            if(fulfilledNum%1==0)
                f = String.valueOf(fulfilledNum.intValue());
            else
                f = String.valueOf(fulfilledNum);
            if(requiredNum%1==0)
                r = String.valueOf(requiredNum.intValue());
            else
                r = String.valueOf(requiredNum);

            holder.urgency_tv.setText(f + "/" + r);
        }

        holder.textView1.setText(mPromises.get(position).Name);
        holder.textView2.setText(mPromises.get(position).Description);

        return vi;
    }

    /*
     * Urgency level of a promise from 0 to 3;
     * the scale is inverted for promises with MaxQuantity.
     */
    int calculateUrgency(Promise promise) {
        // Start is taken at midnight and Finish at 23:59:59 so the span covers whole days. An
        // unparsable date yields HIGH.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date start;
        try {
            start = sdf.parse(promise.Start + " 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
            return Urgency.HIGH;
        }
        Date finish;
        try {
            finish = sdf.parse(promise.Finish + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();

            return Urgency.HIGH;
        }
        Date now = Calendar.getInstance().getTime();

        Long durationFull, durationShort;
        durationFull = finish.getTime() - start.getTime();
        durationShort = now.getTime() - start.getTime();

        // Both day counts drop fractions. A Start on day 1 and a Finish on day 10 span 9 days
        // 23:59:59, so days is 9.
        long days = durationFull / (1000 * 60 * 60 * 24);

        long elapsedDays = durationShort / (1000 * 60 * 60 * 24);

        // Non-daily promises report OK on their first day, and this return comes before the
        // division by days.
        if(elapsedDays == 0 && promise.Period != Period.DAILY)
            return Urgency.OK;
        else {
            // These are the hours into the current day counted from Start's midnight; only the
            // daily branch uses them.
            long elapsedHours = ((durationShort % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));

            Database db = new Database(mContext);
            Record lastRecord = db.getLastRecord(promise.ID);

            Double expectedFulfillment;
            // The required amount is spread evenly over the days and multiplied by the elapsed
            // days. Example: 18 required over 9 days with 4 days elapsed gives 8.
            if(promise.Period == Period.DAILY)
                expectedFulfillment = lastRecord.RequiredNumber;
            else
                expectedFulfillment = lastRecord.RequiredNumber/days;
            expectedFulfillment *= elapsedDays;

            if(promise.Period != Period.DAILY){
                // The bands are under a quarter, under half, under the full expectation, or met.
                // With an expectation of 8, a fulfilled count of 1 gives CRITICAL, 3 gives HIGH, 5
                // gives OK and 8 or more gives LOW, with the mapping swapped for MaxQuantity.
                if(lastRecord.FulfilledNumber*4 < expectedFulfillment)
                    if(promise.MaxQuantity)
                        return Urgency.LOW;
                    else
                        return Urgency.CRITICAL;
                else if(lastRecord.FulfilledNumber*2 < expectedFulfillment)
                    if(promise.MaxQuantity)
                        return Urgency.OK;
                    else
                        return Urgency.HIGH;
                else if(lastRecord.FulfilledNumber < expectedFulfillment)
                    if(promise.MaxQuantity)
                        return Urgency.HIGH;
                    else
                        return Urgency.OK;
                else if(lastRecord.FulfilledNumber >= expectedFulfillment)
                    if(promise.MaxQuantity)
                        return Urgency.CRITICAL;
                    else
                        return Urgency.LOW;
                else
                    return Urgency.HIGH;
            }
            else {
                // Daily promises ignore progress and use 6-hour bands of the day: LOW, OK, HIGH,
                // then CRITICAL, reversed for MaxQuantity.
                if(elapsedHours<6)
                if(promise.MaxQuantity)
                    return Urgency.CRITICAL;
                else
                    return Urgency.LOW;
            else if(elapsedHours<12)
                if(promise.MaxQuantity)
                    return Urgency.HIGH;
                else
                    return Urgency.OK;
            else if(elapsedHours<18)
                if(promise.MaxQuantity)
                    return Urgency.OK;
                else
                    return Urgency.HIGH;
            else
                if(promise.MaxQuantity)
                    return Urgency.LOW;
                else
                    return Urgency.CRITICAL;
            }
        }
    }

    /**
     * Holds the child views of one row and the ID of the promise it was built for, which getView
     * checks before reusing the row.
     */
    private class ViewHolder {
        ImageView imageView;
        ImageView urgency;
        TextView textView1;
        TextView textView2;
        TextView urgency_tv;

        public String id;
    }

}

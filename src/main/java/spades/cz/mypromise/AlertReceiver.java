/*
 * Posts alert notifications about active promises when a broadcast arrives. onReceive prepares one
 * builder whose tap opens MainActivity. It then gets from checkPromises the names of promises that
 * are behind, or past their current record's finish day. If that list is empty it posts a
 * congratulations notice; otherwise it posts one notification per name or a single combined one,
 * as the "notification_option" preference selects. checkPromises reads the Database afresh on each
 * call.
 */
package spades.cz.mypromise;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import spades.cz.mypromise.Activities.MainActivity;
import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;

/**
 * Shows a notification about active promises that are running out of time.
 */
public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every broadcast reuse the same
        // PendingIntent rather than add a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.app_icon)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent);
        // Only the per-promise branch advances this ID, giving 0, 1, 2 and so on. The other
        // branches always post ID 0, which replaces any notification already shown under that ID.
        int i=0;

        ArrayList<String> overdue = checkPromises(context);
        if(overdue.size() == 0) {
            mBuilder.setContentTitle(context.getResources().getString(R.string.text_congratulations));
            mBuilder.setContentText(context.getResources().getString(R.string.text_all_finished));
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(0, mBuilder.build());
        } else {
            // Without a stored choice this is true, so each overdue promise gets its own
            // notification.
            boolean multiple = context.getSharedPreferences("sharedpref", Context.MODE_PRIVATE)
                    .getBoolean("notification_option", true);
            if(multiple) {
                for(String name : overdue) {
                    mBuilder.setContentTitle(context.getResources().getString(R.string.text_notime));
                    mBuilder.setContentText(name);
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(i++, mBuilder.build());
                }
            } else {
                mBuilder.setContentTitle(context.getResources().getString(R.string.text_notime));
                String names = "";
                for(String name : overdue) {
                    // This leaves a trailing space, so three names read "A B C ".
                    names += name + " ";
                }
                mBuilder.setContentText(names);
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(0, mBuilder.build());
            }
        }
    }

    /**
     * Returns the names of active promises whose current record is overdue, or an empty list when
     * the promise query returns null. The threshold starts at Repetition and is shifted by each
     * inactive record's required minus fulfilled. A surplus lowers it when EnableExtra is set; a
     * shortfall raises it when RequireComplete is set. Example: Repetition 3 and an inactive
     * record with 5 required and 7 done under EnableExtra give 1. A further record with 4 required
     * and 1 done under RequireComplete makes it 4.
     */
    ArrayList<String> checkPromises(Context context) {
        Database db = new Database(context);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        ArrayList<String> overdue = new ArrayList<>();

        ArrayList<Promise> promises = (ArrayList<Promise>) db.getRows("promises",
                new ArrayList<>(Arrays.asList("Active")),
                new ArrayList<>(Arrays.asList("1")));
        if(promises == null)
            return overdue;
        for(Promise promise : promises) {
            Record currentRecord = db.getLastRecord(promise.ID);
            Double forgivenNum = promise.Repetition, difference;
            // This filters only by PromiseID, so the active current record comes back too; the
            // Active check below keeps it out of the sum.
            ArrayList<Record> records = (ArrayList<Record>) db.getRows(
                    "Records",
                    new ArrayList<>(Arrays.asList("PromiseID")),
                    new ArrayList<>(Arrays.asList(promise.ID+"")));
            if(records != null) {
                for (Record record : records) {
                    difference = record.RequiredNumber - record.FulfilledNumber;
                    if (!record.Active) {
                        if (promise.EnableExtra && difference < 0)
                            forgivenNum += difference;
                        if (promise.RequireComplete && difference > 0)
                            forgivenNum += difference;
                    }
                }
            }
            // Day and month are formatted with two digits, so the equality test against Finish
            // only matches a Finish stored in that same padded form.
            String currentTime = sdf.format(new Date());
            Date currentRecordEndDate = null;
            try {
                currentRecordEndDate = sdf.parse(currentRecord.Finish);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // && binds tighter than ||, so a promise is listed either when it has fulfilled less
            // than forgivenNum and finishes today, or when its end date is before today. The parsed
            // end date is midnight at the start of the finish day.
            if(forgivenNum > currentRecord.FulfilledNumber && currentRecord.Finish.equals(currentTime)
                    || currentRecordEndDate.before(new Date()) && !currentRecord.Finish.equals(currentTime)) {
                overdue.add(promise.Name);
            }
        }
        return overdue;
    }
}

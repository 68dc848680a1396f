package spades.cz.mypromise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as the launcher does (App, then MainActivity) and prints what the
 * main screen shows. An example, not a test: the plain test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        System.out.println(context.getClass().getSimpleName() + " started " + main.getClass().getSimpleName());
        System.out.println("[" + ((Switch) main.findViewById(R.id.active_cb)).getText() + "]");
        ListView list = main.findViewById(R.id.main_listview_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView progress = row.findViewById(R.id.urgency_tv);
            System.out.println(((TextView) row.findViewById(R.id.text1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.text2)).getText() + " | "
                    + (progress.getVisibility() == View.VISIBLE ? progress.getText() : "done"));
        }
    }
}

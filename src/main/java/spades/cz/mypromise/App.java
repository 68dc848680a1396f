package spades.cz.mypromise;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * The MobileAd is initialized in this Class.
 */

public class App extends Application {
    private String version;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, before any activity is created, so ads are ready when first
        // requested.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

}

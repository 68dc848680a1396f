// Stand-in for the ad SDK's MobileAds: ad services are not rebuilt here, so nothing is initialised.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

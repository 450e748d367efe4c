// Stand-in for Google's licence library and its licence server, which can't be had here.
// It always refuses: every check answers dontAllow(), like a server that knows no licence for this app.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private Handler handler;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        handler = new Handler(Looper.getMainLooper());
    }

    /** Answers on the main thread, as the library does once the server has replied. */
    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}

package com.AldeBex;

import com.android.vending.licensing.LicenseCheckerCallback;

class LicenseResultHandler implements LicenseCheckerCallback {
    final AldeBex activity;

    LicenseResultHandler(AldeBex activity) {
        this.activity = activity;
    }

    
    @Override
    public void allow() {
        // Ignore the result once the activity is finishing
        if (!activity.isFinishing())
        	activity.disableAdultSwim();
		
    }

    
    @Override
    public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        // Ignore the result once the activity is finishing
        if (activity.isFinishing()) {
            return;
        }
        // Show the error dialog with the error code
        String result = String.format(activity.getString(R.string.application_error_code), errorCode);
        activity.errorMessage = result;
        activity.licenseError = true;
        activity.showDialog(0);
    }

    
    @Override
    public void dontAllow() {
    	// Ignore the result once the activity is finishing
        if (activity.isFinishing())
            return;

        activity.showDialog(0);
    }
}

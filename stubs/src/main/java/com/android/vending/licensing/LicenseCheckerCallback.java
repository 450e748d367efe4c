// Stand-in for Google's licence library (its licence server can't be had here): the answer the game's callback gets.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    public void allow();

    public void dontAllow();

    public void applicationError(ApplicationErrorCode errorCode);

    /** Why the check could not be made. */
    public enum ApplicationErrorCode {
        NOT_MARKET_MANAGED
    }
}

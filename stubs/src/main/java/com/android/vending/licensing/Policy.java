// Stand-in for Google's licence library (its licence server can't be had here): the policy a checker is made with.
package com.android.vending.licensing;

public interface Policy {
}

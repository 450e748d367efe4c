// Stand-in for Google's licence library (its licence server can't be had here): what a policy keeps its data with.
package com.android.vending.licensing;

public interface Obfuscator {
}

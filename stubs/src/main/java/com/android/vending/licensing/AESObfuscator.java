// Stand-in for Google's licence library (its licence server can't be had here): the obfuscator the game's policy gets.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

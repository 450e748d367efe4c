/*
 * Lazily creates one Random behind a static accessor, so every caller of getInstance().getRandom()
 * draws from the same generator.
 */
package com.b.geometry;

import java.util.Random;

/**
 * Holds the one random generator the game shares.
 */
public class RandomProvider {
    private static RandomProvider instance = null;

    private Random random = null;

    private RandomProvider() {
        // The default constructor picks its own seed, so sequences differ between runs.
        random = new Random();
    }

    public static RandomProvider getInstance() {
        if (instance == null) {
            instance = new RandomProvider();
        }

        return instance;
    }

    public Random getRandom() {
        return random;
    }
}

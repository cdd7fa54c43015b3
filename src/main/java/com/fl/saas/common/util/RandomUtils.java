package com.fl.saas.common.util;

import java.util.Random;

public class RandomUtils {
    private static final Random sRandom = new Random();

    /**
     * [0, bound)
     */
    public static int getRandomInt(int bound) {
        return bound <= 0 ? 0 : sRandom.nextInt(bound);
    }

    /**
     * [min, max)，max不大于min时返回min
     */
    public static int getRandomInt(int min, int max) {
        return max <= min ? min : min + sRandom.nextInt(max - min);
    }

    public static boolean getRandomBoolean() {
        return sRandom.nextBoolean();
    }
}

package com.badlogic.gdx.math;

import java.util.Random;

/** Stand-in for libGDX's MathUtils; seed random to repeat a run. */
public final class MathUtils {
    public static Random random = new Random();

    /** inclusive */
    public static int random(int start, int end) {
        return start + random.nextInt(end - start + 1);
    }

    /** 0 to range inclusive */
    public static int random(int range) {
        return random.nextInt(range + 1);
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /** to the nearest int */
    public static int round(float value) {
        return Math.round(value);
    }
}

// Stand-in for Minecraft 1.20.1, written from the callers in src/ (see README).
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    public RandomSource(long seed) {
        super(seed);
    }

    public boolean m_188499_() {
        return nextBoolean();
    }

    public float m_188501_() {
        return nextFloat();
    }

    public double m_188500_() {
        return nextDouble();
    }

    public int m_188503_(int bound) {
        return nextInt(bound);
    }
}

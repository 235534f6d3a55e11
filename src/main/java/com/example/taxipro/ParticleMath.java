package com.example.taxipro;

import java.util.concurrent.ThreadLocalRandom;

/**
 * When a weather particle (rain drop, snow flake) on the backdrop is replaced.
 */
public final class ParticleMath {
    private ParticleMath() {
    }

    /**
     * A particle outside the view is always replaced. One inside is replaced at random, more
     * often the heavier the precipitation: about 6 % a second at rate 0 up to 30 % at full rate,
     * scaled by the time since the last frame.
     */
    public static boolean shouldRespawn(float x, float y, float width, float height, float lastTime, float now, double rate) {
        if (x < 0f || y < 0f || x > width || y > height) return true;
        float elapsed = Math.max(0f, Math.min(1f, now - lastTime));
        double chance = elapsed * (0.06 + 0.24 * MathUtil3.smoothstep01(rate));
        return ThreadLocalRandom.current().nextDouble() < chance;
    }
}

/*
 * Blends two packed ARGB ints for property animations. Alpha is interpolated directly, while each
 * color channel is raised to the power 2.2, blended, then raised by 1/2.2, which keeps midpoints
 * brighter than a plain per-byte blend. It holds no state, so one shared instance serves all
 * callers.
 */
package app.search;

import android.animation.TypeEvaluator;

// Interpolates ARGB colors, blending the RGB channels in linear (gamma 2.2) space
public class GammaColorEvaluator implements TypeEvaluator{

    public static final GammaColorEvaluator instance = new GammaColorEvaluator();

    public Object evaluate(float fraction, Object a, Object b) {
        final int colorA = (int) a;
        final int colorB = (int) b;

        final float aA = ((colorA >> 24) & 0xFF) / 255.0f;
        final float rA = (float) Math.pow(((colorA >> 16) & 0xFF) / 255.0f, 2.2);
        final float gA = (float) Math.pow(((colorA >>  8) & 0xFF) / 255.0f, 2.2);
        final float bA = (float) Math.pow(((colorA ) & 0xFF) / 255.0f , 2.2);

        final float aB = ((colorB >> 24) & 0xFF) / 255.0f;
        final float rB = (float) Math.pow(((colorB >> 16) & 0xFF) / 255.0f , 2.2);
        final float gB = (float) Math.pow(((colorB >>  8) & 0xFF) / 255.0f , 2.2);
        final float bB = (float) Math.pow(((colorB ) & 0xFF) / 255.0f, 2.2);

        final float a2 = (aB - aA) * fraction + aA;
        final float r2 = (rB - rA) * fraction + rA;
        final float g2 = (gB - gA) * fraction + gA;
        final float b2 = (bB - bA) * fraction + bA;

        final double factor = 1 / 2.2;

        final float a3 = a2 * 255.0f;
        // For fraction 0.5 from black to white, r2 is 0.5 and 0.5^(1/2.2) is about 0.7297; times
        // 255 that is about 186.1, rounded to 186 rather than a plain blend's 128.
        final float r3 = (float) Math.pow(r2, factor) * 255.0f;
        final float g3 = (float) Math.pow(g2, factor) * 255.0f;
        final float b3 = (float) Math.pow(b2, factor) * 255.0f;

        return   ( Math.round(a3) << 24) |
                 ( Math.round(r3) << 16) |
                 ( Math.round(g3) <<  8) |
                   Math.round(b3);
    }
}

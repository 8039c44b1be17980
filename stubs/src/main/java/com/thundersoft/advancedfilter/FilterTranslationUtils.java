package com.thundersoft.advancedfilter;

/**
 * Stand-in for the effect-filter SDK's matrix helper.
 */
public class FilterTranslationUtils {

    private static final FilterTranslationUtils sInstance = new FilterTranslationUtils();

    public static FilterTranslationUtils getInstance() {
        return sInstance;
    }

    public float[] getIdentityMatrix() {
        float[] matrix = new float[16];
        for (int i = 0; i < 4; i++) {
            matrix[i * 5] = 1.0f;
        }
        return matrix;
    }
}

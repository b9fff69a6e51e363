/*
 * Computes Otsu's threshold for 8-bit samples. doThreshold fills a 256-bin histogram, records the
 * tallest bin count, and picks the level t that maximizes between-class variance when levels 0..t
 * form the background and the higher levels the foreground. The histogram, peak and threshold stay
 * in fields for the getters, and each call resets them.
 */
package com.talralio.calculatorbon.util;

public class OtsuThresholder {

    private int[] histData;
    private int maxLevelValue;
    private int threshold;

    public OtsuThresholder() {

        this.histData = new int[256];
    }

    public int[] getHistData() {
        return histData;
    }

    public int getMaxLevelValue() {
        return maxLevelValue;
    }

    public int getThreshold()
    {
        return threshold;
    }


    public int doThreshold(byte[] data)
    {
        int level;

        for (int i = 0; i < histData.length; i++) {

            histData[i] = 0;
        }

        maxLevelValue = 0;

        // Calculate histogram and find the level with the max value
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps signed bytes into 0 to 255, so (byte)-1 lands in bin 255.
            level = data[i] & 0xFF;
            histData[level]++;

            if (histData[level] > maxLevelValue) {

                maxLevelValue = histData[level];
            }
        }


        int total = data.length;

        float sum = 0;

        for (int t=0 ; t<256 ; t++) sum += t * histData[t];

        float sumB = 0;

        int wB = 0;

        int wF = 0;

        float varMax = 0;

        // For an empty array, or one holding a single level, varMax never rises above 0, so the
        // result stays 0.
        threshold = 0;


        for (int t=0 ; t<256 ; t++)
        {

            wB += histData[t];                 // Weight Background

            // Levels before the first occupied bin are skipped.
            if (wB == 0) continue;


            wF = total - wB;                   // Weight Foreground


            // Once every sample falls in the background, no split remains, so the loop ends.
            if (wF == 0) break;


            sumB += t * histData[t];


            float mB = sumB / wB;              // Mean Background
            float mF = (sum - sumB) / wF;      // Mean Foreground


            // Calculate Between Class Variance
            float varBetween = (float) wB * wF * (mB - mF) * (mB - mF);


            // Check if new maximum found
            if (varBetween > varMax) {
                // The strict comparison keeps the lowest t when two levels tie.
                varMax = varBetween;
                threshold = t;
            }
        }

        return threshold;
    }



}

/*
 * Blurs a bitmap's RGB channels in place and returns it. A static initializer tries once to load a
 * native library, and applyBlur uses the native routine when that worked, otherwise a two-pass
 * Java stack blur. In the Java path, a horizontal pass writes each pixel's averaged channels into
 * separate arrays, and a vertical pass reads those arrays and writes back into the packed pixels,
 * keeping alpha. Any exception or error during blurring is swallowed and the input bitmap is
 * returned.
 */
package com.lanvavik.theme.utils;

import android.graphics.Bitmap;

public class ImgUtils {

    /**
     * True only when loading the native library threw no Error; applyBlur reads it on every call
     * to choose its path.
     */
    public static final boolean libLoaded;

    static {
        boolean ret = false;
        try {
            System.loadLibrary("extend");
        } catch (Error ignored) {
            // An Error such as UnsatisfiedLinkError marks the library as unavailable instead of
            // failing class initialization.
            ret = true;
        }
        libLoaded = !ret;
    }

    /**
     * Blurs the bitmap in place, natively when the library is loaded, otherwise with a Java stack blur.
     */
    public static Bitmap applyBlur(Bitmap bitmapOrg, int radius) {
        Bitmap bitmap;
        try {
            if (libLoaded) {
                stackBlur(bitmapOrg, radius);
                bitmap = bitmapOrg;
            } else {
                if (radius <= 0) {
                    // Only the Java path checks the radius: zero or negative yields null, and
                    // radius 1 returns the input unchanged.
                    return null;
                }
                if (radius == 1) {
                    return bitmapOrg;
                }
                int width = bitmapOrg.getWidth();
                int height = bitmapOrg.getHeight();
                int pixelCount = width * height;
                int[] pixels = new int[pixelCount];
                bitmapOrg.getPixels(pixels, 0, width, 0, 0, width, height);
                int lastX = width - 1;
                int lastY = height - 1;
                // Window width in pixels; the triangular weights 1..radius+1..1 sum to halfDiv
                // squared, e.g. radius 2 gives div 5, halfDiv 3, weights 1,2,3,2,1 summing to 9.
                int div = radius + radius + 1;
                int[] reds = new int[pixelCount];
                int[] greens = new int[pixelCount];
                int[] blues = new int[pixelCount];
                int[] limits = new int[Math.max(width, height)];
                int halfDiv = div + 1 >> 1;
                int divSum = halfDiv * halfDiv;
                int tableSize = divSum * 256;
                // Lookup table replacing division: a weighted sum is at most 255 * divSum, below
                // tableSize, so divTable[sum] is the averaged channel, e.g. with divSum 9 a sum of
                // 2295 maps to 255.
                int[] divTable = new int[tableSize];
                for (int k = 0; k < tableSize; k++) {
                    divTable[k] = k / divSum;
                }
                // Circular buffer of the div pixels currently in the window, one RGB triple each.
                int[][] stack = new int[div][3];
                int radiusPlusOne = radius + 1;
                int index = 0;
                int rowOffset = 0;
                // horizontal pass
                for (int y = 0; y < height; y++) {
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int redInSum = 0;
                    int redOutSum = 0;
                    int greenInSum = 0;
                    int greenOutSum = 0;
                    int blueInSum = 0;
                    int blueOutSum = 0;
                    for (int k = -radius; k <= radius; k++) {
                        // Edge pixels are repeated: positions left of column 0 read column 0 and
                        // positions past lastX read lastX.
                        int pixel = pixels[index + Math.min(lastX, Math.max(k, 0))];
                        int[] entry = stack[k + radius];
                        entry[0] = (pixel & 0xff0000) >> 16;
                        entry[1] = (pixel & 0xff00) >> 8;
                        entry[2] = pixel & 0xff;
                        int weight = radiusPlusOne - Math.abs(k);
                        redSum += entry[0] * weight;
                        greenSum += entry[1] * weight;
                        blueSum += entry[2] * weight;
                        // Entries right of centre go to inSum and the centre and left side to
                        // outSum; these two running sums let each step shift the triangular
                        // weights by one without rescanning the window.
                        if (k > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }
                    }
                    int stackPointer = radius;
                    for (int x = 0; x < width; x++) {
                        reds[index] = divTable[redSum];
                        greens[index] = divTable[greenSum];
                        blues[index] = divTable[blueSum];
                        // Sliding right lowers the weight of every left-side entry by one, so
                        // outSum is subtracted; the oldest entry then leaves outSum and its slot
                        // is reused for the incoming pixel.
                        redSum -= redOutSum;
                        greenSum -= greenOutSum;
                        blueSum -= blueOutSum;
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        redOutSum -= entry[0];
                        greenOutSum -= entry[1];
                        blueOutSum -= entry[2];
                        if (y == 0) {
                            // Right-edge column indexes depend only on x, so they are computed on
                            // the first row and reused for all later rows.
                            limits[x] = Math.min(x + radius + 1, lastX);
                        }
                        int pixel = pixels[rowOffset + limits[x]];
                        entry[0] = (pixel & 0xff0000) >> 16;
                        entry[1] = (pixel & 0xff00) >> 8;
                        entry[2] = pixel & 0xff;
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                        // Adding inSum raises the weight of every right-side entry by one, so the
                        // newly added pixel enters at weight 1.
                        redSum += redInSum;
                        greenSum += greenInSum;
                        blueSum += blueInSum;
                        stackPointer++;
                        stackPointer %= div;
                        // The entry now at the centre moves from the incoming side to the outgoing
                        // side.
                        entry = stack[stackPointer % div];
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                        redInSum -= entry[0];
                        greenInSum -= entry[1];
                        blueInSum -= entry[2];
                        index++;
                    }
                    rowOffset += width;
                }
                // vertical pass
                for (int x = 0; x < width; x++) {
                    int k = -radius;
                    int offset = k * width;
                    int redSum = 0;
                    int greenSum = 0;
                    int blueSum = 0;
                    int redInSum = 0;
                    int redOutSum = 0;
                    int greenInSum = 0;
                    int greenOutSum = 0;
                    int blueInSum = 0;
                    int blueOutSum = 0;
                    for (; k <= radius; k++) {
                        // Rows above the top clamp to row 0 through max, and offset stops
                        // advancing at lastY so rows past the bottom repeat the last row.
                        int pos = Math.max(0, offset) + x;
                        int[] entry = stack[k + radius];
                        entry[0] = reds[pos];
                        entry[1] = greens[pos];
                        entry[2] = blues[pos];
                        int weight = radiusPlusOne - Math.abs(k);
                        redSum += reds[pos] * weight;
                        greenSum += greens[pos] * weight;
                        blueSum += blues[pos] * weight;
                        if (k > 0) {
                            redInSum += entry[0];
                            greenInSum += entry[1];
                            blueInSum += entry[2];
                        } else {
                            redOutSum += entry[0];
                            greenOutSum += entry[1];
                            blueOutSum += entry[2];
                        }
                        if (k < lastY) {
                            offset += width;
                        }
                    }
                    int stackPointer = radius;
                    int position = x;
                    for (int y = 0; y < height; y++) {
                        // Keeps the original alpha byte and replaces only the RGB bytes with the
                        // vertically averaged values.
                        pixels[position] = pixels[position] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                        redSum -= redOutSum;
                        greenSum -= greenOutSum;
                        blueSum -= blueOutSum;
                        int[] entry = stack[(stackPointer - radius + div) % div];
                        redOutSum -= entry[0];
                        greenOutSum -= entry[1];
                        blueOutSum -= entry[2];
                        if (x == 0) {
                            // Here limits holds the start offset of the row radius+1 below y,
                            // clamped to the last row, computed on column 0 and reused for every
                            // other column.
                            limits[y] = Math.min(y + radiusPlusOne, lastY) * width;
                        }
                        int pos = limits[y] + x;
                        entry[0] = reds[pos];
                        entry[1] = greens[pos];
                        entry[2] = blues[pos];
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                        redSum += redInSum;
                        greenSum += greenInSum;
                        blueSum += blueInSum;
                        stackPointer++;
                        stackPointer %= div;
                        entry = stack[stackPointer];
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                        redInSum -= entry[0];
                        greenInSum -= entry[1];
                        blueInSum -= entry[2];
                        position += width;
                    }
                }
                // setPixels needs a mutable bitmap; when it throws, the catch below returns the
                // input with its pixels unchanged.
                bitmapOrg.setPixels(pixels, 0, width, 0, 0, width, height);
                bitmap = bitmapOrg;
            }
        } catch (Exception | Error ignored) {
            // Also covers failures of the native call, so this path hands back the same bitmap
            // object that was passed in.
            bitmap = bitmapOrg;
        }
        return bitmap;

    }

    /**
     * Implemented in the loaded native library; applyBlur calls it only when libLoaded is true.
     */
    private static native void stackBlur(Bitmap bitmap, int radius);

}

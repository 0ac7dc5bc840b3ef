package com.dradador.xykey.tool;

import android.app.Activity;

import com.sadsgasdhyheart.R;

import java.security.SecureRandom;

/**
 * Screen transitions between the activities and the random passwords of the generator.
 */
public class ActivityTransition {

    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String SYMBOLS = "!@#$%^&*()-_=+[]{};:,.?/~";

    private static final SecureRandom random = new SecureRandom();

    /**
     * Call right after startActivity or onBackPressed. Codes 0 (a key from search or main), 2 (a
     * screen from settings) and 8 (the generator) open a screen; 1, 3 and 9 go back. Any other
     * code changes nothing.
     */
    public static void animate(Activity activity, int code) {
        switch (code) {
            case 0:
            case 2:
            case 8:
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 1:
            case 3:
            case 9:
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    /**
     * Digits only.
     */
    public static String randomPasswordType1(int length) {
        return randomString(DIGITS, length);
    }

    /**
     * Lower- and upper-case letters.
     */
    public static String randomPasswordType2(int length) {
        return randomString(LETTERS, length);
    }

    /**
     * Letters and digits.
     */
    public static String randomPasswordType3(int length) {
        return randomString(LETTERS + DIGITS, length);
    }

    /**
     * Letters, digits and symbols.
     */
    public static String randomPasswordType4(int length) {
        return randomString(LETTERS + DIGITS + SYMBOLS, length);
    }

    /**
     * length characters drawn one by one from chars.
     */
    private static String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }
}

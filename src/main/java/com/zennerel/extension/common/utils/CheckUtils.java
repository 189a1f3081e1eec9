/*
 * Checks user input (phone number, name, id number, password) and guards against null arguments.
 * Each regex check uses String.matches, which must match the whole text, and returns false for
 * null.
 */
package com.zennerel.extension.common.utils;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Argument and input format checks. The input checks return true when the value is acceptable.
 */
public class CheckUtils {

    /** Weights of the first 17 digits of a mainland id number (GB 11643). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for each remainder 0..10 of the weighted sum mod 11. */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Throws NullPointerException with the message when ref is null, otherwise returns ref.
     */
    public static <T> T checkNotNull(T ref, String message) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
        return ref;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhoneFormat(String phone) {
        // For example, "12345678901" passes, while a leading "+86", embedded spaces or only 10
        // digits fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A Chinese name: 2 to 15 characters, each a CJK ideograph or the middle dot "·" used in
     * transliterated names.
     */
    public static boolean isLegalName(String name) {
        // The middle dot counts toward the length, so two ideographs joined by a dot have length
        // 3.
        return name != null && name.matches("[\\u4e00-\\u9fa5\\u3400-\\u4dbf·]{2,15}");
    }

    /**
     * An 18-character mainland id number: 17 digits, then a digit or X (either case), with a
     * real birth date (positions 7-14, not in the future) and a valid check character.
     */
    public static boolean isLegalId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }

        // Positions 7 to 14 hold yyyyMMdd; the regex has already proved they are digits, so
        // parseInt cannot throw.
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // The calendar is built on day 1 so that a lenient calendar cannot roll an impossible day
        // into the next month before getActualMaximum reads the month length. For example, day 29
        // in February 2023 fails because that month has 28 days.
        Calendar birthday = new GregorianCalendar(year, month - 1, 1);
        if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birthday.set(Calendar.DAY_OF_MONTH, day);
        // The birthday is set at midnight, so a birth date of today still passes.
        if (birthday.after(Calendar.getInstance())) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each character minus '0' is its digit value. If all 17 digits were 1, the sum would
            // be 100 and the remainder 1, so the check character would be '0'.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match 'X'.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * Returns null when the password is 6 to 20 letters or digits and the confirmation equals it;
     * otherwise the message to show to the user.
     */
    public static String verifyPasswordFormat(String password, String passwordConfirm) {
        if (TextUtils.isEmpty(password)) {
            return "新密码不能为空";
        }
        // The format is checked before the confirmation, so a bad password is reported even when
        // the confirmation is empty.
        if (!password.matches("[A-Za-z0-9]{6,20}")) {
            return "密码须为6-20位字母或数字";
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            return "请再次输入新密码";
        }
        if (!TextUtils.equals(password, passwordConfirm)) {
            return "两次输入的密码不一致";
        }
        return null;
    }

}

/*
 * Accepts 15-digit numbers whose positions 6 to 11 form a real 19YYMMDD date, and 18-character
 * ones whose weighted digit sum picks the final character.
 */
package com.fensatec.libbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks mainland resident ID numbers: 18 characters (17 digits and the GB 11643 check character,
 * 0-9 or X) or 15 digits, each with a real birth date.
 */
public class IdCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValidCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 15) {
            return id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
        }
        // Length is checked first so the substrings cannot throw.
        if (id.length() != 18 || !id.substring(0, 17).matches("\\d{17}") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // For 11010519491231002X the sum is 167 and 167 % 11 = 2, picking 'X'; a lowercase x fails
        // this exact match.
        return id.charAt(17) == CHECK_CHARS.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects dates such as 19850230 instead of rolling them into March.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}

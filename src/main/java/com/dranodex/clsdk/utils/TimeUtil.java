package com.dranodex.clsdk.utils;

import java.util.Calendar;

/**
 * Age from a Chinese resident ID number and the local hour, for the anti-addiction gate.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Full years since the birth date at digits 7-14 (yyyyMMdd) of an 18-character ID number.
     * Anything that is not such a number gives 0, so it counts as a minor.
     */
    public static int getAgeFromIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return 0;
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}

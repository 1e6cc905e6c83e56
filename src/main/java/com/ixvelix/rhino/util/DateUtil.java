package com.ixvelix.rhino.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * "yyyy-MM-dd", the key of a user's daily statistics.
     */
    public static String toYYYY_MM_DD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * "yyyyMMdd", as the done lists are asked for.
     */
    public static String toYYYYMMDD(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }
}

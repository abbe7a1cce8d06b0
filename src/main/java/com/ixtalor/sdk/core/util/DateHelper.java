/*
 * Formats an epoch-millisecond time with a caller's SimpleDateFormat pattern, in Locale.CHINA and
 * the default time zone, building a new formatter per call because SimpleDateFormat is not
 * thread-safe.
 */
package com.ixtalor.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description: 日期格式化
 */
public final class DateHelper {

    private DateHelper() {
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}

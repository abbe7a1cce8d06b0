/*
 * Parses text into BigDecimal and formats numbers to a fixed count of decimals, with optional
 * thousands grouping.
 */
package com.ixtalor.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * description: 金额格式化
 */
public final class BigDecimalHelper {

    private BigDecimalHelper() {
    }

    /**
     * 文本转数字，空或格式错误时为 0
     */
    public static Number format(String value) {
        if (TextHelper.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            // Surrounding spaces are trimmed. Example: " 12.50 " gives 12.50, while "abc" gives 0.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 保留 scale 位小数
     */
    public static String formatAmount(Number number, int scale, RoundingMode roundingMode) {
        return formatAmount(number, scale, false, roundingMode);
    }

    /**
     * 保留 scale 位小数，grouping 为 true 时整数部分按千位分隔
     */
    public static String formatAmount(Number number, int scale, boolean grouping, RoundingMode roundingMode) {
        // Going through toString avoids the binary expansion of doubles: 0.1 stays exactly 0.1.
        // RoundingMode.UNNECESSARY throws ArithmeticException when digits would be dropped.
        BigDecimal value = number == null ? BigDecimal.ZERO : new BigDecimal(number.toString()).setScale(scale, roundingMode);
        if (!grouping) {
            return value.toPlainString();
        }
        // Example: 1234567.891 with scale 2 and HALF_UP becomes 1234567.89, the pattern is
        // #,##0.00, and the output is 1,234,567.89 with the default locale's separators.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    public static String getCurrencySymbol() {
        // A fixed symbol; it does not depend on the locale.
        return "¥";
    }
}

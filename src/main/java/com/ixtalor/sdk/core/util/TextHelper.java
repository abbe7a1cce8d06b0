/*
 * Text helpers: null-or-empty checks, validation of an 18-character resident ID number, and
 * copying plain text to the clipboard through the application context.
 */
package com.ixtalor.sdk.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description: 文本工具
 */
public final class TextHelper {

    // 身份证前17位的加权因子与校验码
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private TextHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * 18位居民身份证号：17位数字 + 校验码（数字或X），出生日期有效，校验码正确
     */
    public static boolean isIdCard(String idCard) {
        // Shape first: a first digit 1-9, sixteen more digits, then a digit or X in either case;
        // null or any other length fails here.
        if (idCard == null || !idCard.matches("^[1-9]\\d{16}[0-9Xx]$")) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        String birthday = idCard.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // Dates after now, or with a year before 1900, also fail.
            if (date == null || date.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        // Each of the first 17 digits times its weight, summed; sum % 11 indexes
        // ID_CARD_CHECK_CODES, e.g. a sum of 123 gives 123 % 11 = 2 and expects X as the last
        // character.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
    }

    /**
     * 复制纯文本到剪贴板，成功后回调
     */
    public static void plainText(String text, Runnable onCopied) {
        Context context = ApplicationWrapper.context();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and onCopied is not run.
        if (clipboard == null) {
            return;
        }
        // A null text is copied as an empty string under a fixed label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        if (onCopied != null) {
            onCopied.run();
        }
    }
}

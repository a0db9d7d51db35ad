/*
 * Formats numbers, durations and dates into display strings and pulls digit or non-digit runs out
 * of text. Most methods are pure conversions with worked examples below; isZhLanguage and
 * formateLogDate also read the default locale.
 */
package com.daltedex.deepsleep.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Parses as a double, so "1234567.8" is rounded to "1,234,568"; non-numeric text throws
     * NumberFormatException, and the separator follows the default locale.
     */
    public static String addComma(String num) {
        double d = Double.parseDouble(num);
        DecimalFormat df = new DecimalFormat(",###");
        return df.format(d);
    }

    /**
     * Whitespace-only text and the literal "null" in any case count as empty, along with null
     * itself.
     */
    public static boolean isEmpty(String value) {
        return value == null || "".equalsIgnoreCase(value.trim())
                || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * Groups digits in threes from the right by working on the reversed string, e.g. "1234567"
     * becomes "1,234,567". With point set, the comma nearest the end, if any, is removed:
     * "1,234567".
     */
    public static String addComma(String basevalue, boolean point) {

        StringBuilder sb = new StringBuilder(basevalue);
        basevalue = sb.reverse().toString();
        if (basevalue.equals("0"))
            return basevalue;
        String result = "";
        // Every character counts toward a group of three, so the input should be digits only; a
        // sign or decimal point would be grouped like a digit.
        for (int i = 0; i < basevalue.length(); i++) {
            int beginIndex = 3 * i;
            int endIndex = beginIndex + 3;
            if (endIndex > basevalue.length()) {
                result += basevalue.substring(beginIndex, basevalue.length());
                break;
            }
            result += basevalue.substring(beginIndex, endIndex) + ",";
        }

        // When the length is a multiple of three the last chunk is empty: "123456" reversed yields
        // "654,321,", which trimming and reversing turn into "123,456".
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        sb = new StringBuilder(result);
        basevalue = sb.reverse().toString();
        if (point && basevalue.lastIndexOf(",") >= 0) {
            basevalue = basevalue.substring(0,basevalue.lastIndexOf(","))+basevalue.substring(basevalue.lastIndexOf(",")+1,basevalue.length());
        }
        return basevalue;
    }

    /**
     * Grouping size 0 turns separators off and FLOOR rounds toward negative infinity: 12345.678
     * gives "12345.67" and -1.001 gives "-1.01".
     */
    public static String formatDoublePointTwo(double value) {
        DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return df.format(value);
    }

    /**
     * Same rules with one decimal place: 3.96f yields "3.9".
     */
    public static String formatFloatPointOne(float value) {
        DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(1);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return df.format(value);
    }

    public static String formatFloatPointTwo(float value) {
        DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(2);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.FLOOR);

        return df.format(value);
    }

    /**
     * Milliseconds to h:mm:ss with unpadded, unbounded hours: 3725000 gives secondSum 3725, h 1, m
     * 2, s 5, so "1:02:05".
     */
    public static String formatActiveTime(long time) {

        long secondSum = time / 1000;
        long h = secondSum / 3600;
        long m = (secondSum % 3600) / 60;
        long s = ((secondSum % 3600) % 60);
        return h + ((m < 10 ? ":0" : ":") + m) + ((s < 10 ? ":0" : ":") + s);
    }

    /*
    * @return boolean，true：是中文；false：不是中文
    * */
    public static boolean isZhLanguage() {
        // Only the language code is checked, so every Chinese region counts.
        String locale = Locale.getDefault().getLanguage();
        if ("zh".equals(locale)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes epoch milliseconds and formats them in the default time zone.
     */
    public static String formateLogDate(long date) {
        return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault()).format(date);
    }

    public static String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        // Returns only the first run: "abc12de34" yields "12", and text without digits yields "".
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    public static String getNotNumber(String content) {
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(content);
        // Returns the first run of non-digits: "12abc3" yields "abc".
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    public static String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        // Seconds are rounded, not truncated, so a remainder of 59.5 s or more rounds to 60 and is
        // carried into the minutes below.
        long second = Math.round(((duration % 60000) / 1000f));
        // Example: 119600 ms gives minute 1 and 59.6 s rounding to 60, so the result is "02:00";
        // 65400 ms gives "01:05".
        if (second == 60) {
            minute += 1;
            if (minute < 10) {
                time = "0" + minute + ":00";
            } else {
                // Minutes are not wrapped into hours, so 3600000 ms gives "60:00".
                time = minute + ":00";
            }
        } else {
            if (minute < 10) {
                time += "0";
            }
            time += minute + ":";

            if (second < 10) {
                time += "0";
            }
            time += second;
        }
        return time;
    }

    public static float formatCalories(float weight, float stepSum) {
        // Example: weight 60 and stepSum 3600000 give 60 × 1 × 3.2 = 192.
        return weight * (stepSum * 1.0f / 3600000.0f) * 3.2f;
    }

    public static float formatDistance(float height, int totalStep) {
        // Example: height 170 and 10000 steps give 1.7 × 0.413 × 10000 / 1000 = 7.021.
        return (((height / 100.0f) * 0.413f) * totalStep) / 1000.0f;
    }
}

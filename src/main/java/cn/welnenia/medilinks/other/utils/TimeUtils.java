package cn.welnenia.medilinks.other.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds ("90" or "90.5") as "mm:ss", or "hh:mm:ss" from one hour on. Empty or non-numeric
     * text gives "00:00".
     */
    public static String converSecToTime(String seconds) {
        long sec;
        try {
            sec = (long) Double.parseDouble(seconds.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return "00:00";
        }
        if (sec < 0) {
            return "00:00";
        }
        long hours = sec / 3600;
        long minutes = sec % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, sec % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, sec % 60);
    }
}

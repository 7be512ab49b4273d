package cn.welnenia.medilinks.other.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.UUID;

public class DeviceUtils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 random digits and letters, different on each call.
     */
    public static String get16Random() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The system's ANDROID_ID. Without one, a random UUID is made once and kept in the preferences,
     * so the id stays the same across calls.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        PreferencesUtils preferencesUtils = new PreferencesUtils(context, "medilinks");
        id = preferencesUtils.getString("device_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferencesUtils.setString("device_id", id);
        }
        return id;
    }
}

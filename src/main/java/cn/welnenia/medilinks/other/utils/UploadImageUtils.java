package cn.welnenia.medilinks.other.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads an image to the image store at "upload" under the server address. The request is a
 * multipart/form-data POST with the fields "token", "key" (when given) and "file". The store
 * answers 200 with {"key":"..."} or an error status with {"error":"..."}.
 */
public class UploadImageUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Runs on a background thread; cb is called on the main thread.
     *
     * @param key   the name to store the file under, or null to let the store choose
     * @param token the upload token (preference "image_token"); without one the store refuses
     */
    public static void uploadImage(final Activity ctx, final File file, final String key,
                                   final String token, final UploadImageCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultKey = null;
                String error;
                try {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (token != null) {
                        builder.addFormDataPart("token", token);
                    }
                    if (key != null) {
                        builder.addFormDataPart("key", key);
                    }
                    builder.addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file));
                    Request request = new Request.Builder()
                            .url(System.getProperty("medilinks.server", "http://203.0.113.10:8081/inf/") + "upload")
                            .post(builder.build())
                            .build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
                        if (response.isSuccessful() && json != null && hasString(json, "key")) {
                            resultKey = json.get("key").getAsString();
                            error = null;
                        } else if (json != null && hasString(json, "error")) {
                            error = json.get("error").getAsString();
                        } else {
                            error = "HTTP " + response.code();
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    error = String.valueOf(e.getMessage());
                }
                if (error != null) {
                    Log.e("MedilinksLog", "Upload failed: " + error);
                }

                final String finalKey = resultKey;
                final String finalError = error;
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            cb.uploadSuccess(finalKey);
                        } else {
                            cb.uploadFailed(finalError);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean hasString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonPrimitive();
    }
}

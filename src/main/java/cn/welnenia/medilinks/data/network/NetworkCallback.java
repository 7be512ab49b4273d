package cn.welnenia.medilinks.data.network;

import android.content.Context;
import android.util.Log;

import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.view.view.ProgressDialogUtils;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extend from {@link Callback}
 * Add some customized methods
 */

public abstract class NetworkCallback<T> implements Callback<T> {

    private Context mContext;

    public NetworkCallback(Context context) {
        mContext = context;
    }

    /**
     * Invoked for a received HTTP response.
     * <p>
     * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
     * Call {@link Response#isSuccessful()} to determine if the response indicates success.
     *
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        ProgressDialogUtils.getInstance(mContext).hide();

        T entity = response.body();

        Log.d("MedilinksLog", call.request().url() + "," + call.request().method() + "," + call.request().body() + "\n" +
                new Gson().toJson(entity).toString());

        if (entity instanceof ResponseEntity) {
            String code = ((ResponseEntity) entity).getCode();
            if ("0".equals(code)) {
                successful(entity);
            } else {
                Log.e("MedilinksLog", call.request().url() + " \n Data Error: " + ((ResponseEntity) entity).getMsg());
                dataError(entity);
            }
        } else {
            networkError();
        }

    }

    /**
     * Invoked when a network exception occurred talking to the server or when an unexpected
     * exception occurred creating the request or processing the response.
     *
     * @param call
     * @param t
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("MedilinksLog", call.request().url() + "," + call.request().method() + "," + call.request().body() +
                "\nNetwork is error: " + t.getMessage());

        ProgressDialogUtils.getInstance(mContext).hide();

        networkError();
    }

    public abstract void successful(T t);

    public abstract void dataError(T t);

    public abstract void networkError();
}

/*
 * Sends form or multipart bodies as POST requests to BASE_URL plus "model/action" and reports the
 * answer to a CallBackInterface on the main thread. Both public calls only build a body and hand
 * it to post. post builds a new Retrofit instance for each call on one shared OkHttpClient, so
 * BASE_URL is read afresh each time. A change to BASE_URL therefore affects every request started
 * after it, and none already in flight.
 */
package com.example.administrator.tyscandroid.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.administrator.tyscandroid.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The calls to the server, posted to BASE_URL + model/action, answered on the main thread. */
public class CommonRequest {
    /** The server: the stand-in in stubs/server on this machine's loopback. */
    public static String BASE_URL = "http://localhost:8080/";
    /**
     * This client is shared by all the per-call Retrofit instances, so they share its connection
     * pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    interface Api {
        /**
         * The path is relative, so it is appended to BASE_URL. Retrofit requires that base to end
         * with "/".
         */
        @POST("{model}/{action}")
        Call<ResponseBody> post(@Path("model") String model, @Path("action") String action, @Body RequestBody body);
    }

    /** Posts the fields as a form. */
    public static void HostSearchType(String model, String action, LinkedHashMap fields, CallBackInterface callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are added in the map's iteration order, which is insertion order for a
        // LinkedHashMap. A null value throws NullPointerException here, before any request is
        // sent.
        for (Object key : fields.keySet()) {
            form.add(key.toString(), fields.get(key).toString());
        }
        post(model, action, form.build(), callBack);
    }

    /** Posts token, content and one file part a picture, named by the item's name. */
    public static void Feedback(Context context, String model, String action, List<ImageItem> pictures, String token, String content, CallBackInterface callBack) {
        // The parts go in a fixed order: token, then content, then one part per picture in list
        // order.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart("content", content);
        for (ImageItem imageItem : pictures) {
            File file = new File(imageItem.getPath());
            multipart.addFormDataPart(imageItem.getName(), file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        post(model, action, multipart.build(), callBack);
    }

    private static void post(String model, String action, RequestBody body, final CallBackInterface callBack) {
        // Passing the main-looper Handler's post as the callback executor makes both onResponse
        // and onFailure run on the main thread, so callers may touch views.
        new Retrofit.Builder().client(client).baseUrl(BASE_URL).callbackExecutor(new Handler(Looper.getMainLooper())::post).build()
                .create(Api.class).post(model, action, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // isSuccessful covers codes 200 to 299. Any other code goes to onFail with the
                    // error body's text.
                    if (response.isSuccessful()) {
                        callBack.onSuccess(response.body().string());
                    } else {
                        callBack.onFail(response.errorBody().string());
                    }
                } catch (IOException e) {
                    // A failure while reading the body is reported the same way as a network
                    // failure.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Every transport failure reaches the caller as onFail(null), without the cause.
                callBack.onFail(null);
            }
        });
    }
}

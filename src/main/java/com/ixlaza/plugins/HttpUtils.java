package com.ixlaza.plugins;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts to the learning-center server. Answers reach the callback on the main thread, and
 * only for HTTP 200; a failed post reaches no callback.
 */
public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static HttpUtils _instance = null;
    private OkHttpClient client = new OkHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        if(_instance == null) {
            _instance = new HttpUtils();
        }
        return _instance;
    }

    public void pose(String url, Map<String, String> params, final BaseCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().post(builder.build()).url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("Fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if(response.code() == LessionSchedule.HTTP_CODE_SUCCESS && callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.Exec(body);
                        }
                    });
                }
            }
        });
    }

    /**
     * The server's "value" token is Base64 of UTF-8 text such as "<code>|<seconds>". Returns that
     * text, or "" for null or text that is not Base64.
     */
    public static String Decrypt(String value) {
        if(value == null) {
            return "";
        }
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Lowercase hex MD5 of the code's UTF-8 bytes, with null read as "".
     */
    public static String signature(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((code == null ? "" : code).getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Sends WeChat login requests and web-page shares through one IWXAPI, and passes QQ and Qzone
 * shares on to BusinessUtil. init must run first: it creates and registers the WeChat API with the
 * app id from resources and stores a Tencent instance in BaseInfo.mTencent. A WeChat share first
 * tries to download the image with OkHttp, then builds the message with a 150-pixel square
 * thumbnail when a bitmap was obtained, or with none otherwise. The login result is handled by
 * WXEntryActivity, which stores the code in BaseInfo.
 */
package com.ixlaza.plugins.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.quadaren.zjonline.R;

import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.BusinessUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat login and sharing through the WeChat SDK, QQ and Qzone sharing through BusinessUtil.
 */
public class ShareUtil {
    private static final int THUMB_SIZE = 150;
    /**
     * Created on the first getInstance call; the same instance keeps the api that init set.
     */
    private static ShareUtil _instance = null;
    private IWXAPI api;
    private OkHttpClient client = new OkHttpClient();

    public static ShareUtil getInstance() {
        if(_instance == null) {
            _instance = new ShareUtil();
        }
        return _instance;
    }

    public void init(Context context) {
        String wxAppId = context.getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(context, wxAppId, true);
        // Registers the app id with WeChat before any sendReq in this class uses the api.
        api.registerApp(wxAppId);
        BaseInfo.mTencent = Tencent.createInstance(context.getString(R.string.qq_app_id), context);
    }

    public void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the granted code arrives in WXEntryActivity, not here.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        api.sendReq(req);
    }

    public void shareToWX(String url, String title, String content, String image) {
        // The session scene sends the page to a chat; shareToWXSceneTimeline differs only in the
        // scene.
        shareWebPage(url, title, content, image, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWXSceneTimeline(String url, String title, String content, String image) {
        shareWebPage(url, title, content, image, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareToQQ(Activity activity, String url, String title, String content, String image, IUiListener listener) {
        // BusinessUtil takes the title before the url, the reverse of this method's parameter
        // order.
        BusinessUtil.getInstance().shareToQQ(title, url, content, image, activity, listener);
    }

    public void shareToQzone(Activity activity, String url, String title, String content, String image, IUiListener listener) {
        // Qzone takes a list of images, so the single image is wrapped in a one-element ArrayList.
        BusinessUtil.getInstance().shareToQzone(title, url, content, new ArrayList<String>(Arrays.asList(image)), activity, listener);
    }

    /**
     * Fetches the image off the main thread for the thumbnail; without it the message goes
     * without one.
     */
    private void shareWebPage(final String url, final String title, final String content, String image, final int scene) {
        // parse gives null for text that is not an http or https URL; the share then goes out at
        // once, without a thumbnail.
        HttpUrl imageUrl = HttpUrl.parse(image);
        if (imageUrl == null) {
            sendWebPage(url, title, content, null, scene);
            return;
        }
        // The callbacks run on an OkHttp thread, so sendWebPage and api.sendReq run there too, not
        // on the main thread.
        client.newCall(new Request.Builder().url(imageUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendWebPage(url, title, content, null, scene);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // A non-2xx answer, or bytes that BitmapFactory cannot decode (it then returns
                // null), leads to a share with no thumbnail.
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                sendWebPage(url, title, content, bitmap, scene);
            }
        });
    }

    private void sendWebPage(String url, String title, String content, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (thumb != null) {
            // Scaled to 150x150 whatever the source shape, so a 300x150 image is squeezed to half
            // its width.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}

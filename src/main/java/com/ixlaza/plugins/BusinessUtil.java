/*
 * Handles playback bookkeeping for the current user and video. It saves or deletes the local
 * resume position through DaoMar, posts start, end, save-time and barrage requests to the
 * endpoints in BaseInfo via HttpUtils.pose, and shares through BaseInfo.mTencent. Start and end
 * replies are parsed with Gson. When ret.retCode is "0000", the reply's code replaces
 * BaseInfo.code, so each request sends whatever code the last successful reply left there.
 */
package com.ixlaza.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BusinessUtil {
    /**
     * Used with find(), so a digit anywhere in the text counts as a match.
     */
    private Pattern isNumber = Pattern.compile("\\d+");

    private static BusinessUtil _instance = null;
    public static BusinessUtil getInstance() {
        if(_instance == null) {
            _instance = new BusinessUtil();
        }
        return _instance;
    }
    /**
     * Decrypts code with HttpUtils.Decrypt and keeps the text after the last '|', since the greedy
     * .* runs to the last one. That text is parsed only if it contains a digit; for example, a
     * decrypted "a|b|300" gives 300, while text with no digit gives 0. If there is no '|', the
     * whole decrypted text is checked and parsed.
     */
    public int getTotalTime(String code) {
        int totalTime = 0;
        String totalTimeStr = HttpUtils.Decrypt(code).replaceAll("^.*\\|(.*)$", "$1");
        if(isNumber.matcher(totalTimeStr).find()) {
            totalTime = Integer.parseInt(totalTimeStr);
        }
        return totalTime;
    }

    /**
     * Saves the position, then ends the server session. callBack, if given, receives null once any
     * reply parses, whether or not retCode was "0000".
     */
    public void playerStop(final BaseCallBack callBack, int curpos, Context context) {

        // The seek key is userid and videoid joined directly, so "u7" and "v3" give "u7v3";
        // playerPause uses the same key and playerComplete clears it.
        DaoMar.getInstance(context).insertSeek(BaseInfo.userid + BaseInfo.videoid, curpos);
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", BaseInfo.code);
        params.put("sign", HttpUtils.signature(BaseInfo.code));
        HttpUtils.getInstance().pose(BaseInfo.endHttpPosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                Gson gson = new Gson();
                // Gson turns nested JSON objects into maps, which is why ret can be cast to Map.
                Map<String, Object> result = gson.fromJson((String) obj, HashMap.class);
                if ("0000".equals(((Map<String, String>)result.get("ret")).get("retCode"))) {
                    BaseInfo.code = (String)result.get("code");
                }
                if(callBack != null) {
                    callBack.Exec(null);
                }
            }
        });

    }

    /**
     * Saves the position locally and posts it to saveTimePosUrl, ignoring the reply, then ends the
     * server session. The first callback never changes BaseInfo.code, so both requests carry the
     * same code.
     */
    public void playerPause(int curPos, Context context) {
        //存偏移时间
        DaoMar.getInstance(context).insertSeek(BaseInfo.userid + BaseInfo.videoid, curPos);
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", BaseInfo.code);
        params.put("time", String.valueOf(curPos));
        HttpUtils.getInstance().pose(BaseInfo.saveTimePosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {

            }
        });
        //结束统计
        params = new HashMap<String, String>();
        // The end request gets a fresh map, so it carries code and sign but not time.
        params.put("code", BaseInfo.code);
        params.put("sign", HttpUtils.signature(BaseInfo.code));
        HttpUtils.getInstance().pose(BaseInfo.endHttpPosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                Gson gson = new Gson();
                Map<String, Object> result = gson.fromJson((String) obj, HashMap.class);
                if ("0000".equals(((Map<String, String>)result.get("ret")).get("retCode"))) {
                    BaseInfo.code = (String)result.get("code");
                }
            }
        });

    }

    /**
     * Deletes every saved row for the key, so DaoMar.getSeek then returns 0 for this user and
     * video; it then ends the server session.
     */
    public void playerComplete(int curPos, Context context) {
        //删除偏移时间
        DaoMar.getInstance(context).delSeek(BaseInfo.userid + BaseInfo.videoid);

        Map<String, String> params = new HashMap<String, String>();
        params.put("code", BaseInfo.code);
        params.put("sign", HttpUtils.signature(BaseInfo.code));
        HttpUtils.getInstance().pose(BaseInfo.endHttpPosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                Gson gson = new Gson();
                Map<String, Object> result = gson.fromJson((String) obj, HashMap.class);
                if ("0000".equals(((Map<String, String>)result.get("ret")).get("retCode"))) {
                    BaseInfo.code = (String)result.get("code");
                }
            }
        });
    }

    /**
     * Starts a new server session. callBack runs only when retCode is "0000", and it receives the
     * parsed map after BaseInfo.code and remainingTime have been updated.
     */
    public void playerReplay(final BaseCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", BaseInfo.code);
        params.put("sign", HttpUtils.signature(BaseInfo.code));
        HttpUtils.getInstance().pose(BaseInfo.startHttpPosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                Gson gson = new Gson();
                Map<String, Object> result = gson.fromJson((String) obj, HashMap.class);
                if ("0000".equals(((Map<String, String>)result.get("ret")).get("retCode"))) {
                    BaseInfo.code = (String)result.get("code");
                    String v = (String)result.get("value");
                    int totalTime = BusinessUtil.this.getTotalTime(v);
                    // A positive total such as 300 sends KEY_LACKOFTIME and leaves remainingTime
                    // at 300; a total of 0 sends no message and is stored as Integer.MAX_VALUE.
                    if(totalTime > 0) {
                        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_LACKOFTIME);
                    }
                    if(totalTime == 0) {
                        totalTime = Integer.MAX_VALUE;
                    }
                    BaseInfo.remainingTime = totalTime;
                    callBack.Exec(result);
                }
            }
        });
    }

    /**
     * Ends the current server session. callBack receives the raw reply string, and only when
     * retCode is "0000".
     */
    public void chanageResolution(final BaseCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", BaseInfo.code);
        params.put("sign", HttpUtils.signature(BaseInfo.code));
        HttpUtils.getInstance().pose(BaseInfo.endHttpPosUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                Gson gson = new Gson();
                Map<String, Object> result = gson.fromJson((String) obj, HashMap.class);
                if ("0000".equals(((Map<String, String>)result.get("ret")).get("retCode"))) {
                    BaseInfo.code = (String)result.get("code");
                    callBack.Exec(obj);
                }
            }
        });
    }

    /**
     * Passes the raw reply string on unparsed.
     */
    public void getDanmakFlameContent(String assId, final BaseCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("assId", assId);
        HttpUtils.getInstance().pose(BaseInfo.barragesUrl, params, new BaseCallBack() {
            @Override
            public void Exec(Object obj) {
                callBack.Exec(obj);
            }
        });
    }

    public void saveDanmakFlameContent(String assId, String content, int time) {
        Map<String, String> params = new HashMap<String, String>();
        // assNo is always "0"; time is sent as a decimal string, and no callback is given.
        params.put("assNo", "0");
        params.put("assId", assId);
        params.put("time", String.valueOf(time));
        params.put("des", content);
        HttpUtils.getInstance().pose(BaseInfo.saveBarrage, params, null);
    }

    public void shareToQQ(String title, String targetUrl, String content, String imageUrl, Activity _this, IUiListener qqShareListener) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", content);
        params.putString("imageUrl", imageUrl);
        // Without a Tencent instance the share is skipped and the listener is never called.
        if (BaseInfo.mTencent != null) {
            BaseInfo.mTencent.shareToQQ(_this, params, qqShareListener);
        }
    }
    public void shareToQzone(String title, String targetUrl, String content, ArrayList<String> imgUrlList, Activity _this, IUiListener qzoneShareListener) {
        Bundle params = new Bundle();
        // 1: image-and-text share
        params.putInt("req_type", 1);
        params.putString("title", title);//必填
        params.putString("summary", content);//选填
        params.putString("targetUrl", targetUrl);//必填
        // The image list is sent under the same imageUrl key that shareToQQ uses for a single URL.
        params.putStringArrayList("imageUrl", imgUrlList);
        if (BaseInfo.mTencent != null) {
            BaseInfo.mTencent.shareToQzone(_this, params, qzoneShareListener);
        }
    }
}

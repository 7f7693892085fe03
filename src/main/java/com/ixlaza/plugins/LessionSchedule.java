/*
 * Posts a lesson id, as form field id, to a URL once a second. startTime replaces any running task
 * with a new CustonTimerTask on the shared Timer, and stopTime cancels the whole Timer. Each tick
 * sends an asynchronous OkHttp request; the reply is closed without being read.
 */
package com.ixlaza.plugins;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LessionSchedule {
    private Timer timer = new Timer();
    private TimerTask curTimerTask = null;
    private static LessionSchedule _instance = null;
    private OkHttpClient client = new OkHttpClient();
    public static final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
    public static final int HTTP_CODE_SUCCESS = 200;
    public static LessionSchedule getInstance() {
        if(_instance == null) {
            _instance  = new LessionSchedule();
        }
        return _instance;
    }
    public void startTime(String url, String lessionID) {
        // Cancelling and purging the old task keeps at most one task posting; purge removes
        // cancelled tasks from the timer's queue.
        if(curTimerTask != null) {
            curTimerTask.cancel();
            timer.purge();
        }
        curTimerTask = new CustonTimerTask(url, lessionID);
        // The first run comes after 1000 ms, then each later run 1000 ms after the previous run
        // started.
        timer.schedule(curTimerTask, 1000, 1000);
    }
    public void stopTime() {
        timer.cancel();
        // a cancelled Timer cannot schedule again, so keep a fresh one for the next start
        timer = new Timer();
        curTimerTask = null;
    }
    class CustonTimerTask extends TimerTask {
        private String url, lessionID;
        public CustonTimerTask(String url, String lessionID) {
            this.url = url;
            this.lessionID = lessionID;
        }
        @Override
        public void run() {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id",lessionID);
            RequestBody formBody = builder.build();
            Request request = new Request.Builder().post(formBody).url(url).build();
            Call call = client.newCall(request);
            // enqueue returns at once, so the network call does not hold the timer thread; replies
            // arrive on OkHttp's own threads.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("Fail");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.code() == HTTP_CODE_SUCCESS) {
                        //success
                    }
                    // Closing the response releases its connection; the body is never read.
                    response.close();
                }
            });
        }
    }

}

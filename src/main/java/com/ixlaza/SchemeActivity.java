/*
 * Shows a short splash screen for links opened by URI, then hands the link to the zjonline
 * MainActivity and closes itself.
 */
package com.ixlaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.quadaren.zjonline.R;

public class SchemeActivity extends Activity {

    /**
     * Delay in milliseconds before the forward runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);

        Handler handler = new Handler();
        // Waits SPLASH_DISPLAY_LENGTH ms (500) and then forwards the launch URI unchanged to the
        // zjonline MainActivity, which parses type and id itself.
        handler.postDelayed(new Runnable() { /** 延迟后执行 */
            public void run() {
                Intent mainIntent = new Intent(SchemeActivity.this, cn.com.quadaren.zjonline.MainActivity.class);
                // Together with overridePendingTransition(0, 0) in onPause, this keeps the switch
                // to the main screen free of animation.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                Intent intent = getIntent();
                Uri uri = intent.getData();
                String type = uri.getQueryParameter("type");
                String id= uri.getQueryParameter("id");
                // The whole URI is copied, so MainActivity reads the same type and id query
                // parameters.
                mainIntent.setData(uri);
                startActivity(mainIntent); /** 启动主程序 */
                // Finishing keeps the splash off the back stack once MainActivity starts.
                finish(); /** 结束启动动画界面 */
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { /** 禁用返回键 */
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            // Consuming the back key keeps the splash up until the delayed forward fires.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // 禁止Activity跳转动画
        overridePendingTransition(0, 0);
        super.onPause();
    }
}

package cn.com.quadaren.zjonline.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.com.quadaren.zjonline.R;

import com.ixlaza.plugins.BaseInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns its results here. A granted login leaves its code in BaseInfo.wxinfo and sets
 * BaseInfo.wxOpate, so MainActivity.onResume hands it to the page.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            BaseInfo.wxinfo = ((SendAuth.Resp) resp).code;
            BaseInfo.wxOpate = true;
        }
    }
}

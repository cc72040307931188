/*
 * Handles WeChat SDK callbacks for a share. onCreate creates the API object and passes it the
 * launching intent, which the SDK dispatches to onReq or onResp. onResp turns the result code into
 * a localized message, shows it as a short toast and finishes. onResume also finishes, so the
 * activity closes on its first resume whether or not a callback arrived.
 */
package com.ellatro.esign.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ellatro.esign.R;
import com.ellatro.esign.util.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("data", "wx huidiao");
		String result="";
		 
		// Any code other than success, cancel or denied shows the generic failure text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = getString(R.string.share_weixin_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = getString(R.string.share_weixin_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = getString(R.string.share_weixin_shouquan);
			break;
		default:
			result = getString(R.string.share_weixin_failed);
			break;
		}
		
		ToastUtils.showShort(this, result);
		finish();
	}
}

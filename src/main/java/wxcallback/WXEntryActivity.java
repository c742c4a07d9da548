/*
 * Receives WeChat SDK callbacks for share and login results. onCreate builds the IWXAPI from the
 * application's app id and passes it the launching intent, and the SDK then calls onResp. onResp
 * posts share success or failure on EventBus, or runs the login worker on the apiService executor.
 * closeActivity finishes the screen and resets the shared wxEntryType to 0, so that value must be
 * read before closing.
 */
package wxcallback;

import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseActivity;
import com.bravano.vvportal.share.EventShareFail;
import com.bravano.vvportal.share.EventShareSuccess;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends VVPBaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private String appId, appSecret;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        appId = VVPApplication.instance.getWXAppId();
        appSecret = VVPApplication.instance.getWXAppSecret();
        api = WXAPIFactory.createWXAPI(this, appId);
        try {
            boolean handleSuccess = api.handleIntent(getIntent(), this);
            // When the SDK does not accept the intent, onResp is not called, so the activity
            // closes itself here.
            if (!handleSuccess) {
                closeActivity();
            }
        } catch (Exception e) {
            // Any exception while handling is reported through both login-failure calls.
            e.printStackTrace();
            ThirdPartyLoginWorker.thirdLoginFailBroadcast();
            ThirdPartyLoginWorker.sendWXAuthFail();
        }
    }

    private void closeActivity() {
        finish();
        VVPApplication.instance.wxEntryType = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        closeActivity();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        if (type == 2) { // 分享相关
            if (baseResp.errCode == 0) { // 成功
                EventBus.getDefault().post(new EventShareSuccess());
            } else { // 失败
                EventBus.getDefault().post(new EventShareFail());
            }
        } else if (type == 1) { // 登录相关
            if (baseResp.errCode == 0) { // 成功
                // The entry type is copied before the lambda because closeActivity below resets
                // wxEntryType to 0, likely before the background task reads it.
                final int entryType = VVPApplication.instance.wxEntryType;
                VVPApplication.instance.apiService.execute(() -> ThirdPartyLoginWorker.wxAuthSuccess((SendAuth.Resp) baseResp, appId, appSecret, entryType));
            } else { // 失败
                ThirdPartyLoginWorker.thirdLoginFailBroadcast();
                ThirdPartyLoginWorker.sendWXAuthFail();
            }
        }
        // Every response, including types other than 1 or 2, ends by closing the activity.
        closeActivity();
        VVPApplication.instance.toOtherAct = true;
    }
}

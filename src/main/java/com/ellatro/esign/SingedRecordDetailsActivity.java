/*
 * Shows one attendee's details taken from intent extras and, in editable mode, posts the edited
 * fields to the server. init looks up the views and then calls getSingerDetails. That method fills
 * the fields and, for any isUpdate value other than 3, makes the edit texts unfocusable, hides the
 * save button and shows the is-signed row. Tapping save calls updateUserInfo, whose response
 * handler stores the server's result code in onSuccess and acts on it in onFinish. On result 1 it
 * broadcasts UserManageActivity.UPDATE_USERLIST and closes; otherwise it shows a failure toast.
 */
package com.ellatro.esign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.esign.http.AsyncHttpResponseHandler;
import com.ellatro.esign.http.EsignApplication;
import com.ellatro.esign.http.RequestParams;
import com.ellatro.esign.util.GlobalVariable;
import com.ellatro.esign.util.ToastUtils;
import com.ellatro.esign.util.Utils;

import org.json.JSONObject;


public class SingedRecordDetailsActivity extends Activity implements
        View.OnClickListener {
    private Button mBtnBack, mBtnToolBox;
    private Button mBtnTitle;
    private RelativeLayout mRelativeIsSign;
    private EditText mTextName, mTextCompany, mTextPosition, mTextMobileNum,
            mTextEmail;
    private TextView mTextUmtype, mTextTwocode, mTextIscheckin, mTextRegistBy;
    /**
     * Holds the isUpdate extra. It is -1 when the extra is absent, which getSingerDetails treats
     * the same as every value other than 3.
     */
    private int update = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record_details);
        init();
    }

    public void init() {
        EsignApplication.getInstance().addActivity(this);
        mBtnBack = (Button) findViewById(R.id.btn_topbar_title_back);
        mBtnBack.setOnClickListener(this);
        mBtnToolBox = (Button) findViewById(R.id.btn_topbar_toolbox);
        // Restyles the shared top-bar toolbox button as a plain white text Save button by clearing
        // its background.
        mBtnToolBox.setTextColor(Color.WHITE);
        mBtnToolBox.setTextSize(16);
        mBtnToolBox.setVisibility(View.VISIBLE);
        mBtnToolBox.setText(getString(R.string.btn_save));
        mBtnToolBox.setBackgroundResource(0);
        mBtnToolBox.setOnClickListener(this);
        mRelativeIsSign = (RelativeLayout) findViewById(R.id.relative_issign);
        mBtnTitle = (Button) findViewById(R.id.btn_topbar_title);
        mTextName = (EditText) findViewById(R.id.text_signed_info_name);
        mTextCompany = (EditText) findViewById(R.id.text_signed_info_company);
        mTextPosition = (EditText) findViewById(R.id.text_signed_info_position);
        mTextMobileNum = (EditText) findViewById(R.id.text_signed_info_phone);
        mTextEmail = (EditText) findViewById(R.id.text_signed_info_email);
        mTextUmtype = (TextView) findViewById(R.id.text_signed_info_umtype);
        mTextTwocode = (TextView) findViewById(R.id.text_signed_info_twocode);
        mTextIscheckin = (TextView) findViewById(R.id.text_signed_info_ischeckin);
        mTextRegistBy = (TextView) findViewById(R.id.text_signed_info_registby);
        // Runs last because it writes into the views looked up above.
        getSingerDetails();
    }

    public void getSingerDetails() {
        try {
            Intent it = getIntent();
            mBtnTitle.setText(it.getStringExtra("sign_name"));
            mTextName.setText(it.getStringExtra("sign_name"));
            mTextCompany.setText(it.getStringExtra("sign_company"));
            mTextPosition.setText(it.getStringExtra("sign_position"));
            mTextMobileNum.setText(it.getStringExtra("sign_mobilenum"));
            mTextEmail.setText(it.getStringExtra("sign_email"));
            // A sign_by value equal to the text "null" is skipped, so the registered-by view keeps
            // its layout text. A missing extra is a real null, passes this check and is set.
            if (!"null".equals(it.getStringExtra("sign_by"))) {
                mTextRegistBy.setText(it.getStringExtra("sign_by"));
            }
            // SingedRecordActivity puts no isUpdate extra, so when opened from there update stays
            // -1 and the screen is read-only.
            update = it.getIntExtra("isUpdate", -1);
            // only the editable mode (3) keeps the fields and the save button
            if (update != 3) {
                mTextName.setFocusable(false);
                mTextCompany.setFocusable(false);
                mTextPosition.setFocusable(false);
                mTextMobileNum.setFocusable(false);
                mTextEmail.setFocusable(false);
                mBtnToolBox.setVisibility(View.GONE);
                mRelativeIsSign.setVisibility(View.VISIBLE);
            }
            // Only the string "1" selects the VIP label; any other value, including a missing
            // extra, shows the normal label.
            if ("1".equals(it.getStringExtra("sign_umtype"))) {
                mTextUmtype
                        .setText(getString(R.string.sign_info_umtype_vip));
            } else {
                mTextUmtype
                        .setText(getString(R.string.sign_info_umtype_normal));
            }
            mTextTwocode.setText(it.getStringExtra("sign_twocode"));
            Log.i("data", "0-----" + it.getStringExtra("sign_isCheckin"));
            // The check-in flag works the same way: only "1" shows yes, and anything else,
            // including a missing extra, shows no.
            if ("1".equals(it.getStringExtra("sign_isCheckin"))) {
                mTextIscheckin
                        .setText(getString(R.string.sign_userlist_yes));
            } else {
                mTextIscheckin
                        .setText(getString(R.string.sign_userlist_no));
            }
        } catch (Exception e) {
        }
    }
    /**
     * Builds the request from the trimmed field texts plus the userid and isIn extras and
     * GlobalVariable.meetid. It then posts the request asynchronously, so the outcome is handled
     * only in the callbacks below.
     */
    public void updateUserInfo() {
        String reqURL = "https://api.signin.example/ecapi/api/manager/createUser";
        RequestParams params = new RequestParams();
        // userid and isIn come from this activity's own intent, so the caller must supply them for
        // the save to target a user.
        params.put("userid", getIntent().getStringExtra("userid"));
        params.put("eventId", GlobalVariable.meetid);
        params.put("realname", mTextName.getText().toString().trim());
        params.put("email", mTextEmail.getText().toString().trim());
        params.put("mobilenum", mTextMobileNum.getText().toString().trim());
        params.put("companyname", mTextCompany.getText().toString().trim());
        params.put("position", mTextPosition.getText().toString().trim());
        params.put("isIn", getIntent().getStringExtra("isIn"));
        Log.i("data", "isIn:" + getIntent().getStringExtra("isIn"));
        EsignApplication.client.post(reqURL, params,
                new AsyncHttpResponseHandler() {
                    // Stays -1 unless onSuccess parses a result, so a failed request or an
                    // unparsable body reaches onFinish as a failure.
                    private int resultCode = -1;

                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.showProgress(SingedRecordDetailsActivity.this);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A body with no integer result field throws here, and resultCode
                            // stays at -1.
                            resultCode = jsonObject.getInt("result");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Only dismisses the progress dialog; when onFinish follows, resultCode is
                        // still -1 and it shows the failure tip.
                        Utils.dismissProgress();
                    }

                    @Override
                    public void onFinish() {
                        Utils.dismissProgress();
                        // 1 is the only success value. Any other number, or -1 left by a failed
                        // parse or request, shows the second tip and keeps the screen open for
                        // another try.
                        if (resultCode == 1) {
                            ToastUtils
                                    .showShort(
                                            SingedRecordDetailsActivity.this,
                                            SingedRecordDetailsActivity.this.getString(R.string.text_user_update_tips1));
                            // Announces the change with the attendee lists' update action before
                            // closing.
                            Intent it = new Intent(UserManageActivity.UPDATE_USERLIST);
                            SingedRecordDetailsActivity.this.sendBroadcast(it);
                            // Closes only after the broadcast is sent, so listening screens hear
                            // about the change even though this one is gone.
                            SingedRecordDetailsActivity.this.finish();
                        } else {
                            ToastUtils
                                    .showShort(
                                            SingedRecordDetailsActivity.this,
                                            SingedRecordDetailsActivity.this.getString(R.string.text_user_update_tips2));
                        }
                        super.onFinish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_toolbox:
                try {
                    // Exceptions thrown while building or posting the request are dropped, so a
                    // failure at this point shows nothing to the user.
                    updateUserInfo();
                } catch (Exception e) {

                }
                break;
            case R.id.btn_topbar_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}

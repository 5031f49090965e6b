/*
 * Screen that completes a password reset. It takes a mobile number and verification code from the
 * launching intent and checks the two new-password fields on the device. It then posts the mobile
 * number, code and password to the server in a progress task. The task's doTask returns a code
 * that onPostExecute turns into navigation or an alert: 1 for success, 2 when the server refuses
 * with a message, and 3 for an empty reply or any other status. The back key and the title bar's
 * left button both lead to ForgetPasswordActivity.
 */
package com.tornelio.dalingjie.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener   {

    private TitleBarView mTitleBarView;
    private Button confirmBtn;

    /**
     * Both values come from the launching intent's extras and are sent unchanged with the reset
     * request.
     */
    private String mobileStr;
    private String vCodeStr;

    private EditText mPasswordEt;
    private EditText mConfirmPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_pwd);

        // The launching intent must carry extras with "mobile" and "vcode". With no extras,
        // getExtras() returns null and the next line throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        mobileStr = bundle.getString("mobile");
        vCodeStr = bundle.getString("vcode");

        // findViews must run first, because setViews and setListeners use the views it looks up.
        findViews();
        setViews();
        setListeners();
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        mPasswordEt = (EditText) findViewById(R.id.et_new_password);
        mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_new_password);
    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE, View.GONE,View.GONE,View.GONE);
        mTitleBarView.setTitleText("忘记密码");
    }

    @Override
    protected void setListeners() {
        confirmBtn.setOnClickListener(this);
        // The left title button shares onClick with the confirm button, and onClick tells them
        // apart by view id.
        mTitleBarView.getTitleLeft().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The checks run in order and stop at the first failure, so a blank new password
                // is reported even when the confirmation is also blank.
                if(StringUtil.isBlank(mPasswordEt.getText().toString())){
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(StringUtil.isBlank(mConfirmPasswordEt.getText().toString())){
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fields are compared with String.equals, so case and spaces must match
                // exactly.
                if(!mPasswordEt.getText().toString().equals(mConfirmPasswordEt.getText().toString())){
                    Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // doTask reads the password from the field again rather than receiving it here.
                new resetPasswordAsyncTask(this).execute();
                break;
            case R.id.title_btn_left:
                // This branch does not call finish(), unlike the back-key handler.
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) and replaced by opening ForgetPasswordActivity
        // and finishing this screen. Other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs the reset request. message is filled in doTask when the server refuses, and
     * onPostExecute reads it for the alert.
     */
    private class resetPasswordAsyncTask extends ProgressAsyncTask {

        String message = null;

        public resetPasswordAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected int doTask() {

            super.setProgressDlgMessage("重置密码...");

            String serverurl = "https://api.service.example/Service//Register/forgetPassword";
            RequestParams params = new RequestParams();
            params.put("mobile", mobileStr);
            params.put("code", vCodeStr);
            params.put("password", mPasswordEt.getText().toString());

            // 发送请求获取返回值
            String data = NetworkUtil.postHttpContentStr(serverurl, params.toByte());

            // A non-blank reply with status "1" gives 1, and status "0" gives 2 with the server's
            // message kept. Any other status, or a blank reply, gives 3. Because of the appended
            // "", a missing status becomes the text "null" and so lands in the 3 branch.
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);
                String status = mapData.get("status") + "";
                if (status != null && status.equals("1")) {
                    return 1;
                } else if (status != null && status.equals("0")) {
                    // Appending "" turns a missing message into the text "null" instead of a null
                    // reference.
                    message = mapData.get("message") +"";
                    return 2;
                } else {
                    return 3;
                }
            } else {
                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result.intValue() == 1) {
                // On success the stored "card_password" preference is emptied before the user is
                // sent to LoginActivity and this screen is finished.
                PreferenceUtil.putString(activity, "card_password", "");
                Toast.makeText(ResetPasswordActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                finish();
            }  else if (result.intValue() == 2) {
                // Code 2 shows the server's own message. The button only closes the dialog,
                // leaving the user on this screen to try again.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }  else if (result.intValue() == 3) {
                // Code 3 shows a fixed network-error text, whether the reply was blank or carried
                // an unknown status.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错，请重新登录系统！");
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
            super.onPostExecute(result);
        }

    }
}

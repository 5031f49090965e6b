/*
 * Runs the first step of password recovery: the user enters a mobile number, asks for an SMS code
 * and types the code. The send button starts SmsCodeAsyncTask, which posts the number to the
 * server and, on success, starts a countdown. mHandler messages drive that countdown through the
 * shared countdown field and keep the button disabled until it runs out. The next-step button
 * checks that both fields are filled and passes the number and code on to ResetPasswordActivity.
 * The title bar's left button and the back key both return to LoginActivity and close this screen.
 */
package com.tornelio.dalingjie.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.Map;

/*
 * 忘记密码,根据手机号发送验证码
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TitleBarView mTitleBarView;
    private Button mSendCodeBtn,mSextStepBtn;
    private EditText mPhoneEt,mVerifyCodeEt;//mPhoneEt 新手机号码
    
    /**
     * Seconds left before the send button is enabled again; reset to 60 on each successful send
     * and lowered by one on each handler tick.
     */
    private int countdown = 60;// 倒计时发送短信
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_pwd);
        findViews();
        setViews();
        setListeners();
    }
    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mSendCodeBtn = (Button)findViewById(R.id.btn_send_vcode);
        mSextStepBtn = (Button)findViewById(R.id.btn_next_step);
        mPhoneEt = (EditText)findViewById(R.id.et_new_account);
        mVerifyCodeEt = (EditText)findViewById(R.id.et_vcode);
    }
    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,View.GONE, View.GONE,View.GONE);
        mTitleBarView.setTitleText("忘记密码");
    }
    @Override
    protected void setListeners() {
        mSendCodeBtn.setOnClickListener(this);
        mSextStepBtn.setOnClickListener(this);
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgetPasswordActivity.this,LoginActivity.class));
                finish();
            }
        });
    }
    /**
     * Chooses by the clicked view's id; only the send-code and next-step buttons are registered
     * with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.btn_send_vcode:// 发送验证码
            // Only blankness is checked, so any non-blank text is sent as the mobile number.
            String mobileStr = mPhoneEt.getText().toString();
            if(StringUtil.isBlank(mobileStr)){
                Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            new SmsCodeAsyncTask(ForgetPasswordActivity.this,mobileStr).execute();
            break;
        case R.id.btn_next_step:
            if(StringUtil.isBlank(mPhoneEt.getText().toString())){
                Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if(StringUtil.isBlank(mVerifyCodeEt.getText().toString())){
                Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The code is not checked on this screen; it goes on with the number under the keys
            // 'mobile' and 'vcode', and this activity finishes so it leaves the back stack.
            Intent resetPasswordIntent = new Intent(ForgetPasswordActivity.this,ResetPasswordActivity.class);
            Bundle bun = new Bundle();
            bun.putString("mobile", mPhoneEt.getText().toString());
            bun.putString("vcode", mVerifyCodeEt.getText().toString());
            resetPasswordIntent.putExtras(bun);
            startActivity(resetPasswordIntent);
            finish();
            break;
            default:
                break;
        }
    }
    /***
     * 获取验证码异步各任务
     * */
    private class SmsCodeAsyncTask extends ProgressAsyncTask{
        String mobileStr = null;
        public SmsCodeAsyncTask(Activity pActivity,String mobileStrs) {
            super(pActivity);
            mobileStr = mobileStrs;
        }
        @Override
        protected int doTask(){
            // Result codes: 1 when the server status is "1", 2 when it is "0", and the default 3
            // for an empty response or any other status; onPostExecute gives feedback only for 1
            // and 2.
            int result = 3;
            super.setProgressDlgMessage("获取注册码...");
            String serverurl = "http://api.example/Service/SendMessage/sendAuthcode";
            RequestParams paramsLogin = new RequestParams();
            paramsLogin.put("mobile", mobileStr);
            String data = NetworkUtil.postHttpContentStr(serverurl, paramsLogin.toByte());
            if(StringUtil.isNotBlank(data)){
                Map map = JsonUtil.jsonStrToMap(data);
                String status = map.get("status")+"";
                if(status != null && status.equals("1")){
                    result = 1;
                }else if(status != null && status.equals("0")){
                    result = 2;
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // On success the countdown restarts from 60 and the first tick is posted after 100 ms;
            // the button stays enabled until that first tick disables it.
            if(result == 1){
                countdown = 60;
                Message msg = mHandler.obtainMessage(1);
                mHandler.sendMessageDelayed(msg, 100);
                Toast.makeText(ForgetPasswordActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
            }else if(result == 2){
                Toast.makeText(ForgetPasswordActivity.this, "获取失败，请重新获取", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    /***
     * 倒计时
     * */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each delivered message counts as one tick whatever its what value. Starting from 60,
            // the first tick shows 59秒, so the ticks show 59 down to 1, one second apart. The 60th
            // tick, about 59 seconds after the first, reaches 0 and restores the button.
            countdown--;
            if(countdown <= 0){
                // At zero the original background and the resend label come back and no further
                // message is posted, which ends the loop.
                mSendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_sms_vcode));
                mSendCodeBtn.setText("重新获取");
                mSendCodeBtn.setEnabled(true);
            }else{
                mSendCodeBtn.setText(countdown+"秒");
                mSendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.reset_send_sms_vcode));// 重新设置 背景图片
                mSendCodeBtn.setEnabled(false);
                // Each tick schedules the next one a second later, so the countdown goes on only
                // while the value is above zero.
                Message mSmsMsg = mHandler.obtainMessage(1);
                mHandler.sendMessageDelayed(mSmsMsg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by an explicit return to LoginActivity, the same as the
        // title bar's left button; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent loginIntent = new Intent(ForgetPasswordActivity.this,LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Changes the account password. The confirm button checks the three input fields locally, then
 * resetPasswordAsyncTask posts the old and new password for the current card. On success the new
 * password is stored in preferences and the screen closes. Server refusals and network failures
 * show an alert and leave the entered text in place.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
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

public class SetNewPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TitleBarView mTitleBarView;
	private Button confirmChangeBtn;
	private EditText mOldPassword;
	private EditText mNewPasswordEt;
	private EditText mNewConfirmPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_new_password);
		findViews();
		setViews();
		setListeners();

	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		confirmChangeBtn = (Button) findViewById(R.id.btn_confirm_change);
		mOldPassword = (EditText) findViewById(R.id.edt_old_pwd);
		mNewPasswordEt = (EditText) findViewById(R.id.edt_new_pwd);
		mNewConfirmPasswordEt = (EditText) findViewById(R.id.edt_new_confirm_pwd);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("密码设置");

	}

	@Override
	protected void setListeners() {
		confirmChangeBtn.setOnClickListener(this);
		mTitleBarView.getTitleLeft().setOnClickListener(this);
	}

	/**
	 * Handles both the title bar back button and the confirm button, choosing by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.btn_confirm_change:

			// Checks run in order and stop at the first failure, so only one toast appears: old
			// password, new password, confirmation, then whether the new password and its
			// confirmation match exactly. The task starts only when all of them pass.
			if (StringUtil.isBlank(mOldPassword.getText().toString())) {
				Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
			} else
			if (StringUtil.isBlank(mNewPasswordEt.getText().toString())) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else
			if (StringUtil.isBlank(mNewConfirmPasswordEt.getText().toString())) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			} else 
			if (!mNewPasswordEt.getText().toString().equals(mNewConfirmPasswordEt.getText().toString())) {
				Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
			} else
			{
				new resetPasswordAsyncTask(this).execute();
			}

			break;
		default:
			break;
		}
	}
	
	private class resetPasswordAsyncTask extends ProgressAsyncTask
	{
		String message = null;
		
		public resetPasswordAsyncTask(Activity activity) 
		{
			super(activity);
		}

		@Override
		protected int doTask() 
		{
			super.setProgressDlgMessage("重置密码...");
			String serverurl	=	"https://cards.example/Service//Card/alterPassword";
			RequestParams	params	=	new	RequestParams();
			// When isDebug is true, a fixed card id is sent instead of the logged-in card's id.
			if(isDebug)
				params.put("card_id", "10010");
			else
				params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("jpassword", mOldPassword.getText().toString());
			params.put("xpassword", mNewPasswordEt.getText().toString());
			
			String data	=	NetworkUtil.postHttpContentStr(serverurl, params.toByte());
			if(StringUtil.isNotBlank(data))
			{
				Map mapData	=	JsonUtil.jsonStrToMap(data);
	    		String status			=			mapData.get("status") + "";
	    		if(status!=null && status.equals("1"))
	        	{
					return	1;
	           	}
	    		else if(status!=null && status.equals("0"))
	     		{
	    			message = (String) mapData.get("message");
	    			return	2;
	           	}
			}
			return	3;
		}
	    protected void onPostExecute(Integer result) 
	    {
	    	// The new password is read back from the field here, after the request, so the field
	    	// must still hold what was sent; it is stored only on success.
	    	if (result == 1)
	    	{
	    		PreferenceUtil.putString(activity, "card_password", mNewPasswordEt.getText().toString());
	    		Toast.makeText(SetNewPasswordActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	    	else if (result == 2)
	    	{
				// The alerts for codes 2 and 3 differ only in their message; their button just
				// dismisses the dialog.
				AlertDialog.Builder builder	=	new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

	    	}
	    	else if (result == 3)
	    	{
				AlertDialog.Builder builder	=	new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	    	}
	    	super.onPostExecute(result);
	    }

	}

}

/*
 * Decides which screen follows the splash and opens it after one second. A first-launch flag that
 * is unset sends the user to the guide screen. Otherwise a stored card id chooses between the main
 * screen and login. Before the main screen opens, the local database is created and sync data
 * downloaded if the database file is missing. A Timer fires the chosen Intent once; pressing back
 * or destroying the activity cancels it, so no screen opens after the user has left.
 */
package com.tornelio.dalingjie.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.MainActivity;
import com.tornelio.dalingjie.activity.login.LoginActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.download.DownLoadHronization;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseFragmentActivity{
	
	/**
	 * Kept as fields so onKeyDown and onDestroy can cancel the pending navigation.
	 */
	private Timer timer;
	private TimerTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		Intent intent = null;
		//是否第一次使用
        boolean isFristLaunch = PreferenceUtil.getBoolean(this, "frist_launch", false);
        // The flag defaults to false, so a device that never stored it is treated as a first
        // launch.
        if (!isFristLaunch) {
        	//第一次启动转到引导页面
         	 intent = new Intent(SplashActivity.this,
         			GuideActivity.class);
        }else {
        	//判断是否登录
        	String strCardId = PreferenceUtil.getString(this, "card_id");
        	if (StringUtil.isNotBlank(strCardId)) {
        		//转到主页
        		File file = new File("/data/data/com.tornelio.dalingjie/databases/" + MSYApplication.getInstance().getDBName());
        		// Tables are created and sync data downloaded only when the database file is
        		// absent; an existing file skips both steps.
        		if (!file.exists()) {
            		//创建数据库
        			MSYApplication.getInstance().CreateTable();
            		//下载同步数据
        			DownLoadHronization.downLoadHronizationData(this);
        		}
        		intent = new Intent(SplashActivity.this,
           			MainActivity.class);
			}else {
				//转到登陆页面
				intent = new Intent(SplashActivity.this,
        			LoginActivity.class);
			}
		}
        timer = new Timer();
        // intent is assigned in several branches, so it is not effectively final, and the
        // anonymous TimerTask needs this final copy.
        final Intent targetIntent = intent;
        task = new TimerTask() {
			
			@Override
			public void run() {
				startActivity(targetIntent);
				finish();
			}
		};
        timer.schedule(task, 1000);
        
	}
	
	@Override
	protected void setListeners() {
		
	}
	
	@Override
	protected void findViews() {
		
		
	}
	
	@Override
	protected void setViews() {
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			// Cancelling and nulling both the timer and the task stops the one-second task from
			// starting the next screen after back has already finished this one.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(task != null){
				task.cancel();
				task = null;
			}
			//返回键 退出
			finish();
			handled = true;
		} 
		else {
			handled = super.onKeyDown(keyCode,event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束计时器线程
		if (timer != null) {
			timer.cancel();
		}
	}
}

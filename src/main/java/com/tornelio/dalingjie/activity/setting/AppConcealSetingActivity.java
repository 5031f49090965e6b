/*
 * Lets the user choose who may see their phone number and their SNS content (public, private or
 * partly visible) and whether their card can be found by search. Each resume rebuilds the check
 * marks and the search switch from the card JSON cached under "my_card_info". Choosing public or
 * private updates the marks and the matching field, then submitInvisibleDataAsyncTask posts all
 * three settings together and, on success, writes them back into that cached JSON. Choosing partly
 * visible instead hands the current values and card map to SelectMemberActivity.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tornelio.dalingjie.widget.switchbtn.SwitchButton;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私设置的界面
 */

public class AppConcealSetingActivity extends BaseFragmentActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	// 控件信息
	private TitleBarView mTitleBarView;
	//设置手机号码可见性的按钮
    private  RelativeLayout rl_public_card;
    private  RelativeLayout rl_private_card;
    private  RelativeLayout rl_part_card;   
    private  ImageView img_checked_open;
    private  ImageView img_checked_private;
    private  ImageView img_checked_part;
    //设置SNS可见性的按钮
    private  RelativeLayout rl_public_sns;
    private  RelativeLayout rl_private_sns;
    private  RelativeLayout rl_sns_part;   
    private  ImageView img_sns_open;
    private  ImageView img_sns_private;
    private  ImageView img_sns_part;
    /**
     * Search switch; its starting state comes from the "is_sreach_open" preference, and setViews
     * then replaces it with the card's whether_search value.
     */
    private SwitchButton sreachSbtn;
	//设置可见性的变量 1 公开 2私密 3部分可见
    private  String privacyMobile;
    private  String privacySocial;
    /**
     * "1" allows search, any other value does not; starts as "0", so a submission made before
     * cached info is read reports search as off.
     */
    private  String whetherSearch="0";
    /**
     * Parsed cached card; stays null when nothing is stored, in which case a successful submission
     * changes nothing locally.
     */
    private HashMap<String, String> cardHashMap;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置为没有标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 设置显示视图
		 */
		setContentView(R.layout.activity_setting_set_conceal);
		// setViews is not called here because onResume, which calls it, always follows onCreate.
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		   mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		   //设置手机号码可见性的按钮
		   rl_public_card = (RelativeLayout)findViewById(R.id.rl_public_card);
		   rl_private_card = (RelativeLayout)findViewById(R.id.rl_private_card);
		   rl_part_card  = (RelativeLayout)findViewById(R.id.rl_part_card);
          
		   img_checked_open =(ImageView) findViewById(R.id.img_checked_open);
		   img_checked_private =(ImageView) findViewById(R.id.img_checked_private);
		   img_checked_part =(ImageView) findViewById(R.id.img_checked_part);
		   //设置SNS可见性的按钮
		   rl_public_sns = (RelativeLayout)findViewById(R.id.rl_public_sns);
		   rl_private_sns =(RelativeLayout)findViewById(R.id.rl_private_sns);
		   rl_sns_part =(RelativeLayout)findViewById(R.id.rl_sns_part);
        
		   img_sns_open =(ImageView) findViewById(R.id.img_sns_open);
		   img_sns_private =(ImageView) findViewById(R.id.img_sns_private);	   
		   img_sns_part =(ImageView) findViewById(R.id.img_sns_part);		   
		   
		   sreachSbtn =(SwitchButton) findViewById(R.id.sreach_sbtn);	
		   // Defaults to on when the preference has never been written.
		   sreachSbtn.setChecked(PreferenceUtil.getBoolean(this, "is_sreach_open", true));
	}
	

	
	@SuppressWarnings("unchecked")
	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("隐私");			 		
		 //读取本地保存的名片信息
		String cardInfo = PreferenceUtil.getString(this, "my_card_info");
		// With no cached card info, the marks keep their layout state and the fields keep their
		// current values.
		if(StringUtil.isNotBlank(cardInfo)){		
			cardHashMap =JsonUtil.jsonStrToHashMap(cardInfo);
			// Appending "" turns a numeric JSON value such as 2 into "2"; a missing key gives the
			// text "null", which matches none of the codes checked below.
			privacyMobile = cardHashMap.get("privacy_mobile")+"";
			privacySocial = cardHashMap.get("privacy_social")+"";
			whetherSearch =cardHashMap.get("whether_search")+"";
			//根据数据判断SNS隐私
	    	if(privacySocial!=null&&!privacySocial.equals("1")){
	    		if(privacySocial.equals("2")){
	    			img_sns_open.setVisibility(View.INVISIBLE);	
	    			img_sns_private.setVisibility(View.VISIBLE);	  
	    			img_sns_part.setVisibility(View.INVISIBLE);
    			}else if(privacySocial.equals("3")){
	    			img_sns_open.setVisibility(View.INVISIBLE);	
	    			img_sns_private.setVisibility(View.INVISIBLE);	  
	    			img_sns_part.setVisibility(View.VISIBLE);  					
    			}
	    	}else{
	    			//显示SNS公开
	    			img_sns_open.setVisibility(View.VISIBLE);	
	    			img_sns_private.setVisibility(View.INVISIBLE);	  
	    			img_sns_part.setVisibility(View.INVISIBLE);	    		
    	    }			
			//根据数据判断Phone隐私
	    	if(privacyMobile!=null&&!privacyMobile.equals("1")){
	    		if(privacyMobile.equals("2")){
	    			img_checked_open.setVisibility(View.INVISIBLE);	
	    			img_checked_private.setVisibility(View.VISIBLE);	
	    			img_checked_part.setVisibility(View.INVISIBLE);	  		
    			}else if(privacyMobile.equals("3")){
	    			img_checked_open.setVisibility(View.INVISIBLE);	
	    			img_checked_private.setVisibility(View.INVISIBLE);	
	    			img_checked_part.setVisibility(View.VISIBLE);	  		
	    		}
	    	}else{
	    			//显示电话公开
	    			img_checked_open.setVisibility(View.VISIBLE);	
	    			img_checked_private.setVisibility(View.INVISIBLE);	
	    			img_checked_part.setVisibility(View.INVISIBLE);  		
    		}
			//根据数据判断是否允许查询
	    	if(whetherSearch!=null&&whetherSearch.equals("1")){
	    		sreachSbtn.setChecked(true);
	    	}else{
	    		sreachSbtn.setChecked(false);
	    	}				
	    }
		 
	}
	@Override
	public void onResume() {		
		super.onResume();
		// Re-reading "my_card_info" on every resume makes the screen show any change stored while
		// another screen was in front, e.g. after SelectMemberActivity closes.
		setViews();
	}

	@Override
	protected void setListeners() {
        rl_public_card.setOnClickListener(this);
        rl_private_card.setOnClickListener(this);
        rl_part_card.setOnClickListener(this);
            
        img_checked_open.setOnClickListener(this);
        img_checked_private.setOnClickListener(this);  
        img_checked_part.setOnClickListener(this);
        
        rl_public_sns.setOnClickListener(this);
        rl_private_sns.setOnClickListener(this);
        rl_sns_part.setOnClickListener(this);
             
        img_sns_open.setOnClickListener(this);
        img_sns_private.setOnClickListener(this);   
        img_sns_part.setOnClickListener(this);
        sreachSbtn.setOnCheckedChangeListener(this);
		// The title bar's left button closes the screen without submitting anything.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		//点击公开手机可见性
		case R.id.rl_public_card:
			img_checked_open.setVisibility(View.VISIBLE);	
		    img_checked_private.setVisibility(View.INVISIBLE);	
		    img_checked_part.setVisibility(View.INVISIBLE);	
		    // Must be assigned before execute(): doTask reads privacyMobile together with the
		    // current privacySocial and whetherSearch and sends all three.
		    privacyMobile = "1";
			new submitInvisibleDataAsyncTask(this).execute();			
			break;		
		//点击私密手机可见性
		case R.id.rl_private_card:
			    img_checked_open.setVisibility(View.INVISIBLE);	
				img_checked_private.setVisibility(View.VISIBLE);	
				img_checked_part.setVisibility(View.INVISIBLE);		
				privacyMobile = "2";
				new submitInvisibleDataAsyncTask(this).execute();			
			break;	
		//点击部分手机可见性
		case R.id.rl_part_card:
				// Partly visible neither changes a field nor submits here; the current values and
				// card map go to SelectMemberActivity, and isCard true tells it the phone setting
				// is being edited.
				Intent allInvisibleBtnIntent = new Intent(this, SelectMemberActivity.class);
				allInvisibleBtnIntent.putExtra("privacy_mobile", privacyMobile);
				allInvisibleBtnIntent.putExtra("privacy_social", privacySocial);
				allInvisibleBtnIntent.putExtra("whether_search", whetherSearch);	
				allInvisibleBtnIntent.putExtra("cardHashMap", cardHashMap);	
				allInvisibleBtnIntent.putExtra("isCard", true);	
				startActivity(allInvisibleBtnIntent);			
			break;
			//点击公开SNS可见性
		case R.id.rl_public_sns:
				  img_sns_open.setVisibility(View.VISIBLE);	
				  img_sns_private.setVisibility(View.INVISIBLE);	
				  img_sns_part.setVisibility(View.INVISIBLE);
			      privacySocial = "1";
				  new submitInvisibleDataAsyncTask(this).execute();				
				break;
				//点击私密SNS可见性
		case R.id.rl_private_sns:
	              img_sns_open.setVisibility(View.INVISIBLE);	
				  img_sns_private.setVisibility(View.VISIBLE);	
				  img_sns_part.setVisibility(View.INVISIBLE); 
				  privacySocial = "2";
				  new submitInvisibleDataAsyncTask(this).execute();			
				break;	
				//点击部分SNS可见性
	    case R.id.rl_sns_part:			   
				Intent allInvisibleBnIntent = new Intent(this, SelectMemberActivity.class);
				allInvisibleBnIntent.putExtra("privacy_mobile", privacyMobile);
				allInvisibleBnIntent.putExtra("privacy_social", privacySocial);
				allInvisibleBnIntent.putExtra("whether_search", whetherSearch);	
				allInvisibleBnIntent.putExtra("cardHashMap", cardHashMap);	
				// isCard false marks the SNS setting as the one being edited.
				allInvisibleBnIntent.putExtra("isCard", false);				
				startActivity(allInvisibleBnIntent);						
				break;		
		default:
			break;
		}		
	}
	/**
	 * 隐私设置提交网络的异步类
	 */
	private class submitInvisibleDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Server text from a status "0" reply, shown in the result 2 dialog.
		 */
		String message = null;
		public submitInvisibleDataAsyncTask(Activity activity) {
			super(activity);
		}
		@Override
		protected int doTask() {
			// 结果码：1 成功，2 服务器返回失败，3 网络出错
			int resultCode = 3;
			super.setProgressDlgMessage("正在提交...");
			String serverurl = "http://interface.example/Service//Card/privacySettings";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());	
			params.put("privacy_mobile", privacyMobile);	
			params.put("privacy_social",privacySocial);
			params.put("whether_search", whetherSearch);
			// Target-id fields are always sent empty from this screen.
			params.put("mobile_target_id","");	
			params.put("social_target_id",""); 
			String data= NetworkUtil.postHttpContentStr(serverurl, params.toByte());
			if(StringUtil.isNotBlank(data)){
				Map mapData =JsonUtil.jsonStrToMap(data);	    		    		
	    		// Appending "" makes a numeric 1 and a string "1" both match; a missing status
	    		// gives "null", which leaves the code at 3.
	    		String status = mapData.get("status")+"";
	    		if(status!=null&&status.equals("1")){
	    			// The cached card is patched only if setViews loaded it; the rewritten JSON is
	    			// what setViews reads on the next resume.
	    			if(cardHashMap!=null){
	    				cardHashMap.put("privacy_mobile", privacyMobile);
	    				cardHashMap.put("privacy_social", privacySocial);
	    				cardHashMap.put("whether_search", whetherSearch);
	    				PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
	    			}
	    			resultCode = 1;
	    		}else if(status!=null&&status.equals("0")){
	    			message =(String) mapData.get("message");				    			
	    			resultCode = 2;
	    		}				
			}			
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(activity, "设置成功...", Toast.LENGTH_SHORT).show();
			}else if(result == 2){
			    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle("提示"); 
			    builder.setCancelable(true);         
			    builder.setMessage(message); 
			    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { 			         
			        public void onClick(DialogInterface dialog, int which) { 			        	
			        } 			    
			 });  
			   builder.show();
			}else if(result== 3){
			    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setTitle("提示"); 
			    builder.setCancelable(true);         
			    builder.setMessage("网络连接出错，请重新登录系统！"); 
			    builder.setPositiveButton("返回", new DialogInterface.OnClickListener() { 			         
			        public void onClick(DialogInterface dialog, int which) { 			        	
			        } 			    
			 });  
			   builder.show();	
			}
			super.onPostExecute(result);
		}

	}	
	//搜索按钮的实现
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The preference is stored at once, whatever the submission result, and findViews reads it
		// back as the switch's starting state.
		PreferenceUtil.putBoolean(this, "is_sreach_open",isChecked);
		if(isChecked){
			whetherSearch="1";		
		}else{
			whetherSearch="0";
		}
		// Sends the new search flag along with the current phone and SNS codes.
		new submitInvisibleDataAsyncTask(this).execute();	
	}
	

}

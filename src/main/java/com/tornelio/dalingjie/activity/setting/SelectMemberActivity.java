/*
 * Lets the user pick contacts from the locally stored card contact list and submits them as the
 * contacts hidden from either the card's mobile details or its social details, depending on the
 * "isCard" extra. onCreate reads the extras, builds the views and loads the contact list. It then
 * starts getInvisibleDataAsyncTask, which pre-marks the contacts the server already hides.
 * selectMemberHM is the shared selection: the adapter draws from it, taps and select-all edit it,
 * and submitInvisibleDataAsyncTask turns its keys into request parameters. On success the submit
 * task also saves the chosen ids and the updated card info into preferences and closes the screen.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectMemberActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;

	private Button confirmBtn;// 确定
	private ImageView selectStatusIV;
	private RelativeLayout selectAllLayout;
	private ListView listView;
	private InviteMemberAdapter adapter;

	private String privacyMobile;
	private String privacySocial;

	private boolean isSelectAll = false;// 是否全选
	/**
	 * Number of selected contacts shown on the confirm button; item taps change it by one, while
	 * select-all and the initial fetch reset it to selectMemberHM.size().
	 */
	public int count = 0;
	private List<CardContactItem> sortCardContactList = new ArrayList<CardContactItem>();

	/**
	 * Selection set keyed by card id, with the id also stored as the value; a contact counts as
	 * selected only if its id is a key, so adding the same id twice leaves one entry.
	 */
	private HashMap<String, Object> selectMemberHM = new HashMap<String, Object>();
	/**
	 * Passed to the server and into the saved card info without change; onCreate overwrites the
	 * default with the "whether_search" extra.
	 */
	private String whetherSearch = "0";
	/**
	 * Card info handed over by the caller; if it is null, a successful submit skips updating the
	 * stored "my_card_info".
	 */
	private HashMap<String, String> cardHashMap;
	private boolean isCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		// getExtras() must be non-null here, because every extra below is read from the same
		// bundle and the launching screen has to supply them.
		privacyMobile = this.getIntent().getExtras().getString("privacy_mobile");
		privacySocial = this.getIntent().getExtras().getString("privacy_social");
		whetherSearch = this.getIntent().getExtras().getString("whether_search");
		cardHashMap = (HashMap<String, String>) this.getIntent().getExtras().getSerializable("cardHashMap");
		isCard = this.getIntent().getExtras().getBoolean("isCard");
		findViews();
		setViews();
		setListeners();
		// initData runs before the fetch task starts, so the list already has rows when the
		// server's hidden ids arrive and are marked.
		initData();
		//选择不可见联系人
		new getInvisibleDataAsyncTask(this).execute();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		confirmBtn = (Button) findViewById(R.id.invite_member_confirm_btn);
		selectStatusIV = (ImageView) findViewById(R.id.invite_member_select_all_btn);
		selectAllLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
		listView = (ListView) findViewById(R.id.invite_member_listview);
		adapter = new InviteMemberAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("好友");

	}

	@Override
	protected void setListeners() {
		selectAllLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Selecting all adds every listed id; deselecting clears the whole map, including
				// ids that came from the server fetch but are not in the list.
				if (!isSelectAll) {
					for (CardContactItem item : sortCardContactList) {
						selectMemberHM.put(item.cardId, item.cardId);
					}
				} else {
					selectMemberHM.clear();
				}
				isSelectAll = !isSelectAll;
				// Recomputed from the map rather than counted, because ids loaded by the fetch
				// task may already be in it.
				count = selectMemberHM.size();
				adapter.notifyDataSetChanged();
				refreshButton();
				if (isSelectAll) {
					selectStatusIV.setImageResource(R.drawable.ic_member_select_sign);
				} else {
					selectStatusIV.setImageResource(R.drawable.ic_member_unselect_sign);
				}
			}
		});

		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardContactItem cardContact = sortCardContactList.get(position);
				// Toggles this contact: a present key is removed and count drops by one, otherwise
				// it is added and count rises by one. isSelectAll is left unchanged.
				if (selectMemberHM.get(cardContact.cardId) != null) {
					selectMemberHM.remove(cardContact.cardId);
					count--;
				} else {
					selectMemberHM.put(cardContact.cardId, cardContact.cardId);
					count++;
				}
				adapter.notifyDataSetChanged();
				refreshButton();
			}

		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty selection is refused with a toast, so the submit task always has at
				// least one id to send.
				if (selectMemberHM == null || selectMemberHM.size() == 0) {
					Toast.makeText(SelectMemberActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
					return;
				}
				new submitInvisibleDataAsyncTask(SelectMemberActivity.this).execute();
			}
		});
	}

	private void initData() {
		// Replaces the list as a whole; adapter rows and item clicks index this list directly by
		// position.
		sortCardContactList = CardDao.getInstance(this).getContactData();
		adapter.notifyDataSetChanged();
	}

	public void refreshButton() {
		// Example: with 3 contacts selected, the button shows the confirm text followed by "（3人）".
		confirmBtn.setText("确定（" + count + "人）");
	}

	/**
	 * Serves rows straight from sortCardContactList; getItem and getItemId return fixed
	 * placeholders, so the click handler looks up the contact by position instead.
	 */
	class InviteMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sortCardContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the ViewHolder tag; every field is set
			// again below for the current position, so a recycled row never keeps another
			// contact's mark or text.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectMemberActivity.this).inflate(
						R.layout.listview_item_invite_member, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
				holder.sign = (ImageView) convertView.findViewById(R.id.member_select_sign);
				holder.detail = (TextView) convertView.findViewById(R.id.member_detail);
				holder.profession = (TextView) convertView.findViewById(R.id.member_profession);
				holder.name = (TextView) convertView.findViewById(R.id.member_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CardContactItem cardContact = sortCardContactList.get(position);
			if (selectMemberHM.get(cardContact.cardId) != null) {
				holder.sign.setBackgroundResource(R.drawable.ic_member_select_sign);
			} else {
				holder.sign.setBackgroundResource(R.drawable.ic_member_unselect_sign);
			}
			// Concatenating with "" turns a missing detailMap entry into the text "null" instead
			// of throwing.
			holder.profession.setText("" + cardContact.detailMap.get("position"));
			holder.detail.setText("" + cardContact.detailMap.get("company"));
			holder.name.setText(cardContact.nickName);
			// The avatar URL is the fixed server prefix plus the contact's headIcon_url path,
			// loaded by ImageLoader with the app-wide display options.
			ImageLoader.getInstance().displayImage("http://cards.example/" + cardContact.headIcon_url, holder.avatar,
					MSYApplication.options);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView profession;
		TextView detail;
		ImageView sign;
	}
	
	private class getInvisibleDataAsyncTask extends ProgressAsyncTask
	{
		String message = null;
		
		public getInvisibleDataAsyncTask(Activity activity) 
		{
			super(activity);
		}

		@Override
		protected int doTask() 
		{
			super.setProgressDlgMessage("获取数据...");
			String url	=	"https://cards.example/Service//Card/getPartInvisible";
			RequestParams	params	=	new	RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			// The type parameter chooses which hidden list is fetched: "1" for the card case, "2"
			// for the social case.
			if(isCard) // 名片不可见联系人
				params.put("type", "1");
			else	// 社交不可见联系人
				params.put("type", "2");
			
			String data	=	NetworkUtil.postHttpContentStr(url, params.toByte());
			if(StringUtil.isNotBlank(data))
			{
				Map mapData	=	JsonUtil.jsonStrToMap(data);
	    		// Appending "" means status is never null; a missing status becomes the text
	    		// "null" and ends in result 3.
	    		String status	=	mapData.get("status") + "";
	    		if(status!=null && status.equals("1"))
	        	{
					String dataList	=	mapData.get("datalist") + ""; 
					if(StringUtil.isNotBlank(dataList))
					{
						List<HashMap<String, String>>	dataListMap	=	JsonUtil.stringToHashMapList(dataList);
						if(dataListMap != null && dataListMap.size() > 0)
						{
							for(HashMap<String, String> hashMap : dataListMap)
								selectMemberHM.put(hashMap.get("target_id") + "", hashMap.get("target_id") + "");
						}
					}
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
	    	// On success the count and rows are refreshed from the pre-filled selection; codes 2
	    	// and 3 show an alert whose button only dismisses it.
	    	if (result == 1)
	    	{
	    		count=selectMemberHM.size();
	    		adapter.notifyDataSetChanged();
				refreshButton();
	    	}
	    	else if (result == 2)
	    	{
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
	
	private class submitInvisibleDataAsyncTask extends ProgressAsyncTask
	{
		String message = null;
		
		public submitInvisibleDataAsyncTask(Activity activity) 
		{
			super(activity);
		}

		@Override
		protected int doTask() 
		{
			super.setProgressDlgMessage("正在提交...");
			String url	=	"https://cards.example/Service//Card/privacySettings";
			RequestParams	params	=	new	RequestParams();
			
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("whether_search", whetherSearch);
			if(isCard) // 名片隐私设置
			{
				params.put("privacy_mobile", "3");
				params.put("privacy_social", privacySocial);
				Set<String> set = selectMemberHM.keySet();
				Iterator<String> iter= set.iterator();
				// Example: a selection of ids 7 and 9 yields mobile_target_id[0] and
				// mobile_target_id[1] and the stored string "7,9", in HashMap iteration order
				// rather than list order.
				int index = 0;
				String saveMobileStr = "";
				while (iter.hasNext()) 
				{
					String key = iter.next();
					params.put("mobile_target_id[" + index + "]", key);
					index++;
					
					if(StringUtil.isBlank(saveMobileStr))
						saveMobileStr = key;
					else
						saveMobileStr += "," + key;
				}
				// Written before the request is sent, so the stored list changes whatever the
				// server answers.
				PreferenceUtil.putString(activity, "is_mobile_conceal", saveMobileStr);
				
				if(StringUtil.isNotBlank(privacySocial))
				{
					String socialStr =	PreferenceUtil.getString(activity, "is_sns_conceal");
					// Only a social setting of "3" needs the id list; any other value sends no
					// social_target_id entries.
					if(privacySocial.equals("3"))
					{
						String[]	socialArray	=	StringUtil.splitString(socialStr, ",");
						if(socialArray != null)
						{
							for(int i=0; i<socialArray.length; i++)
								params.put("social_target_id[" + i + "]", socialArray[i]);
						}
					}
				}
			}
			else // 联系隐私设置
			{
				params.put("privacy_mobile", privacyMobile);
				params.put("privacy_social", "3");
				Set<String> set = selectMemberHM.keySet();
				Iterator<String> iter= set.iterator();
				int index = 0;
				String saveSocialStr = "";
				while (iter.hasNext()) 
				{
					String key = iter.next();
					params.put("social_target_id[" + index + "]", key);
					index++;
					
					if(StringUtil.isBlank(saveSocialStr))
						saveSocialStr = key;
					else
						saveSocialStr += "," + key;
				}
				// Mirrors the card branch: the social ids are saved under "is_sns_conceal", and
				// the mobile ids come from the list the card branch saved.
				PreferenceUtil.putString(activity, "is_sns_conceal", saveSocialStr);
				if(StringUtil.isNotBlank(privacyMobile))
				{
					String mobileStr =	PreferenceUtil.getString(activity, "is_mobile_conceal");
					if(privacyMobile.equals("3"))
					{
						String[]	mobileArray	=	StringUtil.splitString(mobileStr, ",");
						if(mobileArray != null)
						{
							for(int i=0; i<mobileArray.length; i++)
								params.put("mobile_target_id[" + i + "]", mobileArray[i]);
						}
					}
				}
			}
			
			String data	=	NetworkUtil.postHttpContentStr(url, params.toByte());
			if(StringUtil.isNotBlank(data))
			{
				Map mapData	=	JsonUtil.jsonStrToMap(data);
	    		String status	=	mapData.get("status") + "";
	    		if(status!=null && status.equals("1"))
	        	{
					// The cached card info is set to the values just sent and written back as JSON
					// under "my_card_info", so it matches what the server accepted.
					if(cardHashMap != null)
					{
						if(isCard)
						{
							cardHashMap.put("privacy_mobile", "3");
							cardHashMap.put("privacy_social", privacySocial);
						}
						else
						{
							cardHashMap.put("privacy_social", "3");
							cardHashMap.put("privacy_mobile", privacyMobile);
						}
						cardHashMap.put("whether_search", whetherSearch);
						PreferenceUtil.putString(activity, "my_card_info", JsonUtil.hashMapToJson(cardHashMap));
					}
					return	1;
	           	}
	    		else if(status!=null && status.equals("0"))
	     		{
	    			message = (String) mapData.get("message");
	    			return	2;
	           	}
	    		else
	    			return	3;
			}
			return	3;
		}
	    protected void onPostExecute(Integer result) 
	    {
	    	// Success closes the screen after a toast; failures leave it open with the selection
	    	// intact so the user can submit again.
	    	if (result == 1)
	    	{
	    		Toast.makeText(activity, "设置成功...", Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	    	else if (result == 2)
	    	{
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

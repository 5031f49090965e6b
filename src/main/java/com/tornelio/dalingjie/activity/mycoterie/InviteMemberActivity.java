package com.tornelio.dalingjie.activity.mycoterie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请成员：从名片夹选好友，把圈子推荐给他们（CircleActivity 进入，带 "circleData"：圈子的 json）
 */
public class InviteMemberActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;
	private ListView listView;
	private ImageView selectStatusIV;
	private Button confirmBtn;
	private RelativeLayout selectAllLayout;

	private boolean isSelectAll = false;
	private InviteMemberAdapter adapter;
	public int count = 0;

	private List<CardContactItem> sortCardContactList = new ArrayList<CardContactItem>();
	// 选中的名片id
	private HashMap<String, Object> selectMemberHM = new HashMap<String, Object>();
	// 邀请加入的圈子id
	private String circleId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		circleId = "" + JsonUtil.jsonStrToMap(getIntent().getStringExtra("circleData")).get("id");
		findViews();
		setViews();
		setListeners();
		initData();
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
		mTitleBarView.setTitleText("邀请成员");
	}

	@Override
	protected void setListeners() {
		selectAllLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSelectAll) {
					for (CardContactItem item : sortCardContactList) {
						selectMemberHM.put(item.cardId, item.cardId);
					}
				} else {
					selectMemberHM.clear();
				}
				isSelectAll = !isSelectAll;
				count = selectMemberHM.size();
				adapter.notifyDataSetChanged();
				refreshButton();
				selectStatusIV.setImageResource(isSelectAll ? R.drawable.ic_member_select_sign
						: R.drawable.ic_member_unselect_sign);
			}
		});

		mTitleBarView.getTitleLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardContactItem cardContact = sortCardContactList.get(position);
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

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMemberHM.size() == 0) {
					Toast.makeText(InviteMemberActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
				} else {
					new inviteMemberAsyncTask(InviteMemberActivity.this).execute();
				}
			}
		});
	}

	private void initData() {
		sortCardContactList = CardDao.getInstance(this).getContactData();
		adapter.notifyDataSetChanged();
	}

	public void refreshButton() {
		confirmBtn.setText("确定（" + count + "人）");
	}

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(InviteMemberActivity.this).inflate(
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
			holder.profession.setText(cardContact.detailMap.get("position") + "");
			holder.detail.setText(cardContact.detailMap.get("company") + "");
			holder.name.setText(cardContact.nickName);
			ImageLoader.getInstance().displayImage("http://interface.cardapp.example/" + cardContact.headIcon_url,
					holder.avatar, MSYApplication.options);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView avatar, sign;
		TextView profession, detail, name;
	}

	/**
	 * 把圈子推荐给选中的好友
	 */
	private class inviteMemberAsyncTask extends ProgressAsyncTask {
		String message = null;

		public inviteMemberAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("正在提交...");
			String url = "http://interface.cardapp.example/Service//Card/userRecommend";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("type", "3");// 推荐圈子时为3
			params.put("recommend_id", circleId);
			int index = 0;
			for (String key : selectMemberHM.keySet()) {
				params.put("target_ids[" + index + "]", key);
				index++;
			}
			String str = NetworkUtil.postHttpContentStr(url, params.toByte());
			if (StringUtil.isNotBlank(str)) {
				Map map = JsonUtil.jsonStrToMap(str);
				String status = map.get("status") + "";
				if (status.equals("1")) {
					return 1;
				} else if (status.equals("0")) {
					message = (String) map.get("message");
					return 2;
				}
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(activity, "邀请成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(result == 2 ? message : "网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			super.onPostExecute(result);
		}
	}
}

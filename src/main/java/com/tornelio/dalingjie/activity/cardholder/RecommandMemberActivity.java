/*
 * Lets the user pick contacts from the local card store and send them, in one request, a
 * recommendation of the card whose id arrives in the launching intent's "recommand_id" extra.
 * onCreate reads that id, wires the views and listeners, then loads the contacts that CardDao
 * returns for it. Picks are kept in selectMemberHM, keyed by card id. The select-all row and the
 * list rows change that map, the adapter reads it, and count mirrors its size for the confirm
 * button's label. The confirm button hands the map's keys to submitInvisibleDataAsyncTask, which
 * posts them and then closes the screen or shows a dialog.
 */
package com.tornelio.dalingjie.activity.cardholder;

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

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 向好友推荐人脉
 * 
 */
public class RecommandMemberActivity extends BaseFragmentActivity {

	private TitleBarView mTitleBarView;
	private ListView listView;
	private ImageView selectStatusIV;
	private Button confirmBtn;
	private RelativeLayout selectAllLayout;

	/**
	 * Tracks what the select-all row did last, not whether every row is picked. Picking each row
	 * by hand leaves it false. Unpicking one row after select-all leaves it true, so the next tap
	 * clears all picks.
	 */
	private boolean isSelectAll = false;
	private InviteMemberAdapter adapter;
	/**
	 * Number of picked card ids shown on the confirm button; each handler keeps it equal to
	 * selectMemberHM.size().
	 */
	public int count = 0;

	/**
	 * initData replaces this reference. The adapter reads the field on every call, so it sees the
	 * new list after notifyDataSetChanged.
	 */
	private List<CardContactItem> sortCardContactList = new ArrayList<CardContactItem>();
	/**
	 * Used as a set, with each key and value being the same card id. Contacts that share a card id
	 * share one entry, so picking one row shows both rows as picked.
	 */
	private HashMap<String, Object> selectMemberHM = new HashMap<String, Object>();
	// 被推荐人的名片id
	protected String recommandId = null;
	// 推荐的类型: 推荐人脉时为4
	protected String recommandType = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		// Read before initData, which queries with it. getExtras() must not be null here, so the
		// launching intent has to carry extras.
		recommandId = getIntent().getExtras().getString("recommand_id");		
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
		// Created here, before setListeners, because the select-all and row handlers call
		// adapter.notifyDataSetChanged().
		adapter = new InviteMemberAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE);
		mTitleBarView.setTitleText("好友");
	}

	@Override
	protected void setListeners() {
		selectAllLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not yet in select-all mode, so every row's id is put in the map. A put on an
				// existing key changes nothing, so rows already picked stay picked.
				if (!isSelectAll) {
					for (CardContactItem item : sortCardContactList) {
						selectMemberHM.put(item.cardId, item.cardId);
					}
				} else {
					selectMemberHM.clear();
				}
				isSelectAll = !isSelectAll;
				// Taken from the map's size instead of counted, so duplicate card ids count once:
				// five rows with two of them sharing an id give 4.
				count = selectMemberHM.size();
				adapter.notifyDataSetChanged();
				refreshButton();
				if (!isSelectAll) {
					selectStatusIV
							.setImageResource(R.drawable.ic_member_unselect_sign);
				} else {
					selectStatusIV
							.setImageResource(R.drawable.ic_member_select_sign);
				}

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CardContactItem cardContact = sortCardContactList
						.get(position);
				// Toggles one row. Each branch changes the map's size by exactly one, so count++
				// and count-- keep count equal to that size.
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
				// An empty map means there is nothing to send, so the user gets a toast and no
				// request is made.
				if (selectMemberHM == null || selectMemberHM.size() == 0) {
					Toast.makeText(RecommandMemberActivity.this, "请选择好友",
							Toast.LENGTH_SHORT).show();
				} else {
					new submitInvisibleDataAsyncTask(RecommandMemberActivity.this).execute();

				}
			}
		});
	}

	private void initData() {
		// Rows come from CardDao for the card being recommended; the adapter refresh redraws the
		// list against the new reference.
		sortCardContactList = CardDao.getInstance(this).getContactDataExitCardId(recommandId);
		adapter.notifyDataSetChanged();
	}

	public void refreshButton() {
		// With three picks the label reads 确定（3人）.
		confirmBtn.setText("确定（" + (count) + "人）");
	}

	class InviteMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sortCardContactList.size();
		}

		/**
		 * getItem and getItemId return fixed values, so the row click reads sortCardContactList by
		 * position instead.
		 */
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
			// Child views are looked up once, when a row is inflated; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(RecommandMemberActivity.this)
						.inflate(R.layout.listview_item_invite_member, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.member_avatar);
				holder.sign = (ImageView) convertView
						.findViewById(R.id.member_select_sign);
				holder.detail = (TextView) convertView
						.findViewById(R.id.member_detail);
				holder.profession = (TextView) convertView
						.findViewById(R.id.member_profession);
				holder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CardContactItem cardContact = sortCardContactList.get(position);
			// The map decides both how a row draws and which ids are sent, so a row unpicked after
			// select-all draws as unpicked.
			if (selectMemberHM.get(cardContact.cardId) != null) {
				holder.sign.setBackgroundResource(R.drawable.ic_member_select_sign);
			} else {
				holder.sign.setBackgroundResource(R.drawable.ic_member_unselect_sign);
			}
			// Appending "" turns whatever object detailMap holds into its string form for setText.
			holder.profession.setText(cardContact.detailMap.get("position") + "");
			holder.detail.setText(cardContact.detailMap.get("company") + "");
			holder.name.setText(cardContact.nickName);
			// headIcon_url is a path appended to the fixed server base to form the avatar address.
			ImageLoader.getInstance().displayImage("http://interface.example/" + cardContact.headIcon_url,
							holder.avatar, MSYApplication.options);

			return convertView;
		}
	}

	class ViewHolder {
		ImageView avatar, sign;
		TextView profession, detail, name;
	}

	/**
	 * 提交推荐任务
	 * 
	 */
	private class submitInvisibleDataAsyncTask extends ProgressAsyncTask {
		/**
		 * Set by doTask from the server reply and read by onPostExecute when the result is 2.
		 */
		String message =null;

		public submitInvisibleDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected int doTask() {

			super.setProgressDlgMessage("正在提交...");

			String url = "http://interface.example/Service//Card/userRecommend";

			RequestParams params = new RequestParams();
			// These are the fixed fields: the user's own card id, the recommendation type and the
			// recommended card's id.
			params.put("card_id", MSYApplication.getInstance().getCardId());// 当前用户id
			params.put("type", recommandType);// 推荐人脉时为4
			params.put("recommend_id", recommandId);// 推荐人脉的id
			// 用户选择的id
			Set<String> keys = selectMemberHM.keySet();
			// Each picked id becomes an indexed field, in the map's iteration order rather than
			// list order: three picks give target_ids[0], target_ids[1] and target_ids[2].
			Iterator<String> iter = keys.iterator();

			int index = 0;
			while (iter.hasNext()) {
				String key = iter.next();
				params.put("target_ids[" + index + "]", key);
				index++;
			}

			String data = NetworkUtil.postHttpContentStr(url, params.toByte());

			// A blank reply skips parsing and ends at result 3.
			if (StringUtil.isNotBlank(data)) {
				Map map = JsonUtil.jsonStrToMap(data);
				// The status value is compared in string form. "1" gives result 1, and "0" gives 2
				// with the server's message. Any other status falls through to 3.
				String status = map.get("status") + "";

				if (status != null && status.equals("1")) {
					return 1;
				} else if (status != null && status.equals("0")) {
					message = (String) map.get("message");
					return 2;
				}
			}

			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 1 toasts and closes the screen, 2 shows the server's message, and 3 shows a
			// fixed network error. Each dialog's button only dismisses it.
			if (result == 1) {
				Toast.makeText(activity, "推荐成功...", Toast.LENGTH_SHORT).show();
				finish();
			} else if (result == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage(message);
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						}).show();

			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错，请重新登录系统！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						}).show();
			}

			super.onPostExecute(result);
		}
	}
}

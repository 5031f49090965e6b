/*
 * Searches, by nickname as the user types, the contacts that CardDao loads into cardContactList,
 * and lists the matches with the matched text in red. onCreate builds the views and the adapter,
 * loads the contacts, then attaches the listeners, so the text watcher never filters before the
 * list exists. Each text change stores the query in mSearchText and rebuilds filterDateList, which
 * SearchAdapter reads; the adapter also uses mSearchText to place the highlight. Tapping a row
 * opens ViewFriendCardInfoActivity for that contact, and a row's phone icon offers to call the
 * contact's number.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索本地通讯录
 * 
 */
public class SearchCardActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Every contact loaded in initData. filterData scans it on each change but never modifies it.
	 */
	private List<CardContactItem> cardContactList;

	private EditText titleSearchEdt;
	private ImageButton searchclearBtn;
	private ListView mCustomListView;
	private LayoutInflater inflater;
	/**
	 * Last query. getView reads it to find where to colour the name, so it is set before
	 * filterData redraws the list.
	 */
	private String mSearchText;
	private Button cancelBtn;

	private SearchAdapter mContactAdapter;
	/**
	 * Current matches and the adapter's only data. It starts empty, so no rows show until
	 * something is typed.
	 */
	private List<CardContactItem> filterDateList = new ArrayList<CardContactItem>();
	// 无数据布局
	private LinearLayout nodataLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_listview);
		findViews();
		setViews();
		initData();
		setListeners();
	}

	@Override
	protected void findViews() {
		mCustomListView = (ListView) findViewById(R.id.listview);
		titleSearchEdt = (EditText) findViewById(R.id.et_title_search);
		searchclearBtn = (ImageButton) findViewById(R.id.search_clear);
		cancelBtn = (Button) findViewById(R.id.title_btn_right);
		nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		ImageView backBtn = (ImageView)findViewById(R.id.title_btn_left);
		backBtn.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		mContactAdapter = new SearchAdapter();
		mCustomListView.setAdapter(mContactAdapter);

		// getView inflates rows with this. Rows only exist after text is typed, which is after
		// this point.
		inflater = LayoutInflater.from(this);
	}

	private void initData() {
		cardContactList = CardDao.getInstance(this).getContactData();
	}

	@Override
	protected void setListeners() {
		mCustomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表第一行是刷新头, 按列表位置取数据
				CardContactItem itemData = (CardContactItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(SearchCardActivity.this,
						ViewFriendCardInfoActivity.class);
				Bundle bundle = new Bundle();
				// The whole CardContactItem travels as a Serializable, next to its id and nickname
				// as separate strings.
				bundle.putString("cardId", itemData.cardId);
				bundle.putString("nickName", itemData.nickName);
				bundle.putSerializable("itemData", itemData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleSearchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while the box holds text.
				if (titleSearchEdt.getText().length() > 0) {
					searchclearBtn.setVisibility(View.VISIBLE);
				} else {
					searchclearBtn.setVisibility(View.INVISIBLE);
				}
				mSearchText = titleSearchEdt.getText().toString();
				filterData(titleSearchEdt.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged sees the text before the edit and onTextChanged sees it after.
				// Each edit therefore filters twice, and the last pass, with the new text, decides
				// what shows.
				if (titleSearchEdt.getText().length() > 0) {
					searchclearBtn.setVisibility(View.VISIBLE);
				} else {
					searchclearBtn.setVisibility(View.INVISIBLE);
				}
				mSearchText = titleSearchEdt.getText().toString();
				filterData(titleSearchEdt.getText().toString());

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchclearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which empties the results and shows the
				// no-data layout.
				titleSearchEdt.setText("");
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		// An empty query yields no matches rather than every contact. Matching is a case-sensitive
		// substring test: "明" matches both "小明" and "明华".
		if (!TextUtils.isEmpty(filterStr)) {
			for (CardContactItem sortModel : cardContactList) {
				String name = sortModel.nickName;
				if (name.indexOf(filterStr.toString()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		// With no matches, the no-data layout replaces the list.
		if (filterDateList.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
			mCustomListView.setVisibility(View.GONE);
		} else {
			nodataLayout.setVisibility(View.GONE);
			mCustomListView.setVisibility(View.VISIBLE);
		}
		mContactAdapter.notifyDataSetChanged();
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filterDateList.size();
		}

		@Override
		public Object getItem(int position) {
			return filterDateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_search_card_contact_item, parent,
						false);
				holder = new ViewHolder();
				holder.imgHeadIcon = (ImageView) convertView
						.findViewById(R.id.img_head);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.tv_msg_title);
				holder.tvPosition = (TextView) convertView
						.findViewById(R.id.tv_msg_time);
				holder.tvCompanyName = (TextView) convertView
						.findViewById(R.id.tv_msg_comtent);
				holder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				holder.imgMobile = (ImageView) convertView
						.findViewById(R.id.img_mobile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CardContactItem cardContact = filterDateList.get(position);

			// Every search row hides this view.
			holder.tvLetter.setVisibility(View.GONE);
			holder.tvPosition.setText(cardContact.position);
			holder.tvCompanyName.setText(cardContact.companyName);

			// 昵称中匹配的搜索文字标红
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.font_red));
			SpannableStringBuilder builder = new SpannableStringBuilder(
					cardContact.nickName);
			// For example, nickname "王小明" with query "小明" gives index 1, so the red span covers
			// characters 1 to 3. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is
			// inserted at its edges.
			int chageTextColor = cardContact.nickName
					.indexOf(mSearchText);
			if (chageTextColor != -1) {
				builder.setSpan(redSpan, chageTextColor, chageTextColor
						+ mSearchText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvNickName.setText(builder);
			} else {
				holder.tvNickName.setText(cardContact.nickName);
			}

			// Set on every bind, not only on inflate, so a recycled row calls the contact it now
			// shows, captured in the final cardContact.
			holder.imgMobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogView.confirm(
							SearchCardActivity.this,
							"是否给：" + cardContact.nickName + "拨打电话",
							"返回",
							"拨打电话",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// ACTION_CALL dials directly and needs the CALL_PHONE
										// permission. If starting it throws, the user gets a toast
										// and the error is logged instead of the app crashing.
										Intent intent = new Intent(
												Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"
												+ cardContact.mobileStr));
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(
												SearchCardActivity.this, "拨打失败！",
												Toast.LENGTH_SHORT).show();
										Log.e("SampleApp",
												"Failed to invoke call", e);
									}
								}
							});
				}
			});

			// headIcon_url is appended to the fixed server base to form the avatar address.
			ImageLoader.getInstance().displayImage(
					"http://interface.example/" + cardContact.headIcon_url,
					holder.imgHeadIcon, MSYApplication.options);

			return convertView;
		}

		class ViewHolder {
			ImageView imgHeadIcon, imgMobile;
			TextView tvNickName, tvPosition, tvCompanyName, tvLetter;
		}
	}
}

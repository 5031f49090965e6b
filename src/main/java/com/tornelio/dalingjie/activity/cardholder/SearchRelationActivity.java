/*
 * Searches cards by name and shows each match with its exchange state relative to the user's own
 * card. A search task posts the name, then posts one more request per returned card to get its
 * relation state. It maps the first state entry through judeRelationStatus into a view code stored
 * under "status". The task builds a fresh list, and onPostExecute hands it to SearchAdapter, which
 * draws a label or a button for each code. Those buttons start exchangeAsyncTask, whose success
 * reruns the search so the labels refresh, and row taps open one of two screens depending on the
 * same code.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRelationActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ListView mCustomListView;
	private SearchAdapter mContactAdapter;
	private String mSearchText;
	private LayoutInflater inflater;
	private EditText titleSearchEdt;
	private ImageButton searchclearBtn;
	private Button cancelBtn;
	private LinearLayout nodataLayout;
	/**
	 * Set true in onCreate and cleared by the first onResume that sees it; while true and the
	 * search box holds non-blank text, onResume reruns the search with progress type 0. Being
	 * static, the flag is shared by every instance of this screen.
	 */
	public static boolean isFreshData = true;

	/**
	 * Rows of the last search, each a HashMap of fields such as card_id, name, company, position,
	 * pic_url and the derived status; the search task replaces this reference rather than editing
	 * the list, and onPostExecute hands the new list to the adapter.
	 */
	private List<HashMap> filterDateList = new ArrayList<HashMap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_listview);
		// Reset on each creation so the rerun check in onResume applies to the new screen.
		isFreshData = true;
		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mCustomListView = (ListView) findViewById(R.id.listview);
		titleSearchEdt = (EditText) findViewById(R.id.et_title_search);
		searchclearBtn = (ImageButton) findViewById(R.id.search_clear);
		cancelBtn = (Button) findViewById(R.id.title_btn_right);
		cancelBtn.setText("搜索");
		titleSearchEdt.setHint("用姓名搜索");
		nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFreshData) {
			isFreshData = false;
			// Runs only when the box has text, so an empty box sends no request.
			if (StringUtil.isNotBlank(titleSearchEdt.getText().toString())) {
				new searchNewRelationAsyncTask(SearchRelationActivity.this,
						titleSearchEdt.getText().toString(), 0).execute();
			}
		}
	}

	@Override
	protected void setViews() {
		mContactAdapter = new SearchAdapter();
		// The adapter keeps its own reference and sees a new search only when onPostExecute
		// reassigns its field.
		mContactAdapter.filterDateList = filterDateList;
		mCustomListView.setAdapter(mContactAdapter);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void setListeners() {
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = (HashMap) parent.getItemAtPosition(position); // 列表第一行是刷新头
				// Status is the derived view code; a missing or unparsable value falls back to 0
				// through the default argument.
				int checkStatus = StringUtil.String2Int(
						map.get("status") + "", 0);
				// Codes 2 and 4 both mean exchanged, differing only in whose card is on the
				// relation, so the full card is opened by id and name.
				if (checkStatus == 2 || checkStatus == 4) {
					Intent intent = new Intent(SearchRelationActivity.this,
							ViewFriendCardInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("cardId", map.get("card_id") + "");
					bundle.putString("nickName", map.get("name") + "");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SearchRelationActivity.this,
							ViewNewRelationDetailActivity.class);
					Bundle bundle = new Bundle();
					// Writes the code under check_status into the row's own map, the same object
					// the adapter holds, before the whole map is passed as a serializable extra.
					map.put("check_status", map.get("status") + "");
					bundle.putSerializable("cardData", map);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		((ImageView) findViewById(R.id.title_btn_left))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The right title button is relabelled as search in findViews; progress type -1 makes
		// doTask set the searching message, unlike the automatic reruns that pass 0.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchText = titleSearchEdt.getText().toString();
				if (StringUtil.isBlank(searchText)) {
					Toast.makeText(SearchRelationActivity.this, "请输入搜索名字",
							Toast.LENGTH_SHORT).show();
				} else {
					new searchNewRelationAsyncTask(SearchRelationActivity.this,
							searchText, -1).execute();
				}
			}
		});

		// Both callbacks read the field rather than the CharSequence: beforeTextChanged sees the
		// old text and onTextChanged the new, so the clear button shows only while the box is
		// non-empty and mSearchText ends up holding the latest text.
		titleSearchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (titleSearchEdt.getText().length() > 0) {
					searchclearBtn.setVisibility(View.VISIBLE);
				} else {
					searchclearBtn.setVisibility(View.INVISIBLE);
				}
				mSearchText = titleSearchEdt.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (titleSearchEdt.getText().length() > 0) {
					searchclearBtn.setVisibility(View.VISIBLE);
				} else {
					searchclearBtn.setVisibility(View.INVISIBLE);
				}
				mSearchText = titleSearchEdt.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchclearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this button again.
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
	 * Draws filterDateList rows, recycling inflated rows through ViewHolder tags; the search task
	 * swaps the list reference, so getCount follows the latest result after notifyDataSetChanged.
	 */
	private class SearchAdapter extends BaseAdapter {

		private List<HashMap> filterDateList = new ArrayList<HashMap>();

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
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_new_relation_item, parent, false);
				holder = new ViewHolder();
				holder.imgHeadIcon = (ImageView) convertView
						.findViewById(R.id.img_head);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holder.tvCompanyName = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.tvCheckStatus = (TextView) convertView
						.findViewById(R.id.tv_check_status);
				holder.tvPosition = (TextView) convertView
						.findViewById(R.id.tv_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Guards against a position past the current list, leaving the recycled view
			// unchanged.
			if (position < filterDateList.size()) {
				final HashMap<String, String> relationHashMap = filterDateList
						.get(position);
				holder.tvNickName.setText("" + relationHashMap.get("name"));
				holder.tvCompanyName.setText("" + relationHashMap.get("company"));
				int checkStatus = StringUtil.String2Int("" + relationHashMap.get("status"), 0);
				holder.tvCheckStatus.setOnClickListener(null); // 已交换、等待验证只是标签, 不沿用行上原来按钮的点击
				// Codes come from judeRelationStatus: 1 means the other side asked, so an agree
				// button; 2 and 4 mean exchanged; 3 means the user's request awaits the other
				// side; anything else, including 0 for no relation, offers an exchange request.
				switch (checkStatus) {
				case 1:
					holder.tvCheckStatus.setText(" 同意  ");
					holder.tvCheckStatus.setTextColor(getResources().getColor(
							R.color.font_white));
					holder.tvCheckStatus
							.setBackgroundResource(R.drawable.button_exchange);
					final String agreeCardId = "" + relationHashMap.get("card_id");
					holder.tvCheckStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// agree=true makes exchangeAsyncTask call the accept endpoint with
							// this card as sender.
							new exchangeAsyncTask(SearchRelationActivity.this, agreeCardId, true).execute();
						}
					});
					break;
				case 2:
					holder.tvCheckStatus.setText(" 已交换 ");
					holder.tvCheckStatus.setTextColor(getResources().getColor(
							R.color.font_blackGray));
					break;
				case 3:
					holder.tvCheckStatus.setText(" 等待验证 ");
					holder.tvCheckStatus.setTextColor(getResources().getColor(
							R.color.font_blackGray));
					holder.tvCheckStatus.setBackground(null);
					break;
				case 4:
					holder.tvCheckStatus.setTextColor(getResources().getColor(
							R.color.font_blackGray));
					holder.tvCheckStatus.setText(" 已交换 ");
					break;
				default:
					holder.tvCheckStatus.setTextColor(getResources().getColor(
							R.color.font_white));
					holder.tvCheckStatus.setText(" 申请交换 ");
					holder.tvCheckStatus
							.setBackgroundResource(R.drawable.button_accept);

					final TextView tvExchange = holder.tvCheckStatus;
					holder.tvCheckStatus
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Acts only while the label still reads the apply text, so a
									// tap on a row whose label has since changed does nothing.
									if (tvExchange.getText().toString()
											.equals(" 申请交换 ")) {
										new exchangeAsyncTask(
												SearchRelationActivity.this,
												"" + relationHashMap.get("card_id"), false).execute();
									}
								}
							});
					break;
				}
				holder.tvPosition.setText("" + relationHashMap.get("position"));
				// The head image path is appended to the service base; the shared display options
				// come from the application class.
				ImageLoader.getInstance().displayImage(
						"http://interface.cardapp.example/"
								+ relationHashMap.get("pic_url"),
						holder.imgHeadIcon, MSYApplication.options);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvNickName;
			TextView tvCompanyName;
			TextView tvPosition;
			TextView tvCheckStatus;
			ImageView imgHeadIcon;
			ImageView view;
		}
	}

	/**
	 * Runs the name search on the task's worker and returns 1 on success, 2 when the server status
	 * is 0 with a message, and 3 for a blank or unparsable reply or any other status.
	 */
	private class searchNewRelationAsyncTask extends ProgressAsyncTask {
		String message = null;
		String searchText = null;
		int progressType = 0;

		public searchNewRelationAsyncTask(Activity activity, String searchText,
				int progressType) {
			super(activity, progressType);
			this.searchText = searchText;
			this.progressType = progressType;
		}

		@Override
		protected int doTask() {

			// Automatic reruns pass 0 and keep the base task's default dialog text.
			if (progressType != 0) {
				super.setProgressDlgMessage("正在搜索...");
			}
			String url = "http://interface.cardapp.example/Service/Card/searchByName";
			RequestParams params = new RequestParams();
			params.put("name", searchText);
			String data = NetworkUtil
					.postHttpContentStr(url, params.toByte());
			filterDateList = new ArrayList<HashMap>(); // 新建列表, 不在后台线程改动适配器正在显示的列表

			// On results 2 and 3 the new list stays empty, so onPostExecute shows the no-data
			// layout.
			if (StringUtil.isNotBlank(data)) {
				Map<String, Object> mapData = JsonUtil
						.jsonStrToMap(data);
				if (mapData != null) {

					String status = "" + mapData.get("status");
					if (status != null && status.equals("1")) {

						String cards = "" + mapData.get("cards");
						if (StringUtil.isNotBlank(cards)) {

							// look up the relation state of each found card
							List<HashMap<String, String>> cardMap = JsonUtil
									.stringToHashMapList(cards);
							// One extra request per card: a search returning 3 cards costs 4 posts
							// in total, all made sequentially in doTask.
							for (HashMap<String, String> map : cardMap) {

								url = "http://interface.cardapp.example/Service//Card/getRequestState";
								RequestParams stateParams = new RequestParams();
								stateParams.put("card_id", MSYApplication
										.getInstance().getCardId());
								// The target goes in as the single array element target_ids[0], so
								// each reply concerns one card.
								stateParams.put("target_ids[0]", map.get("card_id"));
								data = NetworkUtil
										.postHttpContentStr(url, stateParams
												.toByte());
								if (StringUtil.isNotBlank(data)) {
									mapData = JsonUtil
											.jsonStrToMap(data);
									if (mapData != null) {
										status = "" + mapData.get("status");
										if (status != null
												&& status.equals("1")) {

											String cardInfo = ""
													+ mapData.get("datalist");
											if (StringUtil
													.isNotBlank(cardInfo)
													&& !cardInfo.equals("[]")) { // 空的状态列表即尚无关系

												List<Map<String, Object>> relationList = JsonUtil
														.stringToMapList(cardInfo);
												// Only the first state entry is used;
												// judeRelationStatus returns null for server codes
												// other than 1 and 2, and the adapter then parses
												// that value with its default of 0.
												map.put("status",
														judeRelationStatus(relationList
																.get(0)));
												map.put(
														"source",
														relationList.get(0).get(
																"source") + "");
											} else {
												map.put("status", "0");
												map.put("source", null);
											}
										}
									}
								}
								// The card is kept even when its state request fails, and then
								// carries whatever status field the search reply gave it.
								filterDateList.add(map);
							}
						}
						// Counts as success even when cards is blank, which leaves the list empty.
						return 1;
					} else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");
						return 2;
					}
				}
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 2 shows the server's message and 3 a network error; result 1 shows nothing
			// beyond the list update below.
			if (result == 2) {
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
				builder.setMessage("网络连接出错！");
				builder.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
			}
			// Hidden first, then shown again only when rows exist; otherwise the no-data layout
			// takes its place, including after an error.
			mCustomListView.setVisibility(View.GONE);
			mContactAdapter.filterDateList = filterDateList;
			mContactAdapter.notifyDataSetChanged();
			if (filterDateList.size() == 0) {
				nodataLayout.setVisibility(View.VISIBLE);
				mCustomListView.setVisibility(View.GONE);
			} else {
				nodataLayout.setVisibility(View.GONE);
				mCustomListView.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Posts either a new exchange request or an acceptance of the other side's request for one
	 * target card, using the same 1/2/3 result codes as the search task.
	 */
	private class exchangeAsyncTask extends ProgressAsyncTask {
		String message = null;
		String targetCardId = null;
		boolean agree; // true: 同意对方的申请, false: 申请交换

		public exchangeAsyncTask(Activity activity, String targetCardId, boolean agree) {
			super(activity);
			this.targetCardId = targetCardId;
			this.agree = agree;
		}

		@Override
		protected int doTask() {
			super.setProgressDlgMessage("交换中...");
			String url = "http://interface.cardapp.example/Service//Card/newRelationships";
			RequestParams params = new RequestParams();
			params.put("card_id", MSYApplication.getInstance().getCardId());
			params.put("target_card_id", targetCardId);
			// The same source value is sent on both paths; acceptance keeps every base parameter,
			// switches the URL and adds send_card_id.
			params.put("source", "9");
			if (agree) {
				url = "http://interface.cardapp.example/Service/Card/agreedToSwapCard";
				params.put("send_card_id", targetCardId);
			}
			String data = NetworkUtil
					.postHttpContentStr(url, params.toByte());
			if (StringUtil.isNotBlank(data)) {
				Map<String, Object> mapData = JsonUtil
						.jsonStrToMap(data);
				if (mapData != null) {
					String status = "" + mapData.get("status");
					if (status != null && status.equals("1")) {
						message = (String) mapData.get("message");
						return 1;
					} else if (status != null && status.equals("0")) {
						message = (String) mapData.get("message");
						return 2;
					}
				}
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success the search reruns with the box's current text and progress type 0, so the
			// tapped row's label moves to its new code.
			if (result == 1) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				String searchText = titleSearchEdt.getText().toString();
				new searchNewRelationAsyncTask(SearchRelationActivity.this,
						searchText, 0).execute();
			} else if (result == 2) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else if (result == 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("网络连接出错！");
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

	// Maps the server relation status to the view status, depending on
	// whether the relation's card is the user's own card
	private String judeRelationStatus(Map<String, Object> dataMap) {
		// The server status defaults to 1 when unparsable. A pending relation (1) becomes 3 when
		// the relation's card_id is the user's own card and 1 otherwise, and an exchanged one (2)
		// becomes 4 or 2 the same way. For example, status 1 with card_id equal to the own id
		// yields "3", the waiting label. Other codes leave the result null.
		String status = null;
		int checkStatus = StringUtil.String2Int(dataMap.get("status") + "",
				1);
		String cardId = dataMap.get("card_id") + "";
		String ownCardId = MSYApplication.getInstance().getCardId();
		switch (checkStatus) {
		case 1:
			if (cardId.equals(ownCardId)) {
				status = "3";
			} else {
				status = "1";
			}

			break;
		case 2:
			if (cardId.equals(ownCardId)) {
				status = "4";
			} else {
				status = "2";
			}
			break;
		default:
			break;
		}
		return status;
	}
}

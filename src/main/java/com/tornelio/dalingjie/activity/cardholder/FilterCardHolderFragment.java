/*
 * Builds a side filter panel for a card list where the user picks an industry, a function and a
 * province, each from a list shown in a sliding layer, and then passes the choices to a registered
 * callback. Each picker list comes from card data: industry and function ids held by contacts are
 * matched against reference rows whose JSON carries an id and a name, while provinces are taken as
 * plain text. The name-to-id maps filled while building these lists are read again when the
 * confirm button turns the chosen names into ids. The result goes out only while the hosting
 * sliding menu is showing, and closing that menu or the layer clears the layer's views.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.CommonTextAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.tornelio.dalingjie.common.slidinglayer.SlidingLayer;
import com.tornelio.dalingjie.common.slidingmenu.SlidingMenu;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click handler for its own rows and buttons and as the listener for its sliding
 * layer.
 */
public class FilterCardHolderFragment extends BaseFragment implements View.OnClickListener,
		SlidingLayer.OnInteractListener {

	private TitleBarView mTitleBarView;
	private RelativeLayout rlIndustry;// 行业布局
	private RelativeLayout rlFunction;// 职能布局
	private RelativeLayout rlArea;// 地区布局
	private TextView tvIndustry;// 行业
	private TextView tvFunction;// 职能
	private TextView tvProvince;// 地区
	private Button confirmBtn;// 确定按钮
	private Button resetBtn;// 重置按钮
	private SlidingLayer mSlidingLayer;// 滑动页面布局载体
	private View industryView;
	private View functionView;
	private View provinceView;
	private Context mContext;
	/**
	 * This must be assigned before onCreate runs, because setListeners only hooks the menu's close
	 * event when this is already non-null at that moment.
	 */
	public SlidingMenu currentSlidingMenu = null;

	/**
	 * Receives the filter result on confirm; it may be null, in which case confirming only closes
	 * the menu.
	 */
	private FilterResultImpl filterDataImpl;// 监听接口

	private List<String> industryList = new ArrayList<String>();// 行业全部数据
	/**
	 * Maps an industry display name to its id. Entries are added on each rebuild and never
	 * removed, and a repeated name keeps the id that was put last.
	 */
	private HashMap<String, String> industryHM = new HashMap<String, String>();
	private List<String> functionList = new ArrayList<String>();// 职能全部数据
	/**
	 * Maps a function display name to its id, filled the same way as industryHM.
	 */
	private HashMap<String, String> functionHM = new HashMap<String, String>();
	/**
	 * Province names are used as the filter value itself, so no name-to-id map is kept for them.
	 */
	private List<String> provinceList = new ArrayList<String>();// 地区全部数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mBaseView must exist before findViews runs, and the views must be found before setViews
		// and setListeners use them.
		mBaseView = View.inflate(getActivity(), R.layout.main_right_fragment, null);
		mContext = getActivity();
		findViews();
		setViews();
		setListeners();
	}

	public SlidingLayer getSlidingLayer() {
		return mSlidingLayer;
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		rlIndustry = (RelativeLayout) mBaseView.findViewById(R.id.rl_industry);
		rlFunction = (RelativeLayout) mBaseView.findViewById(R.id.rl_function);
		rlArea = (RelativeLayout) mBaseView.findViewById(R.id.rl_area);
		tvIndustry = (TextView) mBaseView.findViewById(R.id.tv_industry);
		tvFunction = (TextView) mBaseView.findViewById(R.id.tv_function);
		tvProvince = (TextView) mBaseView.findViewById(R.id.tv_area);
		confirmBtn = (Button) mBaseView.findViewById(R.id.btn_filter);
		resetBtn = (Button) mBaseView.findViewById(R.id.btn_reset);
		mSlidingLayer = (SlidingLayer) mBaseView.findViewById(R.id.right_sliding_layer);

		// The function and province pickers are built here in advance, while the industry picker
		// is built only when its row is clicked.
		setFunctionView();
		setAreaView();
	}

	/**
	 * 行业
	 */
	private void setIndustryView() {
		industryView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_listview, null);
		TitleBarView mTitleBarView = (TitleBarView) industryView.findViewById(R.id.title_bar);
		CustomListView mListView = (CustomListView) industryView.findViewById(R.id.listview);

		CommonTextAdapter adapter = new CommonTextAdapter(mContext);
		// The list is filled before it is handed to the adapter, and the adapter keeps this same
		// list object, so the refill happens in place.
		getIndustryData();
		adapter.textList = industryList;
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(false);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("行业");
		mTitleBarView.getTitleLeft().setCompoundDrawables(null, null, null, null);
		mTitleBarView.getTitleLeft().setText("取消");
		mTitleBarView.getTitleLeft().setTextColor(getResources().getColor(R.color.font_white));
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingLayer.closeLayer(true);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are treated as one ahead of the list index, so position 1 picks
				// "全部" at index 0 and position 2 picks the first real industry.
				String value = industryList.get(position - 1);
				tvIndustry.setText(value);
				tvIndustry.setTextColor(getResources().getColor(R.color.font_red));
				mSlidingLayer.closeLayer(true);
			}
		});
	}

	/**
	 * Builds industryList as "全部" followed by the name of each reference industry whose id matches
	 * an industry id held by a contact. Names follow the order of the reference rows, not the
	 * contact list.
	 */
	private void getIndustryData() {
		// 当前联系人拥有的行业数据
		List<String> cardContactList = CardDao.getInstance(getActivity()).getContactIndustryData();

		ArrayList<HashMap<String, Object>> dataList = DataBaseDao.getInstance(mContext).getIndustryData();
		this.industryList.clear();
		this.industryList.add("全部");
		for (HashMap<String, Object> hashMap : dataList) {
			// Concatenating with an empty string turns a missing value into the text "null" rather
			// than throwing. That value then matches no contact id, so the row is skipped.
			Map mapData = JsonUtil.jsonStrToMap(hashMap.get("jsondata") + "");

			String id = mapData.get("id") + "";
			// The name is added once for each matching entry, so an id listed twice by contacts
			// shows its name twice in the list.
			for (String string : cardContactList) {
				if (string.equals(id)) {
					String name = mapData.get("name") + "";// 获取行业名
					industryHM.put(name, id);
					industryList.add(name);
				}
			}
		}
	}

	private void setFunctionView() {
		functionView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_listview, null);
		TitleBarView mTitleBarView = (TitleBarView) functionView.findViewById(R.id.title_bar);
		CustomListView mListView = (CustomListView) functionView.findViewById(R.id.listview);
		CommonTextAdapter adapter = new CommonTextAdapter(mContext);
		getFunctionData();
		adapter.textList = functionList;
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(false);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("职能");
		mTitleBarView.getTitleLeft().setCompoundDrawables(null, null, null, null);
		mTitleBarView.getTitleLeft().setText("取消");
		mTitleBarView.getTitleLeft().setTextColor(getResources().getColor(R.color.font_white));
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingLayer.closeLayer(true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = functionList.get(position - 1);
				tvFunction.setText(value);
				tvFunction.setTextColor(getResources().getColor(R.color.font_red));
				mSlidingLayer.closeLayer(true);
			}
		});
	}

	private void getFunctionData() {
		// Same matching as getIndustryData, but it uses contact role ids against the competency
		// reference rows.
		List<String> cardContactList = CardDao.getInstance(getActivity()).getContactRoleData();

		ArrayList<HashMap<String, Object>> dataList = DataBaseDao.getInstance(mContext).getCompetencyData();
		this.functionList.clear();
		this.functionList.add("全部");
		for (HashMap<String, Object> hashMap : dataList) {
			Map mapData = JsonUtil.jsonStrToMap(hashMap.get("jsondata") + "");

			String id = mapData.get("id") + "";
			for (String string : cardContactList) {
				if (string.equals(id)) {
					String name = mapData.get("name") + "";// 获取职能名
					functionHM.put(name, id);
					functionList.add(name);
				}
			}
		}
	}

	/**
	 * 获取省份数据
	 */
	private void getProvinceData() {
		// The list is cleared first so that repeated calls from the click handler do not stack
		// duplicate entries.
		this.provinceList.clear();
		provinceList.add("全部");
		List<String> cardContactList = CardDao.getInstance(getActivity()).getContactProvinceData();
		for (String provinceStr : cardContactList) {
			provinceList.add(provinceStr);
		}
	}

	/**
	 * 地区
	 */
	private void setAreaView() {
		provinceView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_listview, null);
		TitleBarView mTitleBarView = (TitleBarView) provinceView.findViewById(R.id.title_bar);
		CustomListView mListView = (CustomListView) provinceView.findViewById(R.id.listview);
		CommonTextAdapter adapter = new CommonTextAdapter(mContext);
		getProvinceData();
		adapter.textList = provinceList;
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(false);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("省份");
		mTitleBarView.getTitleLeft().setCompoundDrawables(null, null, null, null);
		mTitleBarView.getTitleLeft().setText("取消");
		mTitleBarView.getTitleLeft().setTextColor(getResources().getColor(R.color.font_white));
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingLayer.closeLayer(true);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen province text is later sent as is when the user confirms, including
				// "全部".
				String value = provinceList.get(position - 1);
				tvProvince.setText(value);
				tvProvince.setTextColor(getResources().getColor(R.color.font_red));
				mSlidingLayer.closeLayer(true);
			}
		});
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("筛选");
		mTitleBarView.getTitleLeft().setCompoundDrawables(null, null, null, null);
		mTitleBarView.getTitleLeft().setText("取消");
		mTitleBarView.getTitleLeft().setTextColor(getResources().getColor(R.color.font_white));
	}

	@Override
	protected void setListeners() {
		confirmBtn.setOnClickListener(this);
		rlIndustry.setOnClickListener(this);
		rlFunction.setOnClickListener(this);
		rlArea.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		// This replaces any click listener set on the left title button, so a tap reaches onClick
		// as title_btn_left.
		mTitleBarView.getTitleLeft().setOnClickListener(this);
		mSlidingLayer.setOnInteractListener(this);
		// 菜单关闭时一并关闭已打开的滑动页面
		if (currentSlidingMenu != null)
			currentSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

				@Override
				public void onClose() {
					// The layer reference is checked because the close event can fire whenever the
					// menu closes.
					if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
						mSlidingLayer.closeLayer(true);
					}
				}
			});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_btn_left:// 取消按钮
			if (currentSlidingMenu != null && currentSlidingMenu.isMenuShowing()) {
				currentSlidingMenu.showContent();
			}
			break;
		case R.id.rl_industry:// 行业布局
			// The industry branch clears the layer before building its view, while the function
			// and province branches build first and then clear. In each branch the new view is
			// added and opened only if the layer is not already open.
			mSlidingLayer.removeAllViews();
			setIndustryView();// 在行业布局的时候才进行数据筛选
			if (!mSlidingLayer.isOpened()) {
				mSlidingLayer.addView(industryView);
				mSlidingLayer.openLayer(true);
			}
			break;
		case R.id.rl_function:// 职能布局
			// Rebuilding on every click reloads the contact data, so the list reflects the current
			// cards.
			setFunctionView();
			mSlidingLayer.removeAllViews();
			if (!mSlidingLayer.isOpened()) {
				mSlidingLayer.addView(functionView);
				mSlidingLayer.openLayer(true);
			}
			break;
		case R.id.rl_area:// 地区布局
			setAreaView();
			mSlidingLayer.removeAllViews();
			if (!mSlidingLayer.isOpened()) {
				mSlidingLayer.addView(provinceView);
				mSlidingLayer.openLayer(true);
			}
			break;
		case R.id.btn_filter:// 确定 筛选业务

			if (currentSlidingMenu != null && currentSlidingMenu.isMenuShowing()) {
				currentSlidingMenu.showContent();
				// The filter is passed on only when the menu was showing at the moment confirm was
				// pressed; otherwise the tap does nothing.
				if (getFilterDataImpl() != null) {
					// The labels are turned back into ids through the maps. For example, with
					// industryHM holding "IT" mapped to "12" and tvIndustry showing "IT",
					// industryStr becomes "12", while a label of "全部" has no entry and yields
					// null.
					String functionStr = functionHM.get(tvFunction.getText().toString());
					String provinceStr = tvProvince.getText().toString();
					String industryStr = industryHM.get(tvIndustry.getText().toString());
					getFilterDataImpl().onFilterData(functionStr, provinceStr, industryStr);
				}

			}
			break;
		case R.id.btn_reset:// 重置按钮
			// Resetting only restores the labels and their gray color. Because "全部" maps to no id,
			// a confirm after a reset sends null for function and industry and "全部" for province.
			tvFunction.setText("全部");
			tvProvince.setText("全部");
			tvIndustry.setText("全部");

			tvFunction.setTextColor(getResources().getColor(R.color.font_blackGray));
			tvProvince.setTextColor(getResources().getColor(R.color.font_blackGray));
			tvIndustry.setTextColor(getResources().getColor(R.color.font_blackGray));
			break;
		default:
			break;
		}
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onClosed() {
		// Empties the layer once it has closed, so the next picker opened starts without a
		// leftover list view.
		mSlidingLayer.removeAllViews();
	}

	public FilterResultImpl getFilterDataImpl() {
		return filterDataImpl;
	}

	/**
	 * Call this before the user confirms, because onClick reads the callback at confirm time.
	 */
	public void setFilterDataImpl(FilterResultImpl filterDataImpl) {
		this.filterDataImpl = filterDataImpl;
	}

}

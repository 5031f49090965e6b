/*
 * Shows the activities of one circle in a list that allows pull-to-refresh. When the host activity
 * is created, the views are wired to an adapter over activityList, and getDataAsyncTask posts the
 * circle id taken from the host's "item" extra to the server. A successful reply becomes
 * RecommendItem objects that replace activityList and the adapter's list together. A server
 * failure or a blank reply shows an alert instead and leaves the list unchanged. Tapping a row
 * opens ActivityDetailActivity with a copy of that row's id and data.
 */
package com.tornelio.dalingjie.activity.mycoterie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.ActivityDetailActivity;
import com.tornelio.dalingjie.adapter.RecommendActivityAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子 -> 活动
 *
 */
public class ActivityFragment extends BaseFragment{

	private CustomListView mCustomListView;		// 列表
	private RecommendActivityAdapter mActivityAdapter;
	/**
	 * Starts empty so the adapter has a list before any data arrives. A successful fetch replaces
	 * it rather than filling it, and the click handler indexes whatever list this field holds at
	 * click time.
	 */
	private List<RecommendItem> activityList=new ArrayList<RecommendItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container,false);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图初始化
		findViews();
		// Runs after findViews, which sets the mCustomListView that this and setListeners use. The
		// fetch starts only after the adapter exists, because onPostExecute writes to it.
		setViews();
		setListeners();
		
		// 初始化数据
		new getDataAsyncTask(getActivity()).execute();
	}
	
	@Override
	protected void findViews() {
		// Searches the host activity's view tree, which contains this fragment's inflated layout
		// by the time onActivityCreated calls this.
		mCustomListView = (CustomListView) getActivity().findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {
		mActivityAdapter = new RecommendActivityAdapter(getActivity(), activityList);
		mCustomListView.setAdapter(mActivityAdapter);
		mCustomListView.setCanLoadMore(false);
		// Refresh is on and load-more is off, which matches a request that only ever asks for page
		// 1.
		mCustomListView.setCanRefresh(true);
	}

	@Override
	protected void setListeners() {
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),ActivityDetailActivity.class);
				// The click position is one above the list index, so position 1 selects
				// activityList.get(0).
				RecommendItem item = activityList.get( arg2 - 1 );
				// Only id and mapData are copied into a fresh RecommendItem, so the detail screen
				// receives just these two fields through the "item" extra.
				RecommendItem tempItem = new RecommendItem();
				tempItem.id = item.id;
				tempItem.mapData = item.mapData;
				intent.putExtra("item", tempItem);
				startActivity(intent);
			}
		});
	}
	
	private class getDataAsyncTask extends ProgressAsyncTask {
        String message = null;
        private String responseStatus = null;
        boolean isSuccess = false;
        List<RecommendItem> resultList = new ArrayList<RecommendItem>();// 取到的活动, 成功时在界面线程换入

        public getDataAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected int doTask() {
            super.setProgressDlgMessage("获取话题数据...");
            String url = "http://api.example/Service//Card/getTopicsOrActivity";
            RequestParams params = new RequestParams();
            // The circle TopicAndActivityActivity shows, type 2 (activities), first page of 20 items.
            params.put("circle_id", ((RecommendItem) activity.getIntent().getSerializableExtra("item")).id);
            params.put("type", "2");
            params.put("pageNumber", "1");
            params.put("pageCount", "20");
            // A blank or missing response takes the return-3 branch below; otherwise the body is
            // parsed as a JSON object.
            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            if (StringUtil.isNotBlank(data)) {
                @SuppressWarnings("rawtypes")
				Map mapData = JsonUtil.jsonStrToMap(data);
                // Concatenating with "" turns a missing status into the text "null", so
                // responseStatus is never null here. For example, a reply without a status fails
                // the check below and yields code 2 with whatever message field it carries.
                responseStatus = "" + mapData.get("status");
                if (responseStatus != null && responseStatus.equals("1")) {
                    isSuccess = true;
                    String dataList = "" + mapData.get("datalist");
                    // Each datalist entry becomes one RecommendItem whose id is its "id" value as
                    // text and whose mapData is the whole entry, kept in server order.
                    List<HashMap<String, String>> activityMaps =  JsonUtil.stringToHashMapList(dataList);

                    for( HashMap<String, String> map : activityMaps ){
                    	RecommendItem item = new RecommendItem();
                    	item.id = ""+map.get("id");
                    	item.mapData = map;
                    	resultList.add(item);
                    }
                } else {
                    isSuccess = false;
                    message = (String) mapData.get("message");
                }
            } else {
                // 无响应数据，按网络错误处理
                return 3;
            }
            // Yields 1 after a successful parse and 2 when the status was not 1; a blank response
            // has already returned 3.
            return isSuccess ? 1 : (!isSuccess ? 2 : 3);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
            	// The list filled in doTask replaces the shown one only on success, so a failed
            	// fetch keeps the earlier items.
            	activityList = resultList;
            	// The field and the adapter's list must both point at the new list, because the
            	// click handler reads activityList while the adapter draws from its own reference.
            	mActivityAdapter.list = activityList;
            	mActivityAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                // Code 2 shows the server's message, and code 3 below shows a fixed network-error
                // text. Each alert's only button just closes it.
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setCancelable(true).setMessage(message)
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } else if (result == 3) {
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setCancelable(true).setMessage("网络连接出错，请重新登录系统！")
                        .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            // The base class handling runs after the list or alert has been updated, for every
            // result code.
            super.onPostExecute(result);
        }
    }
}

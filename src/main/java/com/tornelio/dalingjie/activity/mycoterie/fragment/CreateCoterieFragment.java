/*
 * Lists the circles the current card created, reading them first from the local MyCoterieDao cache
 * and then refreshing that cache from the server. onActivityCreated wires the views, fills the
 * list from the database, and starts getCoterieDataAsyncTask. That task posts the card id with
 * type "1" and stores each returned circle as JSON under its id and that type. On success the list
 * is read back from the database, so the list is never filled from the raw reply; on failure an
 * alert appears and the cached rows stay. Tapping a row opens JoinCircleDetailActivity with isJoin
 * false.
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

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycoterie.JoinCircleDetailActivity;
import com.tornelio.dalingjie.adapter.MyCreateCoterieAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.db.MyCoterieDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.CustomListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的圈子 -> 我创建的圈子
 *
 */
public class CreateCoterieFragment extends BaseFragment {

	private CustomListView mCustomListView;		// 列表
	private MyCreateCoterieAdapter mCoterieAdapter;	
	/**
	 * Holds rows read from the database under type "1". The rows are shared by the adapter and the
	 * click handler, so every reassignment updates both references.
	 */
	private List<RecommendItem> myCreateCoterieList=new ArrayList<RecommendItem>();
	
	// 本地数据库 获取数据
	private final static String MY_CREATE_COTERIE = "1";	// 我创建的圈子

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
		setViews();
		// initData needs the adapter built by setViews and runs before the fetch starts, so cached
		// circles appear while the request is still in flight.
		initData();
		setListeners();
		
		// 初始化数据
		new getCoterieDataAsyncTask(getActivity()).execute();
	}
	
	@Override
	protected void findViews() {
		mCustomListView = (CustomListView) getActivity().findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {
		mCoterieAdapter = new MyCreateCoterieAdapter(getActivity(), myCreateCoterieList);
		mCustomListView.setAdapter(mCoterieAdapter);
		mCustomListView.setCanLoadMore(false);
		// Refresh and load-more are both off, so the list changes only through initData or a
		// completed fetch.
		mCustomListView.setCanRefresh(false);
	}
	
	private void initData(){
		// Replaces the field with the list the DAO returns instead of filling the old one. The
		// adapter's list is reassigned to match, so drawing and click lookups use the same rows.
		myCreateCoterieList=MyCoterieDao.getInstance(getActivity()).getCoterieData(MY_CREATE_COTERIE);
		mCoterieAdapter.list = myCreateCoterieList;
		mCoterieAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListeners() {
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),JoinCircleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isJoin", false);
				// The whole cached item is passed with isJoin false, the opposite of the
				// joined-circles list. Position 1 maps to index 0.
				bundle.putSerializable("item", myCreateCoterieList.get( arg2 - 1 ));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private class getCoterieDataAsyncTask extends ProgressAsyncTask {
        String message = null;
        private String responseStatus = null;
        boolean isSuccess = false;

        public getCoterieDataAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected int doTask() {
            super.setProgressDlgMessage("获取圈子数据...");
            String url = "http://api.example/Service//Card/getCreateOrJoinCircle";
            RequestParams params = new RequestParams();
            // When isDebug is set, a fixed card id is sent; otherwise the id comes from
            // MSYApplication.
            if( isDebug ) {
            	params.put("card_id", "10010");
            } else {
            	params.put("card_id", MSYApplication.getInstance().getCardId());
            }
            params.put("type", MY_CREATE_COTERIE);
            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            if (StringUtil.isNotBlank(data)) {
                @SuppressWarnings("rawtypes")
				Map mapData = JsonUtil.jsonStrToMap(data);
                // A missing status becomes the text "null" through concatenation, so it fails the
                // check below and yields code 2.
                responseStatus = "" + mapData.get("status");
                if (responseStatus != null && responseStatus.equals("1")) {
                    isSuccess = true;
                    String circlesData = "" + mapData.get("circles");
                    List<Map<String, Object>> circleMaps =  JsonUtil.stringToMapList(circlesData);
                    
                    // Each circle map is serialized back to JSON and written through the DAO with
                    // its id and the created type "1". The on-screen list is changed only later,
                    // in onPostExecute.
                    for( Map<String, Object> map : circleMaps ){
                    	String id = ""+map.get("id");
                    	String jsonData = JsonUtil.mapToJson(map);
                    	MyCoterieDao.getInstance(activity).insertgetCoterieData(id, MY_CREATE_COTERIE, jsonData);
                    }
                } else {
                    isSuccess = false;
                    message = (String) mapData.get("message");
                }
            } else {
                // 无响应数据，按网络错误处理
                return 3;
            }
            // Returns 1 when the status was 1 and 2 otherwise; a blank response has already
            // returned 3.
            return isSuccess ? 1 : (!isSuccess ? 2 : 3);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
            	
            	// The list is read back from the database after the inserts instead of being built
            	// from the reply, so it shows what the DAO now returns for type "1".
            	myCreateCoterieList=MyCoterieDao.getInstance(activity).getCoterieData(MY_CREATE_COTERIE);
            	mCoterieAdapter.list = myCreateCoterieList;
        		mCoterieAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                // Code 2 shows the server's message, and code 3 below shows a fixed network-error
                // text. Both alerts close on their only button and leave the list as it was.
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
            super.onPostExecute(result);
        }
    }
}

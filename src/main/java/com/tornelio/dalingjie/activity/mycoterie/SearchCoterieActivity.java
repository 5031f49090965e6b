/*
 * Searches circles by title on the server and lists the matches; tapping a match opens its join
 * detail screen. The search button checks the input, closes the keyboard and starts a progress
 * task. The task posts the title, parses the JSON reply into RecommendItem rows off the UI thread
 * and returns a result code. onPostExecute then either swaps the new rows into the list shared by
 * the adapter and the click handler, or shows an alert. Each search replaces the previous results
 * rather than adding to them.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.MyCreateCoterieAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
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

public class SearchCoterieActivity extends BaseFragmentActivity {

    private EditText titleSearchEdt;
    private CustomListView mCustomListView;
    private Button searchBtn;
    private ImageView backImg;
    private MyCreateCoterieAdapter mCoterieAdapter;
    private String mSearchText;
    /**
     * Shared with the adapter and read by the click handler; replaced whole after each successful
     * search.
     */
    private List<RecommendItem> searchCoterieList = new ArrayList<RecommendItem>();
    private LinearLayout nodataLayout;
    private ImageButton searchclearBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listview);

        findViews();
        setViews();
        setListeners();
    }

    @Override
    protected void findViews() {
        mCustomListView = (CustomListView) findViewById(R.id.listview);
        titleSearchEdt = (EditText) findViewById(R.id.et_title_search);
        searchclearBtn = (ImageButton) findViewById(R.id.search_clear);
        searchBtn = (Button) findViewById(R.id.title_btn_right);
        nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        titleSearchEdt.setHint("点击搜索圈子");
        searchBtn.setText("搜索");
        backImg = (ImageView) findViewById(R.id.title_btn_left);
    }

    @Override
    protected void setViews() {
        mCoterieAdapter = new MyCreateCoterieAdapter(this, searchCoterieList);
        mCustomListView.setAdapter(mCoterieAdapter);
        // With load-more and pull-to-refresh both off, the results change only through the search
        // button.
        mCustomListView.setCanLoadMore(false);
        mCustomListView.setCanRefresh(false);
    }

    @Override
    protected void setListeners() {
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                Intent intent = new Intent(SearchCoterieActivity.this, JoinCircleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isJoin", false);
                // The click position minus one gives the result index, so position 1 opens the
                // first match.
                bundle.putSerializable("item", searchCoterieList.get(position - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("ShowToast")
            public void onClick(final View v) {
                final String searchText = titleSearchEdt.getText().toString();
                if (StringUtil.isBlank(searchText)) {
                    // Blank or whitespace-only input never reaches the server.
                    Toast.makeText(SearchCoterieActivity.this, "请输入搜索的内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is closed using the button's window token. Each press then
                    // starts a new task with the text exactly as typed, so leading and trailing
                    // spaces are sent too.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    new searchCoterieDataAsyncTask(SearchCoterieActivity.this, searchText).execute();
                }

            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        searchclearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Clears only the input text; the current results stay in the list until the next
                // successful search.
                titleSearchEdt.setText("");

            }
        });

    }

    /**
     * Progress-dialog task whose doTask sends the request and returns a code: 1 for success, 2 for
     * a refusal from the server with a message, or 3 for anything else. onPostExecute turns these
     * codes into UI updates.
     */
    private class searchCoterieDataAsyncTask extends ProgressAsyncTask {

        /**
         * Server message copied in doTask when status is "0" and shown by the alert for code 2.
         */
        String message = null;
        String searchText = null;// 搜索文本框输入的文字
        List<RecommendItem> resultList = new ArrayList<RecommendItem>();// 搜索结果, 成功时在界面线程换入

        public searchCoterieDataAsyncTask(final Activity activity, final String searchText) {
            super(activity);
            this.searchText = searchText;
        }

        @Override
        protected int doTask() {
            // Defaults to 3, so an empty reply or any status other than "1" or "0" ends in the
            // network error alert; for example, a reply with status "5" returns 3.
            int successResult = 3;

            super.setProgressDlgMessage("获取圈子数据...");

            String url = "http://interface.service.example/Service//Card/searchCircle";

            // 搜索圈子
            final RequestParams params = new RequestParams();
            params.put("circle_title", searchText);
            // The paging values are sent as fixed strings and no later page is ever requested, so
            // whatever the server returns for page 1 is the whole result.
            params.put("pageNumber", "1");
            params.put("pageCount", "100");

            // 访问网络，获取结果
            String dataResult = NetworkUtil.postHttpContentStr(url, params.toByte());

            if (StringUtil.isNotBlank(dataResult)) {
                Map mapData = JsonUtil.jsonStrToMap(dataResult);
                // Concatenating with "" makes the status a string even when it is a number or
                // absent; a missing status becomes "null" and falls through to code 3.
                String status = mapData.get("status") + "";
                if (status != null && status.equals("1")) {// 搜索成功
                    // datalist is turned back into a string and parsed into one map per circle.
                    // Each map is kept whole as the item's mapData, with its id copied out.
                    String coterieData = mapData.get("datalist") + "";
                    final List<HashMap<String, String>> coterieMaps = JsonUtil
                            .stringToHashMapList(coterieData);
                    for (HashMap<String, String> map : coterieMaps) {
                        String id = map.get("id") + "";

                        RecommendItem item = new RecommendItem();
                        item.id = id;
                        item.mapData = map;
                        resultList.add(item);
                    }
                    successResult = 1;
                } else if (status != null && status.equals("0")) {
                    message = (String) mapData.get("message");
                    successResult = 2;
                }

            }

            return successResult;
        }

        @Override
        protected void onPostExecute(final Integer result) {

            if (result == 1) {
                // Runs on the UI thread, so the field, the adapter list and the click handler all
                // switch to the new results together before the redraw.
                searchCoterieList = resultList;
                mCoterieAdapter.list = searchCoterieList;
                mCoterieAdapter.notifyDataSetChanged();

            } else if (result == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错，请重新登录系统！");
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                }).show();
            }

            // Runs for every result code, after whichever branch was taken.
            mCustomListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}

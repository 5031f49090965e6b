/*
 * Shows recommended topics read from the local topic store in a list and opens a topic's detail
 * screen when a row is tapped. onCreate builds the adapter over an empty list in setViews, then
 * loads the stored data into it in initData, so setViews must run before initData. The activity
 * field and the adapter's list are kept pointing at the same list, which the click handler
 * indexes.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.RecommendTopicAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.db.RecommandTopicDao;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐话题
 */
public class RecommendTopicActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Starts empty so the adapter has a list to bind to; initData replaces it with the stored
     * topics.
     */
    private List<RecommendItem> recommendTopicList = new ArrayList<RecommendItem>();
    private CustomListView mCustomListView;
    private RecommendTopicAdapter mTopicAdapter;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_height_listview);

        findViews();
        setViews();
        initData();
        setListeners();
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mCustomListView = (CustomListView) findViewById(R.id.listview);
    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("推荐话题");
        mTopicAdapter = new RecommendTopicAdapter(this, recommendTopicList);
        mCustomListView.setAdapter(mTopicAdapter);
        mCustomListView.setCanLoadMore(false);
        mCustomListView.setCanRefresh(true);
    }

    private void initData() {
        
        // The field and the adapter's list are both reassigned to the same returned list, so the
        // rows shown and the list read on click stay in step; notifyDataSetChanged then redraws
        // them.
        recommendTopicList = RecommandTopicDao.getInstance(RecommendTopicActivity.this).getRecommandTopicData();
        mTopicAdapter.list=recommendTopicList;
        mTopicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListeners() {
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                 Intent intent = new Intent(RecommendTopicActivity.this, TopicDetailActivity.class);
                 // The data index is the click position minus one, so position 1 passes the first
                 // stored topic as the serializable "item" extra that TopicDetailActivity reads.
                 intent.putExtra("item", recommendTopicList.get(position - 1));
                 startActivity(intent);
            }
        });

        // 点击标题栏左边
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(final View v) {

    }
}

/*
 * Shows a single topic passed in by the caller. The serializable "item" extra is flattened into
 * one row for a topic list adapter, and a picture grid is set up below it. The launching intent
 * must carry that extra, since setViews reads its mapData right away. Apart from the title bar's
 * back button, the screen has no interaction.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.CommonPictureGridViewAdapter;
import com.tornelio.dalingjie.adapter.RecommendTopicAdapter;
import com.tornelio.dalingjie.adapter.TopicListViewAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.util.DateUtil;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情页面
 */
public class TopicDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<RecommendItem> sortCardContactList = new ArrayList<RecommendItem>();
    private CustomListView mCustomListView;
    private RecommendTopicAdapter mTopicAdapter;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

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
        // The topic list shows the topic handed over as "item" in one row, a map keyed topic_time,
        // topic_company, topic_detail and topic_name.
        RecommendItem item = (RecommendItem) getIntent().getSerializableExtra("item");
        ListView listview = (ListView) findViewById(R.id.activity_topic_listview);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        // Each value is concatenated with "", so a missing key shows as the text "null"; the time
        // value is passed through DateUtil before display.
        map.put("topic_time", DateUtil.getDateTimeString("" + item.mapData.get("time")));
        map.put("topic_company", "" + item.mapData.get("company"));
        map.put("topic_detail", "" + item.mapData.get("content"));
        map.put("topic_name", "" + item.mapData.get("name"));
        list.add(map);
        listview.setAdapter(new TopicListViewAdapter(this, list));
        GridView gridview = (GridView) findViewById(R.id.activity_topic_gridview);
        // The grid adapter gets only the context, so its content does not come from the topic
        // item.
        gridview.setAdapter(new CommonPictureGridViewAdapter(this));
    }

    private void initData() {

    }

    @Override
    protected void setListeners() {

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

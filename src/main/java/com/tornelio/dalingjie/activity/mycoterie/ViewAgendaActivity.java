/*
 * Shows an activity's agenda as a header view with the start time and one list row with the
 * schedule text. Both come from the mapData of the serializable "item" extra. onCreate reads that
 * extra before findViews and setViews because the header and the row are built from it. The
 * launching intent must therefore carry extras that include the item.
 */
package com.tornelio.dalingjie.activity.mycoterie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.AgendaListViewAdapter;
import com.tornelio.dalingjie.bean.RecommendItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动议程
 */
public class ViewAgendaActivity extends BaseFragmentActivity {

    private CustomListView mCustomListView;
    private AgendaListViewAdapter adapter;
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TitleBarView mTitleBarView;
    private RecommendItem reCommendItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview);

        reCommendItem = (RecommendItem) getIntent().getExtras().getSerializable(
                "item");
        findViews();
        setViews();
        setListeners();
    }

    public View getHeadView() {
        View headView = LayoutInflater.from(this).inflate(
                R.layout.listview_head_agenda, null);
        TextView time = (TextView) headView
                .findViewById(R.id.agenda_head_time);
        // String concatenation turns a missing start_time into the text "null" rather than
        // failing.
        time.setText("" + reCommendItem.mapData.get("start_time"));
        return headView;
    }

    @Override
    protected void findViews() {

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mCustomListView = (CustomListView) findViewById(R.id.listview);
        // With load-more and refresh off, the list stays exactly as built in setViews.
        mCustomListView.setCanLoadMore(false);
        mCustomListView.setCanRefresh(false);
    }

    @Override
    protected void setViews() {
        mTitleBarView
                .setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
                        View.GONE);
        mTitleBarView.setTitleText("活动议程");

        // One row holding the activity's schedule as it was given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("agenda_contain", "" + reCommendItem.mapData.get("schedule"));
        list.add(map);
        // The header is added before setAdapter, an order older ListView versions require; it then
        // sits above the single schedule row.
        mCustomListView.addHeaderView(getHeadView());
        adapter = new AgendaListViewAdapter(this, list);
        mCustomListView.setAdapter(adapter);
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
}

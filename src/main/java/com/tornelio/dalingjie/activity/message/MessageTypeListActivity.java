/*
 * Lists message categories and opens the matching screen when one is tapped, passing the tapped
 * list position on as the "msgType" extra. setViews fills the adapter with two empty MessageItem
 * placeholders, so the categories shown come from MessageTypeAdapter rather than from item data.
 * Paging and pull-to-refresh are both turned off.
 */
package com.tornelio.dalingjie.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.MessageTypeAdapter;
import com.tornelio.dalingjie.bean.MessageItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.CustomListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class MessageTypeListActivity extends BaseFragmentActivity {
	private TitleBarView mTitleBarView;
    private CustomListView mCustomListView;
    
    private MessageTypeAdapter messageTypeAdapter = null;
    public List<MessageItem> messageList = new ArrayList<MessageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		findViews();
		setViews();
        setListeners();
	}
	

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mCustomListView = (CustomListView)findViewById(R.id.listview);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText("消息");
		
		// The two blank items only give the adapter entries to render; their fields are not read
		// here.
		messageList.add(new MessageItem());
		messageList.add(new MessageItem());
		
        messageTypeAdapter = new MessageTypeAdapter(this, messageList);
        mCustomListView.setAdapter(messageTypeAdapter);
        mCustomListView.setCanLoadMore(false);
        mCustomListView.setCanRefresh(false);
	}

	@Override
	protected void setListeners() {
		//列表事件
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = null;
				// Position 1 opens RecommandMessageActivity, 3 or 5 open
				// MessageCoterieAndActivityActivity, and any other position, for example 2, opens
				// MessageActivity.
				if(position == 1){
					mIntent = new Intent(MessageTypeListActivity.this, RecommandMessageActivity.class);
				}else if(position == 3 || position == 5){
					mIntent = new Intent(MessageTypeListActivity.this, MessageCoterieAndActivityActivity.class);
				}else{
					mIntent = new Intent(MessageTypeListActivity.this, MessageActivity.class);
				}
				
				Bundle mBundle = new Bundle();
				// The raw position becomes msgType. Tapping position 4, for example, gives msgType
				// 4 downstream, which MessageDetailActivity turns into an activity apply request.
				mBundle.putInt("msgType", position);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
        });

		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageTypeListActivity.this.finish();
			}
		});
		
	}

}

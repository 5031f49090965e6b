/*
 * Shows one contact card passed in through the intent, loads the conversation with that card's
 * owner, and lets the user send messages and request or accept a card exchange. onCreate reads the
 * card map, binds the views, fills the header and the exchange button from the map, then starts a
 * background fetch of the dialogue. Four ProgressAsyncTask subclasses do the network posts in
 * doTask and update the screen in onPostExecute. Each returns 1 for success, 2 when the server
 * answers status 0 with a message, and 3 for anything else, which is shown as a network error. The
 * message list msgListMap is shared by the tasks and MsgChatAdapter: the background code only
 * builds new lists, and the adapter's list is swapped and refreshed in onPostExecute. The exchange
 * button's label also serves as its state, since onClick picks the request to send by comparing
 * that text.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.MsgChatAdapter;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 新关系对话详情界面
 */
public class ViewNewRelationDetailActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    // 标题控件
    private TitleBarView mTitleBarView;
    // 消息展示列表
    private ListView mListView;

    // 头像控件
    private ImageView imgHeadIcon;
    // 昵称控件
    private TextView tvNickName;
    // 职位控件
    private TextView tvPosition;
    // 公司名称控件
    private TextView tvCompanyName;
    // 来源控件
    private TextView tvFromData;

    // 发送消息框
    private EditText msgEdt;
    // 发送消息按钮
    private Button sendMsgBtn;
    // 同意交换按钮
    private Button agreenExchangeBtn;

    // 消息列表数据
    private List<HashMap<String, String>> msgListMap = new ArrayList<HashMap<String, String>>();
    // 消息数据适配器
    private MsgChatAdapter mMsgChatAdapter;

    // 名片信息
    private HashMap cardData = null;

    /**
     * Order matters here: the layout must be set before findViews looks up widgets, and cardData
     * must be read before setViews, which fills the header from it. The detail fetch starts last,
     * so the adapter already exists when its onPostExecute swaps the list in. The intent must
     * carry a serializable map under "cardData"; this class reads the keys pic_url, name,
     * position, company, source, check_status and card_id from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newrelation_detail);
        cardData = (HashMap) getIntent().getExtras().getSerializable("cardData");
        findViews();
        setViews();
        setListeners();
        // 读取数据
        new getRelationDetailAsyncTask(this).execute();
    }

    /**
     * Every id looked up here must exist in activity_newrelation_detail. A missing one leaves its
     * field null, and the call fails later when setViews or setListeners uses that field.
     */
    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.msg_listview);

        imgHeadIcon = (ImageView) findViewById(R.id.img_head);
        tvNickName = (TextView) findViewById(R.id.tv_nickName);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        tvFromData = (TextView) findViewById(R.id.tv_from_data);
        msgEdt = (EditText) findViewById(R.id.msg_edt);
        sendMsgBtn = (Button) findViewById(R.id.btn_send_msg);
        agreenExchangeBtn = (Button) findViewById(R.id.btn_agreen_exchange);

    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE,
                View.VISIBLE, View.GONE, View.GONE,
                View.GONE);
        mTitleBarView.setTitleText("对话");

        // The adapter starts on the empty msgListMap. Later tasks replace the adapter's
        // msgChatList with a new list rather than adding to this one.
        mMsgChatAdapter = new MsgChatAdapter(this, msgListMap);
        mListView.setAdapter(mMsgChatAdapter);

        // setValues also attaches the exchange button's listener for the statuses that allow a
        // click, so it has to run after findViews.
        setValues(cardData);
    }

    /**
     * 功能 设置数据
     * 
     * @param cardData
     */
    private void setValues(HashMap cardData) {
        // The avatar URL is the service base joined with pic_url. String concatenation turns a
        // missing key into the text "null", and the three text fields below show "null" in the
        // same case.
        ImageLoader.getInstance().displayImage("http://api.cardholder.example/" + cardData.get("pic_url"),
                imgHeadIcon, MSYApplication.options);
        tvNickName.setText("" + cardData.get("name"));
        tvPosition.setText("" + cardData.get("position"));
        tvCompanyName.setText("" + cardData.get("company"));
        // The source row is shown only when the value is present, not blank and not the literal
        // text "null". Otherwise the text, its divider line and its whole row are hidden, so no
        // empty row is left on screen.
        if(cardData.get("source")!=null&&StringUtil.isNotBlank(""+cardData.get("source"))
               &&!(""+cardData.get("source")).equalsIgnoreCase("null")){
        tvFromData.setText("" + cardData.get("source"));}
       else{    tvFromData.setVisibility(View.GONE);
          View fromLine = findViewById(R.id.from_line);
          fromLine.setVisibility(View.GONE);
          RelativeLayout fromLayout =(RelativeLayout)findViewById(R.id.from_layout);
          fromLayout.setVisibility(View.GONE);
        }

        // A missing check_status becomes the text "null", and String2Int is given 0 as its second
        // argument. Only 0, 1 and unlisted values attach the click listener; for 2, 3 and 4 the
        // button just shows a label. Example: check_status "3" labels the button 等待验证 and leaves
        // it without a listener from this method.
        int checkStatus = StringUtil.String2Int("" + cardData.get("check_status"), 0);
        switch (checkStatus) {
        case 0:// 0未申请 1同意交换 2已交换 3等待验证 4已交换
            agreenExchangeBtn.setText("申请交换");
            agreenExchangeBtn.setOnClickListener(this);
            break;
        case 1:
            agreenExchangeBtn.setText("同意");
            agreenExchangeBtn.setOnClickListener(this);
            break;
        case 2:
            agreenExchangeBtn.setText("已交换");
            break;
        case 3:
            agreenExchangeBtn.setText("等待验证");
            break;
        case 4:
            agreenExchangeBtn.setText("已交换");
            break;
        default:
            agreenExchangeBtn.setText("申请交换");
            agreenExchangeBtn.setOnClickListener(this);
            break;
        }

        // 是否可以发消息
        if (checkStatus != 0)
            sendMsgBtn.setVisibility(View.VISIBLE);
        else
            sendMsgBtn.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        // 发送消息
        sendMsgBtn.setOnClickListener(this);
        // The left title-bar view closes this activity. Nothing is passed back to the caller from
        // here.
        mTitleBarView.getTitleLeft().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 结束当前这个activity
                        ViewNewRelationDetailActivity.this.finish();
                    }
                });
    }

    /**
     * Both buttons share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // 发送消息
        case R.id.btn_send_msg:
            // Blank input is rejected with a toast, and no request is made.
            if (StringUtil.isBlank(msgEdt.getText().toString())) {
                Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
            } else {
                new sendMsgDataAsyncTask(this, msgEdt.getText().toString()).execute();
            }
            break;
        // 同意交换 / 申请交换
        case R.id.btn_agreen_exchange:
            // The branch is chosen by the button's current label, not by check_status, so whatever
            // wrote that label (setValues or exchangeAsyncTask) decides what a tap does. Once the
            // label reads 等待验证, neither branch matches and taps are ignored.
            if (agreenExchangeBtn.getText().toString().equals("同意")) {
                new agreedToSwapCardAsyncTask(this).execute();
            } else if (agreenExchangeBtn.getText().toString().equals("申请交换")) {
                // 如果有消息则发送给对方 并申请交换
                if (StringUtil.isNotBlank(msgEdt.getText().toString())) {
                    // Any typed text is sent first, but the two tasks run on their own. The
                    // exchange request does not wait for the message result, and either one can
                    // fail alone.
                    new sendMsgDataAsyncTask(this, msgEdt.getText().toString()).execute();
                }
                // A missing card_id is sent as the text "null".
                new exchangeAsyncTask(this, cardData.get("card_id") + "").execute();

            }
            break;

        default:
            break;
        }
    }

    // 同意交换
    private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {
        /**
         * This is filled only when the server answers status 0, and it is used as the text of the
         * dialog in onPostExecute.
         */
        String message = null;

        public agreedToSwapCardAsyncTask(Activity mActivity) {
            super(mActivity);
        }

        @Override
        protected int doTask() {
            // The result stays 3 for an empty response and for any status other than "1" or "0".
            // onPostExecute reports that case as a network error.
            int statusCode = 3;

            super.setProgressDlgMessage("同意交换...");
            String url = "http://api.cardholder.example/Service/Card/agreedToSwapCard";
            RequestParams params = new RequestParams();
            // The request names the current user's card and the other party's card from cardData.
            params.put("card_id", MSYApplication.getInstance().getCardId());
            params.put("send_card_id",
                    cardData.get("card_id") + "");

            String data = NetworkUtil.postHttpContentStr(url, params
                    .toByte());
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);

                // Appending "" turns a missing status into the text "null", which matches neither
                // branch, so the result stays 3.
                String status = mapData.get("status") + "";
                if (null != status && status.equals("1")) {
                    statusCode = 1;
                } else if (null != status && status.equals("0")) {
                    message = (String) mapData.get("message");
                    statusCode = 2;
                }
            }
            return statusCode;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(Integer result) {
            // On success the static flag is set and this screen is then closed. Because the flag
            // is static, it stays set after this activity has finished.
            if (result == 1) {
                // 本页面关闭 刷新上一页
                SearchRelationActivity.isFreshData = true;
                ViewNewRelationDetailActivity.this.finish();

            } else if (result == 2) {
                // Status 0 shows the server's message in a cancelable dialog whose 返回 button only
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            }
            // The base class's onPostExecute runs for every result, after any dialog has been
            // shown.
            super.onPostExecute(result);
        }

    }

    // 申请交换
    private class exchangeAsyncTask extends ProgressAsyncTask {
        String message = null;
        /**
         * The target id is fixed when the task is constructed, so the request uses the card id
         * that was read at the time of the tap.
         */
        String targetCardId = null;

        public exchangeAsyncTask(Activity mActivity, String _targetCardId) {
            super(mActivity);
            targetCardId = _targetCardId;

        }

        @Override
        protected int doTask() {
            // Unlike the other tasks, this one checks that the reply parsed to a map. A reply that
            // cannot be read as a map also ends with result 3.
            int statusCode = 3;

            super.setProgressDlgMessage("交换中...");
            String url = "http://api.cardholder.example/Service//Card/newRelationships";
            RequestParams params = new RequestParams();
            params.put("card_id", MSYApplication.getInstance().getCardId());
            params.put("target_card_id", targetCardId);

            String data = NetworkUtil.postHttpContentStr(url, params
                    .toByte());

            if (StringUtil.isNotBlank(data)) {

                Map mapData = JsonUtil.jsonStrToMap(data);
                if (mapData != null) {
                    String status = mapData.get("status") + "";
                    if (null != status && status.equals("1")) {
                        // On success the server's message is kept so it can be shown in a toast.
                        message = (String) mapData.get("message");
                        statusCode = 1;
                    } else if (null != status && status.equals("0")) {
                        message = (String) mapData.get("message");
                        statusCode = 2;
                    }
                }
            }
            return statusCode;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(Integer result) {
            // On success the button is relabelled 等待验证, the same label that check_status 3 gets in
            // setValues. Its listener stays attached, but onClick ignores that label, and the send
            // button's visibility is left unchanged.
            if (result == 1) {
                // 刷新上一页
                SearchRelationActivity.isFreshData = true;
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
                agreenExchangeBtn.setText("等待验证");
            } else if (result == 2) {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();

            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            }
            super.onPostExecute(result);
        }

    }

    // 读消息详情
    private class getRelationDetailAsyncTask extends ProgressAsyncTask {
        String message = null;

        public getRelationDetailAsyncTask(Activity mActivity) {
            super(mActivity);
        }

        @Override
        protected int doTask() {
            int statusCode = 3;

            super.setProgressDlgMessage("获取新关系...");
            String url = "http://api.cardholder.example/Service//Card/dialogueDetails";
            RequestParams params = new RequestParams();
            // When isDebug is set, a fixed test card id replaces the user's own id.
            // sendMsgDataAsyncTask uses the same switch, while both exchange tasks always send the
            // real id.
            if (isDebug) {
                params.put("card_id", "10010");
            } else {
                params.put("card_id", MSYApplication.getInstance().getCardId());
            }
            params.put("send_card_id",
                    cardData.get("card_id") + "");

            String data = NetworkUtil.postHttpContentStr(url, params
                    .toByte());
            msgListMap = new ArrayList<HashMap<String, String>>(); // 新建列表, 不在后台线程改动适配器正在显示的列表
            if (StringUtil.isNotBlank(data)) {

                Map mapData = JsonUtil.jsonStrToMap(data);

                String status = mapData.get("status") + "";
                if (null != status && status.equals("1")) {

                    // 详细内容
                    String cardInfo = mapData.get("card") + "";
                    // The reply is nested: its "card" value is parsed again as a map, and that
                    // map's dialogueList holds the messages.
                    mapData = JsonUtil.jsonStrToMap(cardInfo);

                    // 聊天数据
                    String dialogueList = mapData.get("dialogueList") + "";
                    // A missing dialogueList arrives as the text "null", which is not blank, so it
                    // still reaches stringToHashMapList. The null check in onPostExecute covers a
                    // null result from that call.
                    if (StringUtil.isNotBlank(dialogueList)) {
                        msgListMap = JsonUtil.stringToHashMapList(dialogueList);
                    }

                    // Status 1 counts as success even when no list was found. In that case the
                    // fresh empty list replaces the old messages on screen.
                    statusCode = 1;
                }

                else if (null != status && status.equals("0")) {
                    message = (String) mapData.get("message");
                    statusCode = 2;
                }
            }
            return statusCode;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                if (msgListMap == null) {
                    msgListMap = new ArrayList<HashMap<String, String>>();
                }

                // 更新页面
                mMsgChatAdapter.msgChatList = msgListMap;
                // The adapter's list field is assigned directly, so this call is what makes the
                // ListView redraw with the new rows.
                mMsgChatAdapter.notifyDataSetChanged();

            } else if (result == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            }
            super.onPostExecute(result);
        }

    }

    // 发送消息
    private class sendMsgDataAsyncTask extends ProgressAsyncTask {
        String message = null;
        /**
         * The content is captured when the task is created, so editing the input box afterwards
         * does not change what is sent.
         */
        String content = null;

        public sendMsgDataAsyncTask(Activity mActivity, String _content) {
            super(mActivity);
            content = _content;
        }

        @Override
        protected int doTask() {
            // The result codes are the same as in the other tasks: 1 sent, 2 refused with a server
            // message, 3 for anything else.
            int statusCode = 3;

            super.setProgressDlgMessage("发送消息...");
            String url = "http://api.cardholder.example/Service//Card/sendMessage";
            RequestParams params = new RequestParams();

            if (isDebug) {
                params.put("card_id", "10010");
            } else {
                params.put("card_id", MSYApplication.getInstance().getCardId());
            }
            params.put("send_card_id",
                    cardData.get("card_id") + "");
            params.put("content", content);

            String data = NetworkUtil.postHttpContentStr(url, params
                    .toByte());
            if (StringUtil.isNotBlank(data)) {

                Map mapData = JsonUtil.jsonStrToMap(data);

                String status = mapData.get("status") + "";
                if (null != status && status.equals("1")) {
                    // 发送消息成功 更新消息数据
                    HashMap<String, String> contentHashMap = new HashMap<String, String>();
                    // The sent text is added locally with 我 as the sender, so it appears without
                    // reloading the dialogue. Only the name and content keys are set for this row.
                    contentHashMap.put("name", "我");
                    contentHashMap.put("content", content);
                    msgListMap = new ArrayList<HashMap<String, String>>(msgListMap); // 复制后再加, 适配器的列表只在界面线程换
                    msgListMap.add(contentHashMap);

                    statusCode = 1;
                }

                else if (null != status && status.equals("0")) {
                    message = (String) mapData.get("message");
                    statusCode = 2;
                }
            }
            return statusCode;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // 清空输入消息控件
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is forced to show for msgEdt, and the box is then emptied. On
                // results 2 and 3 the typed text stays in the box.
                imm.showSoftInput(msgEdt, InputMethodManager.SHOW_FORCED);

                msgEdt.setText("");

                // This guard keeps the adapter from ever receiving a null list.
                if (msgListMap == null) {
                    msgListMap = new ArrayList<HashMap<String, String>>();
                }

                // 更新页面
                mMsgChatAdapter.msgChatList = msgListMap;
                mMsgChatAdapter.notifyDataSetChanged();

            } else if (result == 2) {
                // A refusal shows the server's message, and the unsent text is left in the input
                // box so it can be retried.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    };
                };
                builder.setPositiveButton("返回", back).show();
            }
            super.onPostExecute(result);
        }

    }
}

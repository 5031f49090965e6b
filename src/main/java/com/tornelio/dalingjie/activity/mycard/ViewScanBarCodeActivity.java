/*
 * Shows a scanned card and lets the user act on the exchange state it carries. onCreate reads the
 * card id and a field map from the launching intent, wires the views, and passes the map to
 * setValues. setValues fills the labels and picks the button label from the status. A click reads
 * that label back to choose between accepting a request and sending a new one. Each request runs
 * as a ProgressAsyncTask that posts form params, turns the JSON reply into result code 1, 2 or 3,
 * and reacts in onPostExecute; a third task can rebuild the same map from the server and feed it
 * to setValues.
 */
package com.tornelio.dalingjie.activity.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewScanBarCodeActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * The left control of this bar closes the screen, as set up in setListeners.
     */
    private TitleBarView mTitleBarView;

    private ImageView imgHeadIcon;

    private TextView tvNickName;
    private TextView tvPosition;
    private TextView tvCompanyName;

    /**
     * Its text is both display and state. onClick compares it to decide which request to send, so
     * every label set in setValues and exchangeAsyncTask must match the strings checked there
     * exactly.
     */
    private Button agreenExchangeBtn;

    /**
     * Id of the scanned card, taken from the "card_id" extra. The accept task and the details task
     * read it from here, and onClick passes it to the exchange task.
     */
    private String tagetCardId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_scan_result);
        // The launching intent must supply extras holding "card_id" and a serializable HashMap
        // under "mapData" with the keys setValues reads.
        tagetCardId = getIntent().getExtras().getString("card_id");
        HashMap mapData =(HashMap) getIntent().getExtras().getSerializable("mapData");
        // The views must be found before setViews, setListeners and setValues touch them, so this
        // order matters.
        findViews();
        setViews();
        setListeners();
        setValues(mapData);
    }

    @Override
    protected void findViews() {

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

        imgHeadIcon = (ImageView) findViewById(R.id.img_head);

        tvNickName = (TextView) findViewById(R.id.tv_nickName);

        tvPosition = (TextView) findViewById(R.id.tv_position);

        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);

        agreenExchangeBtn =  (Button) findViewById(R.id.btn_agreen_exchange);

    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(
                View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mTitleBarView.setTitleText("扫一扫");

    }

    /**
     * Each value is appended to "", so a missing key shows as the text "null" rather than failing.
     * Status picks the button label, and only status 1 and the default branch attach the click
     * listener, so the other labels cannot be pressed. For example, status "3" shows 等待验证 with no
     * listener, and any value outside 1–4 falls to 申请交换.
     */
    private void setValues(HashMap mapData){
        // The picture path in the map is relative and is joined to the service base address.
        ImageLoader.getInstance().displayImage(
                "http://interface.cards.example/" + mapData.get("pic_url"), imgHeadIcon,
                MSYApplication.options);

        tvNickName.setText(""+mapData.get("name"));

        tvPosition.setText(""+mapData.get("position"));

        tvCompanyName.setText(""+mapData.get("company"));


        // The status may be any object type in the map, so it is turned into text before
        // String2Int parses it.
        int checkStatus = StringUtil.String2Int(
                "" + mapData.get("status"), 0);

        switch (checkStatus) {
            // 同意交换
            case 1:
                agreenExchangeBtn.setText("同意");
                agreenExchangeBtn.setOnClickListener(this);
                break;
            // 已交换
            case 2:
                agreenExchangeBtn.setText("已交换");
                break;
            // 等待验证
            case 3:
                agreenExchangeBtn.setText("等待验证");
                break;
            // 已交换
            case 4:
                agreenExchangeBtn.setText("已交换");
                break;
            // 申请交换
            default:
                agreenExchangeBtn.setText("申请交换");
                agreenExchangeBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void setListeners() {
        // Only the left title control gets a listener here; the exchange button's listener depends
        // on status and is attached in setValues.
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_agreen_exchange:
                // Dispatch goes by label rather than by a state field. "同意" accepts the other
                // card's request and "申请交换" sends a new one. Any other label, such as 等待验证 after a
                // successful request, makes the click do nothing.
                if (agreenExchangeBtn.getText().toString().equals("同意"))
                    new agreedToSwapCardAsyncTask(
                            ViewScanBarCodeActivity.this).execute();
                else if (agreenExchangeBtn.getText().toString().equals("申请交换")) {
                    new exchangeAsyncTask(ViewScanBarCodeActivity.this,tagetCardId)
                            .execute();
                }
                break;
        }
    }

    /**
     * 判断人脉关系
     */
    private String judeRelationStatus(Map<String, Object> dataMap) {
        // Turns a relation record into the codes setValues understands. Status 1 gives "3" (等待验证)
        // when the record's card_id is the user's own card, else "1" (同意). Status 2 gives "4" or
        // "2", both shown as 已交换. Any other status returns null, which setValues then sees as the
        // text "null". Here 1 is passed to String2Int, unlike the 0 passed in setValues.
        int status = StringUtil.String2Int("" + dataMap.get("status"), 1);
        String cardId = "" + dataMap.get("card_id");
        // The user's own card id comes from the application object and is compared as a string
        // with the record's card_id.
        String ownId = MSYApplication.getInstance().getCardId();
        String relationStatus = null;

        switch (status) {
            case 1:
                if (cardId.equals(ownId)) {
                    relationStatus = "3";
                } else
                    relationStatus = "1";
                break;
            case 2:
                if (cardId.equals(ownId))
                    relationStatus = "4";
                else
                    relationStatus = "2";
                break;
        }
        return relationStatus;
    }

    // 同意交换
    private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {
        /**
         * Holds the server's message for a status "0" reply, which onPostExecute shows in a
         * dialog.
         */
        String message = null;

        public agreedToSwapCardAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected int doTask() {
            // 3 stays when the reply is blank, does not parse, or its status is neither "1" nor
            // "0", and it leads to the network error dialog.
            int resultCode = 3;
            super.setProgressDlgMessage("同意交换...");

            String url = "http://interface.cards.example/Service/Card/agreedToSwapCard";
            RequestParams params =   new RequestParams();
            // The user's card goes as card_id and the scanned card as send_card_id.
            params.put("card_id", MSYApplication.getInstance().getCardId());
            params.put("send_card_id", ViewScanBarCodeActivity.this.tagetCardId);
            params.put("source","1");


            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);
                // If the reply is not JSON the map is null, status stays null, and the code stays
                // 3.
                String status = mapData == null ? null : "" + mapData.get("status");
                if (status != null && status.equals("1")) {
                    resultCode = 1;
                } else if (status != null && status.equals("0")) {
                    this.message = (String) mapData.get("message");
                    resultCode = 2;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the screen closes rather than relabelling the button. Code 2 shows the
            // server's own message and code 3 a generic network error; both dialogs only dismiss.
            if (result == 1) {
                ViewScanBarCodeActivity.this.finish();
            } else if (result == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(this.message);
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
            super.onPostExecute(result);
        }

    }

    // 申请交换
    private class exchangeAsyncTask extends ProgressAsyncTask {
        /**
         * Holds the server message for both success and refusal, since either is shown as a toast.
         */
        String message = null;
        String targetCardId = null;

        /**
         * The target id is passed in here, while the other two tasks read tagetCardId from the
         * activity.
         */
        public exchangeAsyncTask(Activity activity, String targetCardId) {
            super(activity);
            this.targetCardId = targetCardId;
        }

        @Override
        protected int doTask() {
            int resultCode = 3;
            super.setProgressDlgMessage("交换中...");

            String url = "http://interface.cards.example/Service//Card/newRelationships";
            RequestParams params =   new RequestParams();
            params.put("card_id", MSYApplication.getInstance().getCardId());
            // The scanned card is sent as target_card_id, the same key the details request uses.
            params.put("target_card_id", this.targetCardId);
            params.put("source","1");



            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);
                // A reply that is not JSON skips every branch and leaves code 3.
                if (mapData != null) {
                    String status = "" + mapData.get("status");
                    if (status != null && status.equals("1")) {
                        this.message = (String) mapData.get("message");
                        resultCode = 1;
                    } else if (status != null && status.equals("0")) {
                        this.message = (String) mapData.get("message");
                        resultCode = 2;
                    }
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Success shows the server message and relabels the button 等待验证. The listener stays
            // attached, but onClick ignores that label, so a second request cannot be sent from
            // this screen.
            if (result == 1) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT)
                        .show();
                ViewScanBarCodeActivity.this.agreenExchangeBtn
                        .setText("等待验证");
            } else if (result == 2) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT)
                        .show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错！");
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
            super.onPostExecute(result);
        }

    }

    // 获取名片详情及交换状态
    private class getCardDateAsynTask extends ProgressAsyncTask {

        String message = null;
        /**
         * Receives a card map from the details reply after its status is enriched, and
         * onPostExecute passes it to setValues.
         */
        HashMap mapData = null;

        public getCardDateAsynTask(Activity activity) {
            super(activity);

        }

        @Override
        protected int doTask() {
            // Every branch below assigns a code, so no default is needed.
            int resultCode;
            super.setProgressDlgMessage("正在获取数据...");

            String url = "http://interface.cards.example/Service/Card/getCardDetails";
            RequestParams params =   new RequestParams();
            params.put("card_id", MSYApplication.getInstance().getCardId());
            params.put("target_card_id", ViewScanBarCodeActivity.this.tagetCardId);

            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);
                if (mapData != null) {
                    // The card list is only read when the details status is "1"; "0" carries a
                    // message, and anything else counts as an error.
                    String status = "" + mapData.get("status");
                    if (status != null && status.equals("1")) {
                        // 解析名片列表
                        String cards = "" + mapData.get("card");
                        if (StringUtil.isNotBlank(cards)) {
                            List<HashMap<String, String>> cardMap = JsonUtil
                                    .stringToHashMapList(cards);
                            // Each card gets its own getRequestState call with its card_id as the
                            // single target_ids[0] entry. this.mapData is overwritten on every
                            // pass, so with several cards only the last one reaches setValues.
                            for (HashMap<String, String> map : cardMap) {
                                url = "http://interface.cards.example/Service//Card/getRequestState";
                                RequestParams stateParams =   new RequestParams();
                                stateParams.put("card_id", MSYApplication.getInstance().getCardId());
                                stateParams.put("target_ids[0]", map.get("card_id"));


                                // The local data, mapData and status variables from the details
                                // reply are reused for this reply. A failed or unparseable state
                                // reply leaves the card's own status field in place.
                                data = NetworkUtil.postHttpContentStr(url,stateParams.toByte());
                                if (StringUtil.isNotBlank(data)) {
                                    mapData = JsonUtil.jsonStrToMap(data);
                                    if (mapData != null) {
                                        status = "" + mapData.get("status");
                                        if (status != null
                                                && status.equals("1")) {
                                            // 解析交换状态列表
                                            String cardInfo = ""
                                                    + mapData.get("datalist");
                                            // Only the first relation record counts.
                                            List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                                            if (relationList != null && !relationList.isEmpty()) {
                                                // For example, a record with status 1 and the user's
                                                // own card_id yields "3", so setValues shows 等待验证.
                                                map.put("status", ViewScanBarCodeActivity.this
                                                        .judeRelationStatus(relationList.get(0)));
                                                map.put("source",
                                                        "" + relationList.get(0).get("source"));
                                            } else {
                                                // A blank or empty list means no request exists yet. The "0"
                                                // then lands in the default branch of setValues,
                                                // which offers "申请交换".
                                                map.put("status", "0");
                                                map.put("source", null);
                                            }
                                        }
                                    }
                                }
                                this.mapData =  map;
                            }
                        }
                        // Code 1 depends only on the details status, not on any state reply.
                        resultCode = 1;
                    } else if (status != null && status.equals("0")) {
                        // The message comes from the details reply, because the state requests
                        // only run on status "1".
                        this.message = (String) mapData.get("message");
                        resultCode = 2;
                    } else {
                        resultCode = 3;
                    }
                } else {
                    resultCode = 3;
                }
            } else {
                resultCode = 3;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the card is rendered through the same setValues used at creation, which
            // also resets the button label and listener.
            if (result == 1) {

                ViewScanBarCodeActivity.this.setValues(mapData);

            } else if (result == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(this.message);
                builder.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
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
            // It is called last in every branch, including codes outside 1–3.
            super.onPostExecute(result);
        }

    }

}

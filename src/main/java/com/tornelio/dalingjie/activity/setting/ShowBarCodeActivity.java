/*
 * Shows the user's own card as a QR code with avatar and name, all read from the JSON stored under
 * the my_card_info preference, and lets the user scan someone else's card. The title bar's right
 * control checks the stored card before launching the scanner for a result. onActivityResult takes
 * the text after card_id= from the scan and hands it to a background task. That task asks the
 * server for the card's details, then asks for the friendship state of each returned card. Its
 * result code decides between opening the scanned card's view screen and showing an alert.
 */
package com.tornelio.dalingjie.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.ViewScanBarCodeActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tornelio.dalingjie.ercode.QRcodeScanActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowBarCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code that ties the scanner launch to its reply in onActivityResult.
     */
    private static final int RESULT_BAR_CODE = 101;

    private com.tornelio.dalingjie.widget.view.TitleBarView mTitleBarView;

    private TextView nikcName;

    private ImageView imgBarcode, imgHead;

    private DisplayImageOptions options;

    /**
     * Raw JSON of the user's own card, read from preferences in setViews.
     */
    private String cardInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_barcode);

        // Options for the QR image only: the qrcode drawable shows while loading, for an empty URI
        // and on failure. The image is cached in memory and on disk, stretched to the view,
        // decoded as RGB_565 and drawn with corners rounded at radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.qrcode) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.qrcode) // resource or
                // drawable
                .showImageOnFail(R.drawable.qrcode) // resource or
                // drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        findViews();
        setViews();
        setListeners();
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        imgBarcode = (ImageView) findViewById(R.id.img_qr_code);
        imgHead = (ImageView) findViewById(R.id.img_head);
        nikcName = (TextView) findViewById(R.id.tv_nick_name);
    }

    @Override
    protected void setViews() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText("二维码");
        mTitleBarView.setBtnRightIcon(R.drawable.card_barcode);

        cardInfo = PreferenceUtil.getString(this, "my_card_info");
        Map cardMap =  JsonUtil.jsonStrToMap(cardInfo);
        // Each URL is the map's pic_url or qr_code_url appended to a fixed server prefix; the
        // avatar uses the app-wide MSYApplication.options while the QR code uses the local
        // options.
        ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + cardMap.get("pic_url"), imgHead, MSYApplication.options);
        ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + cardMap.get("qr_code_url"), imgBarcode, options);
        // Concatenating with an empty string turns a missing name into the text null instead of
        // throwing.
        nikcName.setText(cardMap.get("name")+"");
    }

    @Override
    protected void setListeners() {
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowBarCodeActivity.this.finish();
            }
        });

        mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scanner opens only when the stored card JSON is non-blank and either parses
                // to null or has a non-blank name; otherwise a toast asks the user to complete the
                // card first.
                boolean isCardInfo = false;
                String cardInfo = PreferenceUtil.getString(ShowBarCodeActivity.this, "my_card_info");
                if (StringUtil.isNotBlank(cardInfo)) {
                    HashMap cardHashMap = JsonUtil.jsonStrToHashMap(cardInfo);
                    if (cardHashMap == null
                            || (cardHashMap.get("name") != null && !StringUtil.isBlank(cardHashMap.get("name") + ""))) {
                        isCardInfo = true;
                    }
                }

                if (!isCardInfo) {
                    Toast.makeText(ShowBarCodeActivity.this, "请先完善名片信息!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ShowBarCodeActivity.this, QRcodeScanActivity.class);
                    // The scanned text comes back through onActivityResult under RESULT_BAR_CODE.
                    startActivityForResult(intent, RESULT_BAR_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replies for other request codes, or with no Intent, no extras or a blank result string,
        // are ignored.
        if (requestCode == RESULT_BAR_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String barcodeStr = bundle.getString("result");
                if (StringUtil.isNotBlank(barcodeStr)) {

                    // Only scans containing card_id are treated as cards: a result ending in
                    // card_id=42 starts the task with target id 42, and anything else shows an
                    // unrecognised-code dialog.
                    if (barcodeStr.indexOf("card_id") != -1) {
                        String[] codeData = StringUtil.splitString(barcodeStr, "card_id=");
                        new getCardDateAsynTask(ShowBarCodeActivity.this, codeData[1]).execute();
                    } else {
                        AlertDialogView.showDialog(this, "无法识别该二维码");
                    }
                }
            }
        }
    }

    /**
     * Runs the two server lookups through ProgressAsyncTask. doTask returns 1 on success, 2 when
     * the server reports status 0 with a message, and 3 for an empty or unparseable reply or any
     * other status. onPostExecute acts on that code.
     */
    private class getCardDateAsynTask extends ProgressAsyncTask {

        String tagetCardId;
        String message = null;
        /**
         * The last card handled in doTask, with status and source added; it is passed to the view
         * screen as an extra.
         */
        HashMap mapData = null;

        public getCardDateAsynTask(Activity activity, String tagetCardId) {
            super(activity);
            this.tagetCardId = tagetCardId;
        }

        @Override
        protected int doTask() {
            super.setProgressDlgMessage("正在获取数据...");
            String url = "http://api.cardapp.example/Service/Card/getCardDetails";
            RequestParams params = new RequestParams();
            // Both requests send the logged-in user's card id from MSYApplication alongside the
            // target id.
            params.put("card_id", MSYApplication.getInstance().getCardId());
            params.put("target_card_id", tagetCardId);
            String data = NetworkUtil.postHttpContentStr(url, params.toByte());

            int result = 1;

            if (StringUtil.isNotBlank(data)) {
                // This local map shadows the field of the same name; the field is set only at the
                // end of each loop pass.
                Map mapData = JsonUtil.jsonStrToMap(data);
                if (mapData != null) {
                    // Prefixing with an empty string turns a missing status into the text null, so
                    // that reply falls through to result 3.
                    String status = "" + mapData.get("status");
                    if (status != null && status.equals("1")) {

                        String cards = "" + mapData.get("card");
                        if (StringUtil.isNotBlank(cards)) {
                            List<HashMap<String, String>> cardMap = JsonUtil.stringToHashMapList(cards);
                            // Each card triggers a second request for its friendship state; the
                            // field is overwritten on every pass, so only the last card in the
                            // list reaches onPostExecute.
                            for (HashMap<String, String> map : cardMap) {
                                //查询好友关系
                                url = "http://api.cardapp.example/Service//Card/getRequestState";
                                params = new RequestParams();
                                params.put("card_id", MSYApplication.getInstance().getCardId());
                                params.put("target_ids[0]", map.get("card_id"));
                                data = NetworkUtil.postHttpContentStr(url, params.toByte());

                                if (StringUtil.isNotBlank(data)) {
                                    mapData = JsonUtil.jsonStrToMap(data);
                                    if (mapData != null) {
                                        status = "" + mapData.get("status");
                                        // If the relation request returns nothing or a status
                                        // other than 1, the card gets no status or source keys but
                                        // is still stored in the field.
                                        if (status != null && status.equals("1")) {

                                            String cardInfo = "" + mapData.get("datalist");
                                            List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                                            if (relationList != null && !relationList.isEmpty()) {
                                                // Only the first relation entry is used; an empty or
                                                // unparsed list marks the card as status 0 with a
                                                // null source.
                                                map.put("status", judeRelationStatus(relationList.get(0)));
                                                map.put("source", relationList.get(0).get("source") + "");
                                            } else {
                                                map.put("status", "0");
                                                map.put("source", null);
                                            }
                                        }
                                    }
                                }
                                this.mapData = map;
                            }
                        }

                    } else if (status != null && status.equals("0")) {
                        message = (String) mapData.get("message");
                        result = 2;
                    } else {
                        // Every failure path here and below leaves result at 3, which shows the
                        // network-error alert.
                        result = 3;
                    }
                } else {
                    result = 3;
                }
            } else {
                result = 3;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Code 1 opens the scanned card even when the card field was blank, in which case
            // mapData is still null in the extra.
            if(result == 1){
                Intent intent = new Intent(activity, ViewScanBarCodeActivity.class);
                intent.putExtra("card_id", tagetCardId);
                intent.putExtra("mapData", mapData);
                startActivity(intent);

            }else if(result == 2){
                // Code 2 shows the server's own message and code 3 a fixed network-error text;
                // both dialogs close on their single button with no further action.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle("提示");
                alertDialog.setCancelable(true);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }else if(result == 3){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setTitle("提示");
                alertDialog.setCancelable(true);
                alertDialog.setMessage("网络连接出错！");
                alertDialog.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
            // Called after the branches, so the superclass's handling runs once the intent or
            // dialog has been issued.
            super.onPostExecute(result);
        }
    }

    /**
     * 判断好友关系
     */
    private String judeRelationStatus(Map<String, Object> dataMap) {

        // Turns the relation entry into a code by comparing its card_id with the user's own:
        // status 1 gives 3 when they match and 1 otherwise, and status 2 gives 4 or 2 in the same
        // way. Any other status returns null; for example, status 2 with a matching card_id yields
        // 4.
        int status = StringUtil.String2Int(dataMap.get("status") + "", 1);
        String cardId = dataMap.get("card_id") + "";
        String ownId = MSYApplication.getInstance().getCardId();

        String relationStatus = null;
        switch (status) {
            // 单向好友
            case 1:
                if (cardId.equals(ownId)) {
                    relationStatus = "3";
                } else {
                    relationStatus = "1";
                }
                break;
            // 互为好友
            case 2:
                if (cardId.equals(ownId)) {
                    relationStatus = "4";
                } else {
                    relationStatus = "2";
                }
                break;
        }
        return relationStatus;
    }

    @Override
    public void onClick(View view) {
        // Finishes the screen when the clicked view has the btn_register id; other ids do nothing.
        switch (view.getId()) {
            case R.id.btn_register:
                ShowBarCodeActivity.this.finish();
                break;
        }
    }

}

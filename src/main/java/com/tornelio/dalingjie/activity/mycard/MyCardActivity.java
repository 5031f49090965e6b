/*
 * Runs the "my card" screen, which shows the user's own business card from card JSON cached in
 * preferences under my_card_info, plus popups for exchanging the card and for barcode, editing and
 * background changes. onCreate inflates the views, builds both popup windows, wires the listeners
 * and starts reloadDataAsyncTask, which logs in again, stores the returned card JSON and calls
 * initData; onResume separately calls initData from the cache, so cached data can show before the
 * refresh lands. Swiping across the template image flips the card in two halves (applyRotation,
 * DisplayNextView, SwapViews), and mHandler hides or shows the text layer mid-flip. A QR scan
 * comes back through onActivityResult, whose extracted card id drives getCardDateAsynTask, which
 * fetches that card and its relation state and opens ViewScanBarCodeActivity. isCardInfo, set by
 * initData, gates the exchange and scan buttons.
 */
package com.tornelio.dalingjie.activity.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.message.MessageTypeListActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.AddCardMainActivity;
import com.tornelio.dalingjie.activity.mycard.addcard.SelectTemplateActivity;
import com.tornelio.dalingjie.activity.mycard.exchange.RadarSearchActivity;
import com.tornelio.dalingjie.activity.mycard.group.PrivateGroupActivity;
import com.tornelio.dalingjie.activity.mycard.onetoone.OneToOneActivity;
import com.tornelio.dalingjie.activity.mycoterie.CreateCircleActivity;
import com.tornelio.dalingjie.activity.setting.SetingMainActivity;
import com.tornelio.dalingjie.activity.setting.ShowBarCodeActivity;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.ercode.QRcodeScanActivity;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.anim.RotateAnimation;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.dialog.AlertDialogView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名: MyCardActivity
 * 描述: 我的名片
 *
 */
public class MyCardActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
    /* ========================================常量================================================= */
    // 更换模板
    private static final int CHANGE_TEMPLATE = 100;
    // 扫描condeActivity 请求码
    private static final int RESULT_BAR_CODE = 101;

    /* ========================================变量================================================= */
    private TitleBarView mTitleBarView;
    /**
     * The view that the flip animations rotate; its width and height give the rotation center, so
     * it must be laid out before a swipe can produce a sensible pivot.
     */
    private ViewGroup mContainer;

    /**
     * Content views for the two popup windows, inflated in findViews without a parent and handed
     * to the PopupWindow constructors in setViews.
     */
    private View mExchangePopView, mCardInfoPopView;

    // 名片浮窗中的按钮
    private Button showBarCodeBtn, selectCardBgBtn, editCardBtn;

    // 底部标签栏，用作浮窗的定位
    private LinearLayout bottomTabLayout;
    // 没有名片的提示信息
    private RelativeLayout notDataCardLayout;
    /**
     * Shown inside the no-card prompt and opens AddCardMainActivity with no extras, so the card is
     * created rather than edited.
     */
    private ImageView imgAddCard;
    private Button exchangeCardBtn, shareCardBtn, coterieBtn;
    private RelativeLayout btnLayout;
    /**
     * Rows of the exchange popup; each has its own click listener in setListeners that dismisses
     * the popup before starting the matching activity.
     */
    private RelativeLayout popOneToOneExchange, popRadraExchange, popPrivateGroup;

    // 菜单弹出window
    private PopupWindow mExchangePopupWindow = null, mCardPopupWindow = null;
    /**
     * Mask shown whenever either popup opens; only the popups' dismiss listeners hide it again, so
     * every path that closes a popup goes through those listeners.
     */
    private RelativeLayout mCanversLayout;
    // hashMap名片数据
    private HashMap cardHashMap;

    /**
     * True only when the cached card JSON parsed and has a non-blank name; onClick reads it to
     * refuse card exchange and QR scanning until a card exists.
     */
    private boolean isCardInfo = false;

    /**
     * Root of the card display; initData toggles it together with btnLayout, opposite to
     * notDataCardLayout.
     */
    private View cardLayout;

    /**
     * 需要的组件
     */
    // 名片
    private RelativeLayout rlCardLayout = null;
    /**
     * Shows the front or back template image; SwapViews replaces its image at the midpoint of each
     * flip, and onTouch receives its swipe gestures.
     */
    private ImageView templateImageView = null;

    /**
     * Text layer of the card, filled by initData from the keys of cardHashMap.
     */
    private TextView tvName, tvENName, tvPosition, tvENPosition, tvCompany, tvAddress, tvMobile, tvEmail;

    /**
     * Which face is showing: false for the front, true for the back. onTouch flips it as soon as a
     * flip starts, so a repeated swipe in the same direction during the animation starts no second
     * flip.
     */
    private boolean isOverturn = false;
    /**
     * X position of the last ACTION_DOWN on the template image, compared with the ACTION_UP
     * position to classify the gesture.
     */
    private float downX;

    /**
     * Changes the visibility of the card's text layer on the main thread after a delay chosen by
     * SwapViews, so the text vanishes just after a flip to the back and reappears partway through
     * a flip to the front.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 decides the action; the what value set by obtainMessage is not read. arg1 of 1
            // hides the text layer, and any other value, such as the 2 sent for the front, shows
            // it.
            if (msg.arg1 == 1) {
                rlCardLayout.setVisibility(View.INVISIBLE);
            } else {
                rlCardLayout.setVisibility(View.VISIBLE);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.activity_my_card);

        // 初始化控件
        findViews();

        // 设置控件
        setViews();

        // 设置监听器
        setListeners();

        // Runs after the listeners are set, because its onPostExecute calls initData, which writes
        // to the views found above.
        new reloadDataAsyncTask(this).execute();
    }

    @Override
    protected void findViews() {
        // 获取窗口下层分享菜单划起的界面
        mExchangePopView = LayoutInflater.from(this).inflate(R.layout.popview_exchange_card, null);
        mCardInfoPopView = LayoutInflater.from(this).inflate(R.layout.popview_card_edit, null);
        // This bottom bar comes from a separately inflated layout, not from this activity's
        // content view; both popups pass it to showAtLocation with Gravity.BOTTOM and zero
        // offsets.
        bottomTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_card_main, null)
                .findViewById(R.id.bottom_tab);

        /* 控件 */
        notDataCardLayout = (RelativeLayout) findViewById(R.id.notdata_card_layout);
        btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);

        // 初始化标题栏
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // 添加名片按钮
        imgAddCard = (ImageView) findViewById(R.id.img_add_card);

        // 浮窗弹出时的遮罩层
        mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canvers);
        exchangeCardBtn = (Button) findViewById(R.id.btn_exchange_card);
        shareCardBtn = (Button) findViewById(R.id.btn_share);
        coterieBtn = (Button) findViewById(R.id.btn_coterie);

        // 交换名片浮窗中的选项
        popOneToOneExchange = (RelativeLayout) mExchangePopView.findViewById(R.id.oneTOone_layout);
        popRadraExchange = (RelativeLayout) mExchangePopView.findViewById(R.id.radra_exchange_layout);
        popPrivateGroup = (RelativeLayout) mExchangePopView.findViewById(R.id.private_group_layout);
        popOneToOneExchange.setFocusableInTouchMode(true);

        // 名片信息浮框中的按钮
        showBarCodeBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_bar_code);
        editCardBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_edt_card);
        selectCardBgBtn = (Button) mCardInfoPopView.findViewById(R.id.btn_select_card_bg);

        cardLayout = findViewById(R.id.card_layout);
        // The card root also forwards clicks to onClick, where its id falls through to the default
        // case.
        cardLayout.setOnClickListener(this);

        templateImageView = (ImageView) cardLayout.findViewById(R.id.card_template_img);
        mContainer = (ViewGroup) cardLayout.findViewById(R.id.container);
        rlCardLayout = (RelativeLayout) cardLayout.findViewById(R.id.rl_card_layout);

        tvName = (TextView) cardLayout.findViewById(R.id.tv_card_nickName);
        tvENName = (TextView) cardLayout.findViewById(R.id.tv_card_english_nickName);
        tvPosition = (TextView) cardLayout.findViewById(R.id.tv_card_postion);
        tvENPosition = (TextView) cardLayout.findViewById(R.id.tv_card_english_postion);
        tvCompany = (TextView) cardLayout.findViewById(R.id.tv_card_company_name);
        tvAddress = (TextView) cardLayout.findViewById(R.id.tv_card_address);
        tvMobile = (TextView) cardLayout.findViewById(R.id.tv_card_mobile);
        tvEmail = (TextView) cardLayout.findViewById(R.id.tv_card_email);
    }

    @Override
    protected void setViews() {
        // 设置标题
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
        // 设置标题名称
        mTitleBarView.setTitleText("我的名片");
        // 设置不同状态的按钮
        mTitleBarView.setBtnLeftIcon(R.drawable.card_message);
        mTitleBarView.setBtnTwoRightIcon(R.drawable.card_barcode);
        mTitleBarView.setBtnRightIcon(R.drawable.card_seting);

        // Both popups fill the width, wrap their height and are created focusable, so while open
        // they take key input and can be closed with the back key.
        mExchangePopupWindow = new PopupWindow(mExchangePopView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mCardPopupWindow = new PopupWindow(mCardInfoPopView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }


    /**
     * Decides whether a card exists and fills the card views. The cached JSON must be non-blank,
     * parse into a map, and have a name that is non-null and non-blank once turned into text;
     * otherwise the no-card prompt shows instead. Called from onResume and after a successful
     * reload.
     */
    private void initData() {
        String cardInfo = PreferenceUtil.getString(this, "my_card_info");
        if (StringUtil.isNotBlank(cardInfo)) {
            // 将json数据转化为map
            cardHashMap = JsonUtil.jsonStrToHashMap(cardInfo);
            // A name stored as an empty string fails here even though the key exists, so such a
            // card is treated as missing.
            if (cardHashMap != null && cardHashMap.get("name") != null
                    && StringUtil.isNotBlank(cardHashMap.get("name") + "")) {
                isCardInfo = true;
                cardLayout.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
                notDataCardLayout.setVisibility(View.GONE);
            } else {
                cardLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                isCardInfo = false;
                notDataCardLayout.setVisibility(View.VISIBLE);
            }

        } else {
            isCardInfo = false;
            cardLayout.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            notDataCardLayout.setVisibility(View.VISIBLE);
        }

        // Runs only when the checks above succeeded, so cardHashMap is non-null at this point.
        if (isCardInfo) {
            tvName.setText(cardHashMap.get("name") + "");
            tvENName.setText(cardHashMap.get("name_en") + "");

            tvPosition.setText(cardHashMap.get("position") + "");
            tvENPosition.setText(cardHashMap.get("position_en") + "");

            tvCompany.setText(cardHashMap.get("company") + "");
            tvMobile.setText(cardHashMap.get("mobile") + "");
            tvEmail.setText(cardHashMap.get("email") + "");
            // The address is the plain concatenation of province, city, area and address with no
            // separators between them.
            tvAddress.setText("" + cardHashMap.get("province") + cardHashMap.get("city") + cardHashMap.get("area") + cardHashMap.get("address"));

            // The template image path is looked up in the local database by template_id and loaded
            // relative to the API host; with no stored path the bundled front template is used.
            String templateUrl = DataBaseDao.getInstance(this).getTemplateImageUrlData(cardHashMap.get("template_id") + "");
            if (StringUtil.isNotBlank(templateUrl)) {
                ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + templateUrl,
                        templateImageView, MSYApplication.templateOptions);
            } else {
                templateImageView.setImageResource(R.drawable.template_1_front);
            }

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshes from the preference cache each time the screen returns, for example after
        // AddCardMainActivity has edited the card.
        initData();
    }

    @Override
    protected void setListeners() {
        imgAddCard.setOnClickListener(this);
        /* 标题 */
        // 标题栏按钮监听
        mTitleBarView.setBtnLeftOnclickListener(this);
        mTitleBarView.setBtnRightOnclickListener(this);
        mTitleBarView.setBtnTwoRightOnclickListener(this);

        exchangeCardBtn.setOnClickListener(this);
        shareCardBtn.setOnClickListener(this);
        coterieBtn.setOnClickListener(this);
        notDataCardLayout.setOnClickListener(this);
        // 浮窗中的按钮事件
        showBarCodeBtn.setOnClickListener(this);
        editCardBtn.setOnClickListener(this);
        selectCardBgBtn.setOnClickListener(this);
        templateImageView.setOnClickListener(this);
        // The touch listener takes all gestures on the template image; onTouch decides between
        // flipping and opening the card popup.
        templateImageView.setOnTouchListener(this);

        // Both dismiss listeners hide the mask, so closing by an outside tap, the back key or a
        // popup button all clear it.
        mCardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCanversLayout.setVisibility(View.GONE);
            }
        });
        mExchangePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCanversLayout.setVisibility(View.GONE);
            }
        });
        // These three listeners are what the exchange popup rows use; each dismisses the popup
        // first so it does not stay over the opened activity.
        popOneToOneExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExchangePopupWindow.dismiss();
                Intent intent = new Intent(MyCardActivity.this, OneToOneActivity.class);
                startActivity(intent);
            }
        });
        popRadraExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExchangePopupWindow.dismiss();
                Intent intent = new Intent(MyCardActivity.this, RadarSearchActivity.class);
                startActivity(intent);
            }
        });
        popPrivateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExchangePopupWindow.dismiss();
                Intent intent = new Intent(MyCardActivity.this, PrivateGroupActivity.class);
                startActivity(intent);
            }
        });

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a template change the result carries a serializable HashMap under "data" whose
        // "jsondata" value is a JSON string; its template_img path is loaded into the template
        // image. Each null level (intent, extras, map) stops the update quietly.
        if (requestCode == CHANGE_TEMPLATE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    HashMap template = (HashMap) bundle.getSerializable("data");
                    if (template != null) {
                        System.out.println("");
                        // The "jsondata" value is turned into text before parsing, so a missing
                        // key is passed to the parser as the text null.
                        Map mapData = JsonUtil.jsonStrToMap(template.get("jsondata") + "");
                        ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + mapData.get("template_img"),
                                templateImageView, MSYApplication.templateOptions);

                    }
                }

            }
        } else if (requestCode == RESULT_BAR_CODE) {
            // For a QR scan the decoded text comes back under "result". Text containing card_id is
            // split on "card_id=" and the second piece becomes the target card id; any other
            // non-blank text shows a "cannot recognise this QR code" dialog, and blank text does
            // nothing.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String barcodeStr = bundle.getString("result");
                    if (StringUtil.isNotBlank(barcodeStr)) {
                        if (barcodeStr.indexOf("card_id") != -1) {
                            // The second piece, codeData[1], is what follows the first "card_id=",
                            // so text like "...?card_id=42" yields "42" as the target card id.
                            String[] codeData = StringUtil.splitString(barcodeStr, "card_id=");
                            new getCardDateAsynTask(this, codeData[1]).execute();
                        } else {
                            AlertDialogView.showDialog(MyCardActivity.this, "无法识别该二维码");
                        }

                    }
                }

            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {// 具体的点击事件
            case R.id.card_template_img:
                // The background is set on every showing before the popup opens; update() then
                // pushes the animation, touch and focus settings made after showAtLocation onto
                // the window that is already showing.
                mCardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
                mCardPopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
                mCardPopupWindow.setAnimationStyle(R.style.exchange_card_pop);
                mCardPopupWindow.setOutsideTouchable(true);
                mCardPopupWindow.setFocusable(true);
                // This tap case matches the no-swipe branch of onTouch; both open the same card
                // popup with the same settings.
                mCardPopupWindow.update();
                mCanversLayout.setVisibility(View.VISIBLE);
                break;
            // 添加名片
            case R.id.img_add_card:
                Intent intent = new Intent(MyCardActivity.this, AddCardMainActivity.class);
                startActivity(intent);

                break;
            case R.id.btn_exchange_card:
                // Without a card the exchange popup stays closed and a toast asks the user to
                // complete the card first.
                if(!isCardInfo){
                    Toast.makeText(this,"请先完善名片信息!",Toast.LENGTH_SHORT).show();
                }else {
                    mExchangePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                    mExchangePopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
                    mExchangePopupWindow.setAnimationStyle(R.style.exchange_card_pop);
                    mExchangePopupWindow.setOutsideTouchable(true);
                    mExchangePopupWindow.setFocusable(true);
                    mExchangePopupWindow.update();
                    mCanversLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_coterie:
                startActivity(new Intent(MyCardActivity.this, CreateCircleActivity.class));
                break;
            // 左边按钮点击事件
            case R.id.title_btn_left:
                Intent intentMsg = new Intent(MyCardActivity.this, MessageTypeListActivity.class);
                startActivity(intentMsg);
                break;
            // 右侧按钮事件
            case R.id.title_btn_right:
                Intent settingIntent = new Intent(MyCardActivity.this, SetingMainActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.title_btn_two_right:
                // QR scanning needs a card, and it is started for a result so that
                // onActivityResult receives the scan under RESULT_BAR_CODE.
                if(!isCardInfo){
                    Toast.makeText(this,"请先完善名片信息!",Toast.LENGTH_SHORT).show();
                }else {
                    Intent barIntent = new Intent(MyCardActivity.this, QRcodeScanActivity.class);
                    startActivityForResult(barIntent, RESULT_BAR_CODE);
                }
                break;
            case R.id.btn_bar_code:
                mCardPopupWindow.dismiss();
                Intent showBarCodeIntent = new Intent(MyCardActivity.this, ShowBarCodeActivity.class);
                startActivity(showBarCodeIntent);
                break;
            case R.id.btn_edt_card:
                mCardPopupWindow.dismiss();
                Intent editCardIntent = new Intent(MyCardActivity.this, AddCardMainActivity.class);
                // Passes the current cardHashMap, so AddCardMainActivity gets the existing card
                // rather than an empty one, unlike the add-card button.
                editCardIntent.putExtra("cardInfoHashMap", cardHashMap);
                startActivity(editCardIntent);
                break;
            case R.id.btn_select_card_bg:
                mCardPopupWindow.dismiss();
                Intent selectTemplateIntent = new Intent(MyCardActivity.this, SelectTemplateActivity .class);
                // Opens the template picker with the formPreview flag set to true and not for a
                // result.
                selectTemplateIntent.putExtra("formPreview", true);
                startActivity(selectTemplateIntent);
                break;
            // These ids are separate from the ids of the rows looked up in findViews, whose clicks
            // go to the anonymous listeners set in setListeners.
            case R.id.pop_oneTOone_exchange:
                mExchangePopupWindow.dismiss();
                Intent exchangeIntent = new Intent(MyCardActivity.this, OneToOneActivity.class);
                startActivity(exchangeIntent);
                break;
            case R.id.pop_radra_exchange:
                mExchangePopupWindow.dismiss();
                Intent shakeMobIntent = new Intent(MyCardActivity.this, RadarSearchActivity.class);
                startActivity(shakeMobIntent);
                break;
            case R.id.pop_private_group:
                mExchangePopupWindow.dismiss();
                Intent privateIntent = new Intent(MyCardActivity.this, PrivateGroupActivity.class);
                startActivity(privateIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a relation entry to a status string. The entry's "status" is read as an int (with 1
     * passed as the second argument), then combined with whether the entry's card_id equals the
     * user's own card id: relation 1 gives "3" for the user's own id and "1" otherwise; relation 2
     * gives "4" or "2"; any other value returns null. Example: status "2" with a card_id other
     * than the user's own gives "2".
     */
    private String judeRelationStatus(Map<String, Object> dataMap) {
        String status = null;

        // The value is turned into text first, so a missing key is parsed from the text null.
        int relation = StringUtil.String2Int(dataMap.get("status") + "", 1);
        String cardId = dataMap.get("card_id") + "";
        String ownId = MSYApplication.getInstance().getCardId();
        switch (relation) {
            case 1:
                if (cardId.equals(ownId)) {
                    status = "3";
                } else {
                    status = "1";
                }
                break;
            case 2:
                if (cardId.equals(ownId)) {
                    status = "4";
                } else {
                    status = "2";
                }
                break;
        }
        return status;
    }

    /**
     * 类:getCardDateAsynTask
     * 功能：跳转到二维码扫描到的名片数据
     */
    private class getCardDateAsynTask extends ProgressAsyncTask {

        /**
         * Card id taken from the scanned QR text; sent as target_card_id and passed on to the next
         * screen.
         */
        String tagetCardId = null;
        String message = null;
        /**
         * Card shown by the next screen; doTask sets it on each pass of its loop, so after the
         * loop it holds the last card the server returned. The local mapData inside doTask shadows
         * this field, which is why the loop assigns through this.
         */
        HashMap mapData = null;

        public getCardDateAsynTask(final Activity activity, String tagetCardId) {
            super(activity);
            this.tagetCardId = tagetCardId;
        }

        @Override
        protected int doTask() {

            super.setProgressDlgMessage("正在获取数据...");

            // Runs on the background thread. It first posts the user's own card id and the target
            // id to fetch card details; on status "1" each returned card gets a second request for
            // the relation state. Result codes: 1 success, 2 server message, 3 no response or
            // unparsable data.
            String url = "http://api.cardapp.example/Service/Card/getCardDetails";
            RequestParams params = new RequestParams();
            String card_id = MSYApplication.getInstance().getCardId();
            params.put("card_id", card_id);
            params.put("target_card_id", tagetCardId);
            // The request body is built from RequestParams.toByte; a blank response leads straight
            // to result 3.
            String data = NetworkUtil.postHttpContentStr(url, params.toByte());
            // Starts at 0, but every branch below sets it to 1, 2 or 3 before the return.
            int result = 0;
            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);
                if (mapData != null) {
                    String status = mapData.get("status") + "";
                    if (status != null && status.equals("1")) {
                        String cards = mapData.get("card") + "";
                        if (StringUtil.isNotBlank(cards)) {
                            List<HashMap<String, String>> cardMap = JsonUtil
                                    .stringToHashMapList(cards);

                            // One blocking request runs per returned card, in list order; each
                            // card's status and source are added to that card's own map before the
                            // map is kept.
                            for (HashMap<String, String> map : cardMap) {
                                url = "http://api.cardapp.example/Service//Card/getRequestState";
                                params = new RequestParams();
                                params.put("card_id", MSYApplication.getInstance().getCardId());
                                // Only one target id is sent per request, under the indexed key
                                // target_ids[0], so each response describes just this card.
                                params.put("target_ids[0]", map.get("card_id"));
                                data = NetworkUtil.postHttpContentStr(url, params.toByte());
                                if (StringUtil.isNotBlank(data)) {
                                    mapData = JsonUtil.jsonStrToMap(data);
                                    if (mapData != null) {
                                        status = mapData.get("status") + "";
                                        if (status != null && status.equals("1")) {
                                            String cardInfo = mapData.get("datalist")+"";
                                            List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                                            // The first relation entry sets status (through
                                            // judeRelationStatus) and source; an empty or missing
                                            // list marks the card with status "0" and a null
                                            // source. If the relation request fails or its status
                                            // is not "1", the card is still kept, with no status
                                            // or source added.
                                            if(relationList != null && !relationList.isEmpty()){
                                                map.put("status", judeRelationStatus(relationList.get(0)));
                                                map.put("source", relationList.get(0).get("source") + "");
                                            }else{
                                                map.put("status", "0");
                                                map.put("source",null);
                                            }

                                        }
                                    }
                                }
                                // Kept after each card, so with several returned cards only the
                                // last one reaches the next screen.
                                this.mapData = map;
                            }

                        }
                        // Set even when the card list is blank, in which case the field mapData
                        // stays null and the next screen gets a null mapData extra.
                        result = 1;
                    } else if (status != null && status.equals("0")) {
                        // Status "0" means the server rejected the request; its message text is
                        // shown in the dialog in onPostExecute.
                        message = (String) mapData.get("message");
                        result = 2;
                    } else {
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
            // Runs on the main thread after doTask, before the base class's onPostExecute at the
            // end.
            if (result == 1) {
                Intent intent = new Intent(activity, ViewScanBarCodeActivity.class);
                intent.putExtra("card_id", tagetCardId);
                // The HashMap is passed as a serializable extra together with the target card id.
                intent.putExtra("mapData", mapData);
                startActivity(intent);
            } else if (result == 2) {
                // Both failure dialogs are cancelable and their back button has an empty listener,
                // so pressing it only closes the dialog.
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
                builder.setMessage("网络连接出错！");
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 类:reloadDataAsyncTask
     * 功能：通过电话号码和密码链接服务器重新获取名片数据
     */
    private class reloadDataAsyncTask extends ProgressAsyncTask {

        /**
         * Server message for a rejected login, set in doTask and shown as a toast.
         */
        String message = null;

        public reloadDataAsyncTask( final Activity activity) {
            super(activity);
        }

        @Override
        protected int doTask() {

            super.setProgressDlgMessage("正在加载...");

            // Logs in again with the mobile number and password saved in preferences and, on
            // status "1", replaces the cached card JSON. The body is form-encoded by hand, and an
            // HTTPS URL is used here, unlike the other requests.
            String url = "https://api.cardapp.example/Service/Card/login?";
            String userNameStr = PreferenceUtil.getString(activity, "card_mobile");
            String passwordStr = PreferenceUtil.getString(activity, "card_password");

            StringBuilder loginData = new StringBuilder();
            // 参数需编码，否则密码中的 & 等字符会破坏请求体
            loginData.append("mobile=").append(Uri.encode(userNameStr)).append("&password=").append(Uri.encode(passwordStr));
            String data = NetworkUtil.postHttpContentStr(url, loginData.toString().getBytes());

            // Defaults to the network-error result, so a blank response, unparsable JSON or any
            // status other than "1" or "0" all show the network dialog.
            int result = 3;

            if (StringUtil.isNotBlank(data)) {
                Map mapData = JsonUtil.jsonStrToMap(data);

                // A null map gives a null status, which skips both branches and leaves result at
                // 3.
                String status = mapData == null ? null : mapData.get("status") + "";
                if (status != null && status.equals("1")) {
                    String cardInfo = mapData.get("card") + "";
                    // The "card" value is cached as text; initData later parses this same string
                    // and treats a blank one as having no card.
                    PreferenceUtil.putString(activity, "my_card_info", cardInfo);

                    result = 1;
                } else if (status != null && status.equals("0")) {
                    message = (String) mapData.get("message");
                    result = 2;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // Success only rewrites the preference; initData then rebuilds the views from the
                // new value.
                initData();
            } else if (result == 2) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else if (result == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage("网络连接出错，请检查网络是否正常！");
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }).show();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 创建一个Runable，加载背面或正面的图片并完成翻转的后半段
     */
    private final class SwapViews implements Runnable {
        /**
         * Direction chosen by applyRotation: any value above -1 means finish the flip to the back,
         * and -1 means finish the flip to the front.
         */
        private final int mPosition;

        public SwapViews(final int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            // Runs after the first quarter turn has ended with the card edge-on at 90 degrees, so
            // the image can be swapped without it being seen, then the second half from 90 degrees
            // begins.
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            RotateAnimation rotation;
            // Back side: the reverse template image is looked up by the same template_id, with the
            // bundled back image as fallback, and the text layer is hidden 10 ms later through
            // mHandler.
            if (mPosition > -1) {
                String templateUrl = DataBaseDao.getInstance(MyCardActivity.this).getReverseSideTemplateImageUrlData(cardHashMap.get("template_id") + "");
                if (StringUtil.isNotBlank(templateUrl)) {
                    ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + templateUrl,
                            templateImageView, MSYApplication.templateOptions);
                } else {
                    templateImageView.setImageResource(R.drawable.template_1_contrary);
                }

                // obtainMessage sets only what; arg1 is set by hand because handleMessage reads
                // arg1.
                Message message = mHandler.obtainMessage(1);
                message.arg1 = 1;
                mHandler.sendMessageDelayed(message, 10);

                // Same center and depth as the first half, with the last argument false, unlike
                // the first half; it turns 90 to 180 so the back ends facing the viewer.
                rotation = new RotateAnimation(90, 180, centerX, centerY, 310.0f, false);
            } else {
                String templateUrl = DataBaseDao.getInstance(MyCardActivity.this).getTemplateImageUrlData(cardHashMap.get("template_id") + "");
                if (StringUtil.isNotBlank(templateUrl)) {
                    ImageLoader.getInstance().displayImage("http://api.cardapp.example/" + templateUrl,
                            templateImageView, MSYApplication.templateOptions);
                } else {
                    templateImageView.setImageResource(R.drawable.template_1_front);
                }

                // Front side turns 90 to 0 degrees, back to the original orientation; the front
                // template image uses the same lookup and fallback as initData.
                rotation = new RotateAnimation(90, 0, centerX, centerY, 310.0f, false);
                Message message = mHandler.obtainMessage(1);
                message.arg1 = 2;
                // The text reappears 400 ms into this 500 ms half, near its end, when the front is
                // almost facing forward again.
                mHandler.sendMessageDelayed(message, 400);
            }
            // Second half: 500 ms with a decelerating curve, after the first half's accelerating
            // one, so the two halves join as one flip; fillAfter keeps the final angle.
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mContainer.startAnimation(rotation);
        }
    }

    /**
     * 翻转前半段结束后切换图片
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        /**
         * Position handed through to SwapViews to pick which face to show.
         */
        private final int mPosition;

        /**
         * 设置当前滑动的位置
         *
         * @param position 滑动的位置
         */
        private DisplayNextView(final int position) {
            mPosition = position;
        }

        @Override
        public void onAnimationStart(final Animation animation) {

        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // Posts the swap to the container's message queue instead of running it inside the
            // listener callback; the second half then starts from the next pass of the main
            // looper.
            mContainer.post(new SwapViews(mPosition));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Starts the first half of a flip: rotates mContainer from start to end degrees about its
     * center over 500 ms, accelerating, and keeps the end angle. Callers always pass 90 as end, so
     * the card is edge-on when DisplayNextView hands off to SwapViews with the same position.
     */
    private void applyRotation(final int position, final float start, final float end) {
        // 计算出中心点
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        RotateAnimation rotation;

        // The last argument is true for this first half and false for the second half in
        // SwapViews.
        rotation = new RotateAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // A new listener per flip carries the direction, so overlapping flips each finish with
        // their own face.
        rotation.setAnimationListener(new DisplayNextView(position));

        mContainer.startAnimation(rotation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Classifies a gesture by the horizontal distance between press and release. Example with
        // a touch slop of 24 px: down at 100 and up at 160 moves +60, a right swipe; up at 40
        // moves -60, a left swipe; up at 110 moves +10, within the slop, so it counts as a tap and
        // opens the card popup.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 向右滑动翻到背面，向左滑动翻回正面，未滑动（移动不超过触摸容差）则弹出名片浮窗
                float lastX = event.getX();
                // The slop comes from the system's scaled value for this display, so the swipe
                // threshold scales with screen density.
                int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                // A right swipe flips to the back only while the front is showing; a right swipe
                // on the back changes nothing.
                if (lastX - downX > touchSlop) {
                    // The flag is set as soon as the animation starts, not when it ends, so later
                    // swipes see the new face at once.
                    if (!isOverturn) {
                        applyRotation(0, 0, 90);
                        isOverturn = true;
                    }
                    Log.e("1111111111","执行了1");

                } else if (downX - lastX > touchSlop) {
                    if (isOverturn) {
                        applyRotation(-1, 180, 90);
                        isOverturn = false;
                    }
                    Log.e("2222222222","执行了2");

                } else {
                    mCardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
                    mCardPopupWindow.showAtLocation(bottomTabLayout, Gravity.BOTTOM, 0, 0);
                    mCardPopupWindow.setAnimationStyle(R.style.exchange_card_pop);
                    mCardPopupWindow.setOutsideTouchable(true);
                    mCardPopupWindow.setFocusable(true);
                    mCardPopupWindow.update();
                    mCanversLayout.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Returning true, ACTION_DOWN included, consumes the gesture; without it the view would
        // not be sent the ACTION_UP this method relies on.
        return true;
    }
}

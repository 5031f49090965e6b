/*
 * Runs a one-to-one business card swap screen. The user's own card, read from saved preferences,
 * sits in a pull-door view, and a pull, a tap on the card or a tap on either side image posts the
 * last known location to the service to find cards to swap. Found cards become ViewPager pages,
 * followed by a blank page that leads back to the pull-door. Each page's button is labelled from a
 * status that judeRelationStatus derives, and it starts either a swap request or an agreement
 * task. A background thread posts a status poll to the UI thread every 5 seconds; the tasks share
 * cardMap, pageViews and viewPagerIndex, so each refresh re-renders the shown page in the current
 * orientation.
 */
package com.tornelio.dalingjie.activity.mycard.onetoone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.activity.mycard.exchange.LocationListener;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.PreferenceUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.anim.PullDoorView;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:一对一交换
 */
public class OneToOneActivity extends BaseFragmentActivity implements LocationListener, View.OnClickListener,
                PullDoorView.OnPullDoorChangedListener {
    
    private TitleBarView mTitleBarView;// 标题
    private ImageView leftImageView;
    private ImageView rightImageView;
    private PullDoorView cardLayout;
    private ImageView templateImageView;// 名片模板
    private TextView tvName;// 名片昵称
    private TextView tvENName;// 名片英文昵称
    private TextView tvPosition;// 名片职位
    private TextView tvENPosition;// 名片英文职位
    private TextView tvCompany;// 公司
    private TextView tvAddress;// 地址
    private TextView tvMobile;// 手机
    private TextView tvEmail;// 邮箱
    private TextView infoTv;// 提示消息
    /**
     * Set by initData from whether saved card JSON exists; when false, the front card views keep
     * whatever the layout supplies.
     */
    private boolean isCardInfo;// 是否为名片数据
    
    /**
     * Written as text by onLocationChanged and sent unchanged with each swap search. Both stay
     * null until the first GPS or network fix arrives.
     */
    private String longitudeStr;// 经度
    private String latitudeStr;// 纬度
    
    private ViewPager mViewPager;
    private ViewGroup viewGroup;
    /**
     * Cards from the last swap search, one map per card, shared by the search task, the swap task,
     * the status poll and the pager. The search task replaces the list on its worker thread, and
     * the poll writes each map's status key from its own worker thread. Its indices line up with
     * the first entries of pageViews.
     */
    private List<HashMap<String, String>> cardMap = new ArrayList<HashMap<String, String>>();
    private ImageView imageView;
    /**
     * Page indicator dots. The array is sized to the card count, without the trailing blank page,
     * and its entries are created only when there is more than one card. onPageSelected treats an
     * index equal to this length as the blank page.
     */
    private ImageView[] imageViews;
    private HashMap<String, String> cardHashMap; // 我的名片信息
    /**
     * Guards the pull-door gesture: onChanged starts a search only while this is false. Taps set
     * it to true before they start a search, and a search that finds nothing, or a swipe onto the
     * blank page, flips it.
     */
    private boolean exchangeAnima = false; //是否进行等待动画
    /**
     * Chooses between the _h and _v page layouts and fill methods. Set by onConfigurationChanged,
     * and set to true by the status poll when it sees landscape.
     */
    private boolean orientationLandscape = false; // 是否为横屏
    private ArrayList<View> pageViews = new ArrayList<View>(); // viewpager 页面集合
    /**
     * Index of the card page being shown. The status poll re-renders only this page, setViewPager
     * resets it to 0, and onPageSelected moves it.
     */
    private int viewPagerIndex = 0; // 当前显示的名片索引
    
    private LocationClient mLocationClient;
    /**
     * Stop flag for the ThreadShow loop. It is volatile because the UI thread clears it in
     * onDestroy while the poller thread reads it.
     */
    private volatile boolean isRun = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRequestedOrientation = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_one_to_one);
        findViews();
        setViews();
        setListeners();
        initLocation();
        initData();
        // The poller starts last and keeps running until onDestroy clears isRun, so it can fire
        // before any search has filled cardMap.
        new Thread(new ThreadShow()).start(); 
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the current resources, not from newConfig. Any value other
        // than landscape or portrait keeps the layout and orientationLandscape, but the views are
        // still looked up and bound again below.
        int type = getResources().getConfiguration().orientation;
        if (type == Configuration.ORIENTATION_LANDSCAPE) {// 横向
            setContentView(R.layout.activity_exchange_one_to_one_backup);
            orientationLandscape = true;
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {// 纵向
            setContentView(R.layout.activity_exchange_one_to_one);
            orientationLandscape = false;
        }
        // Resetting the flag lets the pull gesture start a search on the newly inflated layout.
        // cardMap is kept, but findViews hides the pager again, so cards reappear only after a new
        // search calls setViewPager.
        exchangeAnima = false;
        pageViews.clear(); // 旧方向的页面, 状态轮询不再填
        findViews();
        setViews();
        initData();
        setListeners();
        super.onConfigurationChanged(newConfig);
    }
    
    
    @Override
    protected void onStop() {
        // Stops the application-wide location client that initLocation started.
        mLocationClient.stop();
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Clearing isRun ends the poller loop at its next check, after its current sleep. The quit
        // task then posts this card's id to the quitOnetoone endpoint.
        isRun = false;
        new quitOnetooneAsyncTask(this).execute();
        super.onDestroy();
    }
    
    private void initLocation() {      
        // Reuses the client owned by MSYApplication instead of creating one, so the options set
        // here apply app-wide. Fixes reach onLocationChanged through the listener registered on
        // the application after start.
        mLocationClient = ((MSYApplication) getApplication()).mLocationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("gcj02");//设置坐标类型为gcj02
        option.setScanSpan(10000); //设置发起定位请求的间隔时间为10000ms       
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息        
        mLocationClient.setLocOption(option);     
        mLocationClient.start();
        ((MSYApplication) getApplication()).setLocationListener(this);
    }
    
    @Override
    protected void findViews() {
        leftImageView = (ImageView) findViewById(R.id.left_amin_imageview);
        rightImageView = (ImageView) findViewById(R.id.right_amin_imageview);  
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        infoTv = (TextView) findViewById(R.id.info_tv);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        viewGroup = (ViewGroup) findViewById(R.id.viewGroup);    
        // The pager and the indicator row start hidden. setViewPager shows them once a search
        // returns cards, and onPageSelected hides them again on the blank page.
        mViewPager.setVisibility(View.GONE);
        viewGroup.setVisibility(View.GONE);
    }
    
    @Override
    protected void setViews() {
        // Guarded because findViewById returns null when the current layout has no title_bar view;
        // setListeners repeats the same guard.
        if (null != mTitleBarView) {
            mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
            mTitleBarView.setTitleText("一对一交换");
        }
        
        // The card views are looked up inside the PullDoorView, so they belong to the front card
        // being pulled and are separate from the _v and _h views in the pager pages.
        cardLayout = (PullDoorView) findViewById(R.id.card_layout);
        cardLayout.setOnPullDoorChangedListener(this);  
        templateImageView = (ImageView) cardLayout.findViewById(R.id.card_template_img);
        tvName = (TextView) cardLayout.findViewById(R.id.tv_card_nickName);
        tvENName = (TextView) cardLayout.findViewById(R.id.tv_card_english_nickName);
        tvPosition = (TextView) cardLayout.findViewById(R.id.tv_card_postion);
        tvENPosition = (TextView) cardLayout.findViewById(R.id.tv_card_english_postion);
        tvCompany = (TextView) cardLayout.findViewById(R.id.tv_card_company_name);
        tvAddress = (TextView) cardLayout.findViewById(R.id.tv_card_address);
        tvMobile = (TextView) cardLayout.findViewById(R.id.tv_card_mobile);
        tvEmail = (TextView) cardLayout.findViewById(R.id.tv_card_email);

    }
    
    private void initData() {
        //判断用户是否有名片信息
        String cardInfo = PreferenceUtil.getString(this, "my_card_info");
        // A blank preference leaves the front card fields as they are.
        if (StringUtil.isNotBlank(cardInfo)) {
            cardHashMap = JsonUtil.jsonStrToHashMap(cardInfo);
            isCardInfo = true;
        } else {
            isCardInfo = false;
        }
        if (isCardInfo) {
            // Appending "" turns a missing key into the text "null", so setText never receives a
            // null value.
            tvName.setText(cardHashMap.get("name") + "");
            tvENName.setText(cardHashMap.get("name_en") + "");
            tvPosition.setText(cardHashMap.get("position") + "");
            tvENPosition.setText(cardHashMap.get("position_en") + "");
            tvCompany.setText(cardHashMap.get("company") + "");
            tvMobile.setText(cardHashMap.get("mobile") + "");
            tvEmail.setText(cardHashMap.get("email") + "");
            // Joins the four address parts with no separator; for example, province A, city B,
            // area C and address D display as ABCD.
            tvAddress.setText(cardHashMap.get("province") + cardHashMap.get("city") + cardHashMap.get("area")
                    + cardHashMap.get("address"));
            // The template image path is looked up in the local database by template_id and
            // appended to the service host. A blank path falls back to the bundled first template
            // drawable.
            String templateUrl = DataBaseDao.getInstance(this).getTemplateImageUrlData(
                    cardHashMap.get("template_id") + "");
            if (StringUtil.isNotBlank(templateUrl)) {
                ImageLoader.getInstance().displayImage("http://interface.cardswap.example/" + templateUrl, templateImageView,
                        MSYApplication.templateOptions);
            } else {
                templateImageView.setImageResource(R.drawable.template_1_front);
            }
        }   
    }
    
    /**
     * 显示交换的名片的信息(纵向)
     */
    private void setExchangeDataV(View view, HashMap<String, String> cardHashMap) {
        // Fills one portrait pager page from a card map and rebinds its exchange button from the
        // status key written by judeRelationStatus. It runs when the page is built, when the page
        // is selected and after each status poll, so it must be repeatable on the same view.
        ImageView templateImageView = (ImageView) view.findViewById(R.id.card_template_img_v);
        TextView tvName = (TextView) view.findViewById(R.id.tv_card_nickName_v);
        TextView tvENName = (TextView) view.findViewById(R.id.tv_card_english_nickName_v);
        TextView tvPosition = (TextView) view.findViewById(R.id.tv_card_postion_v);
        TextView tvENPosition = (TextView) view.findViewById(R.id.tv_card_english_postion_v);
        TextView tvCompany = (TextView) view.findViewById(R.id.tv_card_company_name_v);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_card_address_v);
        TextView tvMobile = (TextView) view.findViewById(R.id.tv_card_mobile_v);
        TextView tvEmail = (TextView) view.findViewById(R.id.tv_card_email_v);
        final Button exchangeBtn = (Button) view.findViewById(R.id.exchange_button_v);  
        tvName.setText(cardHashMap.get("name") + "");
        tvENName.setText(cardHashMap.get("name_en") + "");
        tvPosition.setText(cardHashMap.get("position") + "");
        // The English position row is hidden when the value is null or blank, so no empty line
        // takes up space.
        if (cardHashMap.get("position_en") != null && !StringUtil.isBlank(cardHashMap.get("position_en") + "")) {
            tvENPosition.setText(cardHashMap.get("position_en") + "");
        } else {
            tvENPosition.setVisibility(View.GONE);
        }
        tvCompany.setText(cardHashMap.get("company") + "");
        tvMobile.setText(cardHashMap.get("mobile") + "");
        tvEmail.setText(cardHashMap.get("email") + "");
        tvAddress.setText(cardHashMap.get("province") + cardHashMap.get("city") + cardHashMap.get("area")
                + cardHashMap.get("address"));
        String templateUrl = DataBaseDao.getInstance(this).getTemplateImageUrlData(cardHashMap.get("template_id") + "");
        if (StringUtil.isNotBlank(templateUrl)) {
            ImageLoader.getInstance().displayImage("http://interface.cardswap.example/" + templateUrl, templateImageView,
                    MSYApplication.templateOptions);
        } else {
            templateImageView.setImageResource(R.drawable.template_1_front);
        }
        
        //判断状态
        int checkStatus = StringUtil.String2Int(cardHashMap.get("status") + "", 0);
        // card_id of the card on this page, captured as final so the click listeners can use it.
        final String targetCardId = cardHashMap.get("card_id") + "";
        // Clears the old listener first, because the same button is re-rendered as the status
        // changes and states 2, 3 and 4 set no listener. Without this, a stale request or agree
        // handler would stay attached.
        exchangeBtn.setOnClickListener(null);
        // The values come from judeRelationStatus. For example, a server relation status of 1
        // whose card_id is another card's becomes 1 and shows the agree button, while the same
        // status with our own card_id becomes 3 and shows the waiting label. Values outside 1 to 4
        // fall to the default request button.
        switch (checkStatus) {
        case 1:
            exchangeBtn.setText("同意");
            exchangeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The text check makes later taps do nothing once the agree task has
                    // relabelled the button.
                    if (exchangeBtn.getText().toString().equals("同意")) {
                        new agreedToSwapCardAsyncTask(OneToOneActivity.this, targetCardId, exchangeBtn).execute();
                    }
                }
            });               
            break;
        case 2:
            exchangeBtn.setText("已交换");
            break;
        case 3:
            exchangeBtn.setText("等待验证");
            break;
        case 4:                
            exchangeBtn.setText("已交换");
            break;
        default:
            exchangeBtn.setText("申请交换");
            exchangeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // After a successful request the label changes to the waiting text, so this
                    // check stops repeat taps from sending another request.
                    if (exchangeBtn.getText().toString().equals("申请交换")) {
                        new exchangeAsyncTask(OneToOneActivity.this, targetCardId, exchangeBtn).execute();
                    }
                }
            });
            break;
        }
        
    }
    /**
     * 显示交换的名片的信息(横向)
     */
    private void setExchangeDataH(View view, HashMap<String, String> cardHashMap) {
        // Landscape twin of setExchangeDataV, using the _h view ids and the same status mapping.
        // Its click listeners start the tasks without checking the button text.
        ImageView templateImageView = (ImageView) view.findViewById(R.id.card_template_img_h);
        TextView tvName = (TextView) view.findViewById(R.id.tv_card_nickName_h);
        TextView tvENName = (TextView) view.findViewById(R.id.tv_card_english_nickName_h);
        TextView tvPosition = (TextView) view.findViewById(R.id.tv_card_postion_h);
        TextView tvENPosition = (TextView) view.findViewById(R.id.tv_card_english_postion_h);
        TextView tvCompany = (TextView) view.findViewById(R.id.tv_card_company_name_h);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_card_address_h);
        TextView tvMobile = (TextView) view.findViewById(R.id.tv_card_mobile_h);
        TextView tvEmail = (TextView) view.findViewById(R.id.tv_card_email_h);
        final Button exchangeBtn = (Button) view.findViewById(R.id.exchange_button_h);  
        tvName.setText(cardHashMap.get("name") + "");
        tvENName.setText(cardHashMap.get("name_en") + "");
        tvPosition.setText(cardHashMap.get("position") + "");
        if (cardHashMap.get("position_en") != null && !StringUtil.isBlank(cardHashMap.get("position_en") + "")) {
            tvENPosition.setText(cardHashMap.get("position_en") + "");
        } else {
            tvENPosition.setVisibility(View.GONE);
        }
        tvCompany.setText(cardHashMap.get("company") + "");
        tvMobile.setText(cardHashMap.get("mobile") + "");
        tvEmail.setText(cardHashMap.get("email") + "");
        tvAddress.setText(cardHashMap.get("province") + cardHashMap.get("city") + cardHashMap.get("area")
                + cardHashMap.get("address"));
        String templateUrl = DataBaseDao.getInstance(this).getTemplateImageUrlData(cardHashMap.get("template_id") + "");
        if (StringUtil.isNotBlank(templateUrl)) {
            ImageLoader.getInstance().displayImage("http://interface.cardswap.example/" + templateUrl, templateImageView,
                    MSYApplication.templateOptions);
        } else {
            templateImageView.setImageResource(R.drawable.template_1_front);
        }
        
        //判断状态
        int checkStatus = StringUtil.String2Int(cardHashMap.get("status") + "", 0);
        final String targetCardId = cardHashMap.get("card_id") + "";
        exchangeBtn.setOnClickListener(null);
        switch (checkStatus) {
        case 1:
            exchangeBtn.setText("同意");
            exchangeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new agreedToSwapCardAsyncTask(OneToOneActivity.this, targetCardId, exchangeBtn).execute();
                }
            });               
            break;
        case 2:
            exchangeBtn.setText("已交换");
            break;
        case 3:
            exchangeBtn.setText("等待验证");
            break;
        case 4:                
            exchangeBtn.setText("已交换");
            break;
        default:
            exchangeBtn.setText("申请交换");
            exchangeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new exchangeAsyncTask(OneToOneActivity.this, targetCardId, exchangeBtn).execute();
                }
            });
            break;
        }
        
    }
    
    @Override
    protected void setListeners() {
        // Both side images and the card route to onClick, which starts a search.
        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        if (null != mTitleBarView) {
            mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        
        // A view holds one click listener, so this replaces the one set on cardLayout above; both
        // start the same search. Taps do not check exchangeAnima; only the pull gesture in
        // onChanged does.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exchangeAnima = true;
                new oneToOneExchangeAsyncTask(OneToOneActivity.this).execute();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Each of the three ids starts a new search; any other view reaching this listener is
        // ignored.
        int id=v.getId();
    	switch(id){
    	case R.id.left_amin_imageview:
    	case R.id.card_layout:
    	case R.id.right_amin_imageview:
    		exchangeAnima = true;
    		new oneToOneExchangeAsyncTask(this).execute();
    		break;
    	}
    }
    
    private void setViewPager(List<HashMap<String, String>> cardMap) {
            // Rebuilds everything for a new result: the old pages, the indicator dots and the
            // shown index are discarded.
            pageViews.clear();
            viewPagerIndex = 0; // 新的一组名片从第一张显示
            viewGroup.removeAllViews();
            // i is never advanced inside the loop, so the i == 0 test holds for every card and
            // each page is filled as soon as it is inflated.
            int i = 0;
            for (HashMap<String, String> hashMap : cardMap) {
                if (orientationLandscape) { //横向时
                    RelativeLayout commonCardLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.viewpager_card_layout_h, null);
                    pageViews.add(commonCardLayout);
                    if (i == 0) {
                        setExchangeDataH(commonCardLayout, hashMap);
                    }
                } else {
                    RelativeLayout commonCardLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.viewpager_card_layout_v, null);
                    pageViews.add(commonCardLayout);
                    if (i == 0) {
                        setExchangeDataV(commonCardLayout, hashMap);
                    }
                }
            }

            // Sized before the blank page is added, so its length equals the card count. For
            // example, 3 cards give 3 dots and 4 pages, and selecting page index 3 returns to the
            // pull-door.
            imageViews = new ImageView[pageViews.size()];
            if(pageViews.size() > 1){
                for (int j = 0; j < pageViews.size(); j++) {
                    imageView = new ImageView(this);
                    RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParamsImage);
                    imageViews[j] = imageView;
                    if (j == 0) {
                        imageViews[j].setBackgroundResource(R.drawable.group_select);
                    } else {
                        imageViews[j].setBackgroundResource(R.drawable.group_unselect);
                    }
                    viewGroup.addView(imageViews[j]);
                }
            }
            // 末尾空白页，滑到此页时回到拉动名片界面
            View btnView = new View(this);
            pageViews.add(btnView);
            // Installs a new adapter and page listener over the rebuilt pageViews list.
            mViewPager.setAdapter(new GuidePageAdapter());
            mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        
        // Switches the screen from the pull-door to the pager: the hint text and side images go
        // away, and the pager and dots appear. The caller has already hidden cardLayout.
        infoTv.setVisibility(View.GONE);
        leftImageView.setVisibility(View.INVISIBLE);
        rightImageView.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        viewGroup.setVisibility(View.VISIBLE);
    }
    
    /**
     * Serves the prebuilt views in pageViews directly. Each page key is the view itself, added to
     * the pager on instantiate and removed on destroy, so views are reused rather than re-inflated
     * and can be re-rendered in place.
     */
    class GuidePageAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            return pageViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the view itself as the page
            // key.
            return arg0 == arg1;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Keeps the base answer, which reports every page as unchanged, so pages are replaced
            // only when a new adapter is installed, as setViewPager does.
            return super.getItemPosition(object);
        }
        
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
        
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            
        }
        
        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored, so after a recreation the pager returns only
            // through a new search.
            return null;
        }
        
        @Override
        public void startUpdate(View arg0) {
        }
        
        @Override
        public void finishUpdate(View arg0) {
        }
    }
    
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        @Override
        public void onPageSelected(int arg0) {
            // An index equal to the dot count is the trailing blank page. Reaching it shows the
            // pull-door card with a bounce and flips exchangeAnima; after a search that found
            // cards the flag was true, so this makes it false and re-enables the pull gesture.
            if (arg0 >= imageViews.length) {
                cardLayout.setVisibility(View.VISIBLE);
                //设置动画
                cardLayout.startBounceAnim();
                exchangeAnima = !exchangeAnima;         
                infoTv.setVisibility(View.VISIBLE);
                leftImageView.setVisibility(View.VISIBLE);
                rightImageView.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                viewGroup.setVisibility(View.GONE);
            } else {
                // Marks the selected dot and clears the others. For page 1 of 3, the inner branch
                // runs for i = 0 and i = 2, and each time it sets viewPagerIndex to 1 and fills
                // page 1 from cardMap entry 1.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[arg0].setBackgroundResource(R.drawable.group_select);
                    if (arg0 != i) {
                        viewPagerIndex = arg0;
                        imageViews[i].setBackgroundResource(R.drawable.group_unselect);                        
                        if (orientationLandscape) {                     
                            setExchangeDataH(pageViews.get(viewPagerIndex), cardMap.get(viewPagerIndex));
                        } else {
                            setExchangeDataV(pageViews.get(viewPagerIndex), cardMap.get(viewPagerIndex));
                        }
                    }
                }
            }
        }
    }
    /**
    * 获取交换的名片状态
    */
    private class requestExchangeStateAsyncTask extends ProgressAsyncTask {
        
        /**
         * Status poll started by ThreadShow. It refreshes the relation status of each listed card
         * and then re-renders the shown page.
         */
        public requestExchangeStateAsyncTask(Activity activity) {
            super(activity, 0);
        }
        
        @Override
        protected int doTask() {
            // Walks the shared cardMap on the worker thread and writes each card's status in
            // place. A card whose request fails or returns no relation keeps its previous status,
            // and the result is 1 in every case.
            int resultCode = 3;
            for (HashMap<String,String> map: cardMap) {
                String url = "http://interface.cardswap.example/Service//Card/getRequestState?";
                RequestParams params = new RequestParams();
                params.put("card_id", MSYApplication.getInstance().getCardId());
                // Sends one target per request as the first element of target_ids, and uses only
                // the first relation in the reply.
                params.put("target_ids[0]", map.get("card_id"));          
                String data = NetworkUtil.getHttpContentStr(url + params.toString());
                if (StringUtil.isNotBlank(data)) {
                    Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);
                    if (mapData != null) {
                        String status = mapData.get("status") + "";
                        if (status != null && status.equals("1")) {
                            String cardInfo = mapData.get("datalist") + "";
                            List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                            if (relationList != null && !relationList.isEmpty()) {
                                map.put("status", judeRelationStatus(relationList.get(0)));
                            }
                        }
                    }
                }
            }
            resultCode = 1;
            return resultCode;
        }       
        @Override
        protected void onPostExecute(Integer result) {
            // Skips rendering when there is no page for viewPagerIndex, for example before any
            // search or after an orientation change has cleared pageViews. Otherwise only the
            // shown page is refreshed, in the current orientation.
            if (pageViews != null && pageViews.size() > viewPagerIndex && cardMap != null && cardMap.size() > viewPagerIndex) {
                int type = activity.getResources().getConfiguration().orientation;
                if (type == Configuration.ORIENTATION_LANDSCAPE) {// 横向
                    // Also updates orientationLandscape, which otherwise changes only in
                    // onConfigurationChanged.
                    orientationLandscape = true;
                    setExchangeDataH(pageViews.get(viewPagerIndex), cardMap.get(viewPagerIndex));
                } else if (type == Configuration.ORIENTATION_PORTRAIT) {// 纵向
                    setExchangeDataV(pageViews.get(viewPagerIndex), cardMap.get(viewPagerIndex));     
                }
            }
            super.onPostExecute(result);
        }
    }  

/**
 * 描述:同意交换名片
 */
private class agreedToSwapCardAsyncTask extends ProgressAsyncTask {
    
    String sendCardId = null;
    String message = null;
    Button exchangeBtn;
    /**
     * Posts our agreement for the card whose id is passed in, and relabels the given button on
     * success.
     */
    public agreedToSwapCardAsyncTask(Activity activity, String sendCardId, Button exchangeBtn) {
        super(activity);
        this.sendCardId = sendCardId;
        this.exchangeBtn = exchangeBtn;
    }
    
    @Override
    protected int doTask() {
        // Result codes: 1 for server status 1; 2 for server status 0, with its message kept; 3 for
        // anything else, including no reply or JSON that does not parse.
        int resultCode = 3;
        super.setProgressDlgMessage("同意交换...");
        String url = "http://interface.cardswap.example/Service/Card/agreedToSwapCard";
        RequestParams params = new RequestParams();
        params.put("card_id", MSYApplication.getInstance().getCardId());
        params.put("send_card_id", sendCardId);
        String data = NetworkUtil.postHttpContentStr(url, params.toByte());
        if (StringUtil.isNotBlank(data)) {
            Map<String, ?> mapData = JsonUtil.jsonStrToMap(data);
            if (mapData != null) {
                // A missing status key becomes the text "null", which matches neither branch and
                // leaves code 3.
                String status = mapData.get("status") + "";
                if (status != null && status.equals("1")) {
                    resultCode = 1;
                }else if(status != null && status.equals("0")){
                    this.message = (String) mapData.get("message");
                    resultCode = 2;
                }  
            }
        }
        return resultCode;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Only code 1 changes the button. Code 2 shows the server message in a dialog and code 3 a
        // fixed network-error dialog; the dialog buttons have empty handlers and just close them.
        if (result == 1) {
            exchangeBtn.setText("已交换");
            Toast.makeText(activity, "已交换", Toast.LENGTH_SHORT).show();
        }else if(result == 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);            
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setMessage(message);
            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }else if(result == 3){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);            
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setMessage("网络连接出错！");
            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        super.onPostExecute(result);
    }
}

private class quitOnetooneAsyncTask extends ProgressAsyncTask {
    String message = null;
    public quitOnetooneAsyncTask(Activity activity) {
        super(activity, 0);
    }
    @Override
    protected int doTask() {
        // Posts this card's id to quitOnetoone when the activity is destroyed. The code follows
        // the same 1, 2, 3 scheme, but onPostExecute adds nothing to the base handling.
        int resultCode = 3;  
        String url = "http://interface.cardswap.example/Service/Card/quitOnetoone";
        RequestParams params = new RequestParams();
        params.put("card_id", MSYApplication.getInstance().getCardId());
        String data = NetworkUtil.postHttpContentStr(url, params.toByte());
        if (StringUtil.isNotBlank(data)) {
            Map<String, Object> mapData = JsonUtil.jsonStrToMap(data);
            if (mapData != null) {
                String status = mapData.get("status") + "";
                if (status != null && status.equals("1")) {
                    resultCode = 1;
                }else if(status != null && status.equals("0")){
                    this.message = (String) mapData.get("message");
                    resultCode = 2;
                }
            }
        }
        return resultCode;
    }
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }
}


/**
 * 描述:交换名片
 */
private class exchangeAsyncTask extends ProgressAsyncTask {
    
    String targetCardId = null;
    String message = null;
    Button exchangeBtn;
    /**
     * Posts a new relationship request from our card to targetCardId and then refreshes the status
     * of every listed card.
     */
    public exchangeAsyncTask(Activity activity, String targetCardId, Button exchangeBtn) {
        super(activity);
        this.targetCardId = targetCardId;
        this.exchangeBtn = exchangeBtn;
    }
    
    @Override
    protected int doTask() {
        int resultCode = 3;
        super.setProgressDlgMessage("交换中...");
        String url = "http://interface.cardswap.example/Service//Card/newRelationships";
        RequestParams params = new RequestParams();
        params.put("card_id", MSYApplication.getInstance().getCardId());
        params.put("target_card_id", targetCardId);
        params.put("source", "2");
        String data = NetworkUtil.postHttpContentStr(url, params.toByte());
        if (StringUtil.isNotBlank(data)) {
            Map<String, ?> mapData = JsonUtil.jsonStrToMap(data);
            if (mapData != null) {
                String status = mapData.get("status") + "";
                // On success the server message is kept for the toast, and every card in cardMap
                // has its status fetched again, one request per card, before the task returns.
                if (status != null && status.equals("1")) {
                    this.message = (String) mapData.get("message");
                    for (HashMap<String,String> map: cardMap) {
                        url = "http://interface.cardswap.example/Service//Card/getRequestState?";
                        RequestParams stateParams = new RequestParams();
                        stateParams.put("card_id", MSYApplication.getInstance().getCardId());
                        stateParams.put("target_ids[0]", map.get("card_id"));          
                        String stateData = NetworkUtil.getHttpContentStr(url + stateParams.toString());
                        if (StringUtil.isNotBlank(stateData)) {
                            Map<String, Object> stateMapData = JsonUtil.jsonStrToMap(stateData);
                            if (stateMapData != null) {
                                String stateStatus = stateMapData.get("status") + "";
                                if (stateStatus != null && stateStatus.equals("1")) {
                                    String cardInfo = stateMapData.get("datalist") + "";
                                    List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                                    if (relationList != null && !relationList.isEmpty()) {
                                        map.put("status", judeRelationStatus(relationList.get(0)));
                                    }
                                }
                            }
                        }
                    }
                    resultCode = 1;
                }else if(status != null && status.equals("0")){
                    this.message = (String) mapData.get("message");
                    resultCode = 2;
                }
            }
        }
        return resultCode;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // On success the task shows the server message and sets the button to the waiting text
        // before any poll re-renders the page. Status 0 shows only the message.
        if (result == 1) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            exchangeBtn.setText("等待验证");
        }else if(result == 2){
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }else if(result == 3){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);            
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setMessage("网络连接出错！");
            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        super.onPostExecute(result);
    }
}

/**
 * 描述:一对一交换名片
 */
private class oneToOneExchangeAsyncTask extends ProgressAsyncTask {
    String message = null;
    String datalist = null;
    
    public oneToOneExchangeAsyncTask(Activity activity) {
        super(activity);
    }
    
    @Override
    protected int doTask() {
        int resultCode = 3;
        // Searches for cards to swap at the last known coordinates. If the first reply has an
        // empty list it retries once after 5 seconds, then fetches the status of each card found.
        super.setProgressDlgMessage("交换中...");
        String url = "http://interface.cardswap.example/Service//Card/oneToOneExchange";
        RequestParams params = new RequestParams();       
        params.put("card_id", MSYApplication.getInstance().getCardId());
        params.put("longitude", longitudeStr);
        params.put("latitude", latitudeStr);
        // cardMap is replaced with an empty list before the request, so a failed search leaves no
        // cards and onPostExecute takes the not-found path.
        cardMap = new ArrayList<HashMap<String, String>>();
        String data = NetworkUtil.postHttpContentStr(url, params.toByte());
        if (StringUtil.isNotBlank(data)) {
            Map<String, ?> mapData = JsonUtil.jsonStrToMap(data);
            if (mapData != null) {
                String status = mapData.get("status") + "";
                if (status != null && status.equals("1")) {
                    datalist = mapData.get("datalist") + "";
                    // datalist is built by appending "", so a missing key gives the text "null"
                    // rather than an empty string; only an empty value takes this retry.
                    if(datalist == null || datalist.length()==0){
                        try {
                            // Waits 5 seconds on the worker thread and then repeats the same
                            // request once. An interrupted sleep is printed and the retry still
                            // runs.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        data = NetworkUtil.postHttpContentStr(url, params.toByte());
                        if (StringUtil.isNotBlank(data)) {
                            mapData = JsonUtil.jsonStrToMap(data);
                            if (mapData != null) {
                                status = mapData.get("status") + "";
                                if (status != null && status.equals("1")) {
                                    datalist = mapData.get("datalist") + "";
                                }
                            }
                        }
                    }
                    if(StringUtil.isNotBlank(datalist)){
                        cardMap = JsonUtil.stringToHashMapList(datalist);
                        // Each card found gets its own getRequestState call, and
                        // judeRelationStatus writes the result into that card's map before the
                        // pager is built.
                        for (HashMap<String,String> map: cardMap) {
                            url = "http://interface.cardswap.example/Service//Card/getRequestState?";
                            RequestParams stateParams = new RequestParams();
                            stateParams.put("card_id", MSYApplication.getInstance().getCardId());
                            stateParams.put("target_ids[0]", map.get("card_id"));
                            
                            String stateData = NetworkUtil.getHttpContentStr(url + stateParams.toString());
                            if (StringUtil.isNotBlank(stateData)) {
                                Map<String, Object> stateMapData = JsonUtil.jsonStrToMap(stateData);
                                if (stateMapData != null) {
                                    String stateStatus = stateMapData.get("status") + "";
                                    if (stateStatus != null && stateStatus.equals("1")) {
                                        String cardInfo = stateMapData.get("datalist") + "";
                                        List<Map<String, Object>> relationList = JsonUtil.stringToMapList(cardInfo);
                                        if (relationList != null && !relationList.isEmpty()) {
                                            map.put("status", judeRelationStatus(relationList.get(0)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Returns code 1 even when no cards came back; onPostExecute decides by the
                    // size of cardMap instead.
                    resultCode = 1;
                }else if(status != null && status.equals("0")){
                    this.message = (String) mapData.get("message");
                    resultCode = 2;
                }
            }
        }
        return resultCode;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
            // With no cards, the card bounces back, exchangeAnima flips (from true to false after
            // a tap or a pull set it) so the gesture can search again, and a not-found toast
            // appears. Otherwise the card is hidden and the pager is built from cardMap.
            if (cardMap == null || cardMap.size() == 0) {
                cardLayout.startBounceAnim();
                exchangeAnima = !exchangeAnima;
                Toast.makeText(activity, "没有找到要交换的名片", Toast.LENGTH_SHORT).show();
            } else {
                cardLayout.setVisibility(View.GONE);
                setViewPager(cardMap);
            }
        super.onPostExecute(result);
    }
}

    
    /**
     * 自定义监听器
     */
	@Override
	public void onLocationChanged(BDLocation location) {
		
		 // 61: GPS定位结果，161: 网络定位结果
		  if (location.getLocType() == BDLocation.TypeGpsLocation
		          || location.getLocType() == BDLocation.TypeNetWorkLocation) {
		      // Coordinates are stored as decimal text, and only for GPS or network fixes; other
		      // location types keep the previous values.
		      this.longitudeStr =location.getLongitude()+"";
		      this.latitudeStr=location.getLatitude()+"";
		  }
	}
	
	@Override
	public void onChanged(boolean mCloseFlag) {
		// A closed door starts a search only when none is pending. Setting exchangeAnima first
		// blocks repeat triggers until the empty result or a swipe onto the blank page flips it
		// back.
		if(mCloseFlag&&!exchangeAnima){
			exchangeAnima = true;
			new oneToOneExchangeAsyncTask(this).execute();
			
		}
	}
	
	/**
     * 描述:判断2人的关系状态
     */
    private String judeRelationStatus(Map<String, Object> dataMap) {
        // Maps a relation record to a page status. Relation status 1 gives 3 when the record's
        // card_id is ours and 1 otherwise; status 2 gives 4 or 2 the same way; any other status
        // returns null, and callers store that null as the card's status. For example, a record
        // with status 2 and our own card_id gives 4, which shows the exchanged label.
        int status = StringUtil.String2Int("" + dataMap.get("status"), 1);
        String cardId = "" + dataMap.get("card_id");
        String ownId = MSYApplication.getInstance().getCardId();
        String relationStatus = null;
        switch (status) {
        case 1:
            if (cardId.equals(ownId)) {
                relationStatus = "3";
            } else {
                relationStatus = "1";
            }
            break;
        case 2:
            if (cardId.equals(ownId)) {
                relationStatus = "4";
            } else {
                relationStatus = "2";
            }
            break;
        default:
            break;
        }
        return relationStatus;
    }
    
    class ThreadShow implements Runnable {
        @Override  
        public void run() {  
            // Each round posts a status task to the UI thread and then sleeps, whether or not the
            // previous task has finished. Exceptions are printed and the loop continues until
            // isRun turns false.
            while (isRun) {  
                try {                    
                    post(new Runnable() { // 任务须在界面线程中启动
                        @Override
                        public void run() {
                            new requestExchangeStateAsyncTask(OneToOneActivity.this).execute();
                        }
                    });
                    Log.e("OneToOneActivity","requestExchangeStateAsyncTask");
                    Thread.sleep(5000);  //5秒查询一次
                } catch (Exception e) {   
                    e.printStackTrace();
                    System.out.println("thread error..."); 
                }                 
            }  
        }  
    }  
}

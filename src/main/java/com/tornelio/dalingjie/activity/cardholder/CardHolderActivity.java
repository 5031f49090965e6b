/*
 * Shows the user's saved business-card contacts as a swipeable list sorted by the pinyin of each
 * nickname. A right-side sliding menu reports filter choices back through onFilterData. The list
 * is always built from the local CardDao store: onCreate reads it first, and a background task
 * posts the user's card id to the card service, writes each returned card into the store, then
 * reloads the list from the store. Every reload passes the raw items through filledData to assign
 * index letters, sorts them, and reassigns the adapter's list field before notifying it. The last
 * applied sidebar filter is kept in three fields so that a later network refresh applies it again.
 */
package com.tornelio.dalingjie.activity.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.adapter.CardContactAdapter;
import com.tornelio.dalingjie.bean.CardContactItem;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.common.http.NetworkUtil;
import com.tornelio.dalingjie.common.http.RequestParams;
import com.tornelio.dalingjie.common.slidingmenu.SlidingMenu;
import com.tornelio.dalingjie.db.CardDao;
import com.tornelio.dalingjie.util.JsonUtil;
import com.tornelio.dalingjie.util.StringUtil;
import com.tornelio.dalingjie.widget.asynctask.ProgressAsyncTask;
import com.tornelio.dalingjie.widget.sortlistview.CharacterParser;
import com.tornelio.dalingjie.widget.sortlistview.PinyinComparator;
import com.tornelio.dalingjie.widget.swipelistview.BaseSwipeListViewListener;
import com.tornelio.dalingjie.widget.swipelistview.SwipeListView;
import com.tornelio.dalingjie.widget.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 描述:名片夹
 */
public class CardHolderActivity extends BaseFragmentActivity implements View.OnClickListener,FilterResultImpl {
    /**
     * 顶部标题栏
     */
    private TitleBarView mTitleBarView;
    /**
     * 显示数据列表的view
     */
    private SwipeListView swipeListView;
    /**
     * 显示的数据
     */
    private List<CardContactItem> sortCardContactList = new ArrayList<CardContactItem>();
    /**
     * 对ListView填充数据和得到数据的Adapter
     */
    private CardContactAdapter mContactAdapter;
    /**
     * 根据名字通过拼音进行排序
     */
    private PinyinComparator pinyinComparator;

    /**
     * Turns a nickname into its pinyin spelling; filledData uses it to derive index letters and
     * filterData uses it to match typed pinyin prefixes.
     */
    private CharacterParser characterParser;

    /**
     * The task's onPostExecute shows this when the adapter's list is null or empty and hides it
     * otherwise.
     */
    private LinearLayout nodataLayout = null;

    private LinearLayout llConstactSerach = null;
    private RelativeLayout rlAddContact = null;
    /**
     * 侧边菜单最后一次确定的筛选条件(未筛选时为null), 刷新数据后照此重新筛选
     */
    private String filterFunctionStr, filterProvinceStr, filterIndustryStr;

    /**
     * The order of these steps matters: setViews needs the views from findViews, initData writes
     * into the adapter that setViews created, and setListeners registers on the slidingMenu that
     * initSlidingMenu built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.swipe_listview);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        findViews();
        setViews();
        initSlidingMenu();
        initData();
        setListeners();

        // A task with progress type -1, which sets the loading message, starts only when the local
        // store gave no contacts. onResume also starts a type 0 task, so a first launch with an
        // empty store makes two requests.
        if(sortCardContactList == null || sortCardContactList.size() == 0) {
            new getCardHolderDataAsyncTask(this,-1).execute();
        }
    }

    @Override
    protected void findViews() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        swipeListView = (SwipeListView) findViewById(R.id.listview_data);

        nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        llConstactSerach = (LinearLayout) findViewById(R.id.ll_constact_serach);
        rlAddContact = (RelativeLayout) findViewById(R.id.rl_add_contact);
    }

    /**
     * The adapter starts with the still-empty list; later loads replace its list field rather than
     * creating a new adapter.
     */
    @Override
    protected void setViews() {
        //顶部标题栏
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE,View.GONE);
        mTitleBarView.setTitleText("名片夹");
        mTitleBarView.setBtnSearchIcon(R.drawable.title_search_btn);
        mTitleBarView.getTitleSearch().setText("筛选");
        mTitleBarView.getTitleSearch().setVisibility(View.VISIBLE);

        mContactAdapter = new CardContactAdapter(this, sortCardContactList,swipeListView);
        swipeListView.setAdapter(mContactAdapter);
    }

    /**
     * 初始化Sliding Menu
     */
    private void initSlidingMenu() {
        // Sizes follow the screen width: on a 1080-pixel-wide screen the shadow is 27 px, and 135
        // px of the main page stays visible while the menu is open.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        // 设置slidingmenu的属性
        slidingMenu = new SlidingMenu(CardHolderActivity.this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // 设置阴影图片的宽度
        slidingMenu.setShadowWidth(mScreenWidth / 40);
        slidingMenu.setBehindOffset(mScreenWidth / 8);// SlidingMenu划出时主页面显示的剩余宽度
        slidingMenu.setFadeDegree(0.35f);// SlidingMenu滑动时的渐变程度
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);//在滑动页面和滑动菜单的滚动条之间的那条线
        slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        slidingMenu.setFadeEnabled(true);//启用渐变
        slidingMenu.setBehindScrollScale(0.333f);
        slidingMenu.attachToActivity(CardHolderActivity.this, SlidingMenu.SLIDING_CONTENT);

        slidingMenu.setMenu(R.layout.activity_sliding_menu);
        // The menu is also registered on the application object, and onDestroy clears that
        // reference.
        MSYApplication.getInstance().setSlidingMenu(slidingMenu);

        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment gets the menu, so that it can reach it, and gets this activity as its
        // FilterResultImpl, so that its choices arrive in onFilterData.
        Fragment mFrag = new FilterCardHolderFragment();
        ((FilterCardHolderFragment) mFrag).currentSlidingMenu = slidingMenu;
        ((FilterCardHolderFragment) mFrag).setFilterDataImpl(this);
        mFragementTransaction.replace(R.id.menu_frame, mFrag);
        mFragementTransaction.commit();
    }

    /**
     * Reads contacts only from the local store, with no network call; an empty store leaves the
     * list empty and triggers the fetch in onCreate.
     */
    private void initData() {
        // 初始化数据

        List<CardContactItem> cardContactList = CardDao.getInstance(this).getContactData();

        sortCardContactList = filledData(cardContactList);

        //重新排序
        Collections.sort(sortCardContactList, pinyinComparator);

        // The adapter holds its own list reference, so it must be pointed at the new list that
        // filledData created, or it would keep showing the old one.
        mContactAdapter.list = sortCardContactList;
        mContactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListeners() {
        llConstactSerach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardHolderActivity.this.startActivity(new Intent(CardHolderActivity.this, SearchCardActivity.class));
            }
        });

        rlAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardHolderActivity.this.startActivity(new Intent(CardHolderActivity.this,NewRelationActivity.class));
            }
        });

        // The title button labelled for filtering toggles the sliding menu open or closed instead
        // of starting an activity.
        mTitleBarView.getTitleSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingMenu.isMenuShowing()) {
                    slidingMenu.showContent();
                } else {
                    slidingMenu.showMenu();
                }
            }
        });
        mTitleBarView.getSearchEdt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardHolderActivity.this.startActivity(new Intent(CardHolderActivity.this,SearchCardActivity.class));
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                System.out.println("-----------------");
            }
        });


        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                System.out.println("-----------------" + position);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                System.out.println("--------2---------" + position);
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            @Override
            public void onClickFrontView(int position) {
                // The row position indexes sortCardContactList, which is the list the load methods
                // assign to the adapter.
                CardContactItem item = sortCardContactList.get(position);

                Intent intent = new Intent(CardHolderActivity.this,ViewFriendCardInfoActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("cardId",item.cardId);
                bundle.putString("nickName",item.nickName);
                // The whole item travels as a Serializable extra, next to its id and nickname as
                // plain strings.
                bundle.putSerializable("itemData",item);
                intent.putExtras(bundle);

                CardHolderActivity.this.startActivity(intent);
            }

            @Override
            public void onClickBackView(int position) {
                swipeListView.closeOpenedItems();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Only refreshes the adapter; this handler removes nothing from the list.
                for (int position : reverseSortedPositions) {
                }
                System.out.println("dddddddddddddddddddd");
                mContactAdapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetches from the service on every resume with progress type 0, so coming back from any
        // started activity, such as search or add, triggers a fresh fetch and reload.
        new getCardHolderDataAsyncTask(this,0).execute();
    }

    @Override
    protected void onDestroy() {
        // Opens the menu, detaches its child views and drops both the activity's and the
        // application's references, so neither holds the menu afterwards.
        super.onDestroy();
        slidingMenu.showMenu();
        slidingMenu.removeAllViews();
        slidingMenu = null;
        MSYApplication.getInstance().setSlidingMenu(null);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 把对象CardContactItem转换成带有首字母的SortModel
     *
     * @param data
     * @return
     */
    private List<CardContactItem> filledData(List<CardContactItem> data) {
        // Builds new items rather than changing the stored ones. It copies the nickname, head icon
        // url, card id, mobile and detail map, and assigns an index letter from the first pinyin
        // character. For pinyin "zhangsan" the letter is "Z". A blank pinyin leaves sortString
        // empty and a digit or symbol fails the [A-Z] test, so both get "#". A null input gives an
        // empty list.
        List<CardContactItem> mSortList = new ArrayList<CardContactItem>();
        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                CardContactItem newItem = new CardContactItem();
                CardContactItem sortModel = data.get(i);
                newItem.nickName = sortModel.nickName;
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(sortModel.nickName);
                String sortString = "";
                if (StringUtil.isNotBlank(pinyin)){
                    sortString = pinyin.substring(0, 1).toUpperCase();
                }
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    newItem.setSortLetters(sortString.toUpperCase());
                } else {
                    newItem.setSortLetters("#");
                }

                newItem.headIcon_url = sortModel.headIcon_url;
                newItem.cardId = sortModel.cardId;
                newItem.mobileStr = sortModel.mobileStr;
                newItem.detailMap = sortModel.detailMap;

                mSortList.add(newItem);
            }
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    public void filterData(String filterStr) {
        // An empty filter reuses sortCardContactList itself and sorts it in place. Otherwise a row
        // matches when its nickname contains the text or its pinyin starts with it, so "zh"
        // matches a name whose pinyin is "zhangsan". The result goes to the adapter through
        // updateListView, while sortCardContactList keeps the unfiltered contacts.
        List<CardContactItem> filterDateList = new ArrayList<CardContactItem>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sortCardContactList;
        } else {
            filterDateList.clear();
            for (CardContactItem sortModel : sortCardContactList) {
                String name = sortModel.nickName;
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mContactAdapter.updateListView(filterDateList);
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's index letter, such as 65 for "A" or 35 for "#".
        // It returns 0 for a position outside the list, which includes every position when the
        // list is empty.
        int intSection = 0;
        if (sortCardContactList.size() > 0 && position < sortCardContactList.size()) {
            Log.e("getSectionForPosition", position + "------");
            CardContactItem item = sortCardContactList.get(position);
            intSection = item.getSortLetters().charAt(0);
        }
        return intSection;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top for the first row whose upper-cased index letter equals the given
        // code. With no match it returns 0, the same result as a match at the first row.
        for (int i = 0; i < sortCardContactList.size(); i++) {
            String sortStr = sortCardContactList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onFilterData(String functionStr, String provinceStr, String industryStr) {
        // The criteria are saved before filtering so that onPostExecute can apply them again after
        // a refresh. Filtering always starts from a fresh read of the local store, not from the
        // list currently shown.
        filterFunctionStr = functionStr;
        filterProvinceStr = provinceStr;
        filterIndustryStr = industryStr;

        List<CardContactItem> cardContactList = CardDao.getInstance(this).getContactData();

        List<CardContactItem> filterDateList = new ArrayList<CardContactItem>();
        // Function and industry are null when nothing is chosen, and province is the literal "全部"
        // when all provinces are chosen. This combination therefore means no filter, and the
        // stored list is used as it is.
        if (functionStr == null && provinceStr.equals("全部") && industryStr == null) {
            filterDateList = cardContactList;
        } else {
            filterDateList.clear();
            for (CardContactItem sortModel : cardContactList) {

                // Concatenating with an empty string turns a missing detail into the text "null"
                // instead of a null value, so the comparisons below always have a string to work
                // on.
                String province = "" + sortModel.detailMap.get("province");
                String industry = "" + sortModel.detailMap.get("industry");
                String role = "" + sortModel.detailMap.get("role");


                // Province matches by containment, so a choice of "广东" keeps a card whose province
                // is "广东省". Industry and role below must match exactly.
                if(!provinceStr.equals("全部") && province.indexOf(provinceStr.toString()) == -1){
                    continue;
                }

                if(industryStr != null && (industryStr == null || !industry.equals(industryStr))) {
                    continue;
                }

                if(functionStr != null && (functionStr == null || !role.equals(functionStr))) {
                    continue;
                }


                filterDateList.add(sortModel);
            }
        }

        //把当前的数据进行保存起来
        sortCardContactList = filledData(filterDateList);
        //重新排序
        Collections.sort(sortCardContactList, pinyinComparator);

        mContactAdapter.list = sortCardContactList;
        mContactAdapter.notifyDataSetChanged();


    }

    /**
     * Fetches the card list from the service in doTask and applies the outcome in onPostExecute.
     * doTask returns 1 on success, 2 when the service reports status "0" with a message, and 3
     * otherwise. The progress type is kept here as well, so that doTask can decide whether to set
     * the loading message.
     */
    private class getCardHolderDataAsyncTask extends ProgressAsyncTask{
        String message = null;
        private int progressType = 0;

        public getCardHolderDataAsyncTask(Activity activity, int progressType) {
            super(activity, progressType);
            this.progressType = progressType;
        }

        @Override
        protected int doTask() {
            // 3 is the default, so a blank response, or a status other than "1" or "0", ends with
            // the network error dialog.
            int returnVal = 3;

            if(progressType == -1){ // 显示加载框
                this.setProgressDlgMessage("获取名片夹数据...");
            }

            String url = "http://interface.cardservice.example/Service/Card/cardcase";
            RequestParams params = new RequestParams();
            params.put("card_id",MSYApplication.getInstance().getCardId());

            String data = NetworkUtil.postHttpContentStr(url,params.toByte());
            if(StringUtil.isNotBlank(data)){
                Map mapData = JsonUtil.jsonStrToMap(data);
                // Because of the empty-string prefix, status is never null; a missing status
                // becomes "null" and keeps the default result.
                String status = ""+mapData.get("status");
                if(status!= null && status.equals("1")){
                    String cardInfo = ""+mapData.get("datalist");
                    if(StringUtil.isNotBlank(cardInfo)){

                        List<Map<String,Object>> cardMap = JsonUtil.stringToMapList(cardInfo);
                        // Each returned card is written to the store, keyed by its card_id, with
                        // the whole map serialized back to JSON. The list is then rebuilt from the
                        // store, not from this response. The result is 1 even when datalist is
                        // blank.
                        for(Map<String,Object> map : cardMap){
                            String cardId = ""+map.get("card_id");
                            String cardData = JsonUtil.mapToJson(map);
                            CardDao.getInstance(activity).insertCardData(cardId,cardData);
                        }
                    }

                    returnVal = 1;
                }else if(status!= null && status.equals("0")){
                    // The service message is kept in a field so that onPostExecute can show it in
                    // the dialog.
                    message = (String)mapData.get("message");
                    System.out.println("getCardHolderDataAsyncTask message=="+message);
                    returnVal = 2;
                }
            }

            return returnVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            System.out.println("getCardHolderDataAsyncTask Integer=="+result);
            if(result == 1){
                //抓取网络数据成功之后，需要把数据添加到界面上的列表中
                List<CardContactItem> cardContactList = CardDao.getInstance(activity).getContactData();
                sortCardContactList = filledData(cardContactList);
                //重新排序
                Collections.sort(sortCardContactList, pinyinComparator);

                mContactAdapter.list = sortCardContactList;
                mContactAdapter.notifyDataSetChanged();
                // Only onFilterData sets filterProvinceStr, so a non-null value shows that a
                // sidebar filter has been applied. Applying it again replaces the full list just
                // assigned with the filtered one.
                if(filterProvinceStr != null){ // 保留侧边菜单的筛选
                    onFilterData(filterFunctionStr, filterProvinceStr, filterIndustryStr);
                }

            }else if(result == 2){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setMessage(message);
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }else if(result == 3){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle("提示");
                builder.setCancelable(true);
                // Every result other than 1 or 2 reaches here, including an empty reply from
                // postHttpContentStr.
                builder.setMessage("网络连接出错，请重新登录系统！");
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }


            // Runs for every result, so after a failed fetch the empty view reflects whatever list
            // was loaded earlier.
            if(mContactAdapter.list == null || mContactAdapter.list.size() == 0){
                nodataLayout.setVisibility(View.VISIBLE);
            }else{
                nodataLayout.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

}

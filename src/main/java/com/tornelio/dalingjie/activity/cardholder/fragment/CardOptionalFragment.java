/*
 * Shows the optional part of a card: the English name, position, company, mobile and email, plus
 * website, WeChat, QQ and Weibo. onCreate inflates the layout and then runs initData, findViews
 * and setViews in that order, because setViews needs both the map taken from the 'data' argument
 * and the bound widgets. Values missing from the map are shown as empty text.
 */
package com.tornelio.dalingjie.activity.cardholder.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;

import java.util.HashMap;

public class CardOptionalFragment extends BaseFragment{
    private TextView tvENName;
    private TextView tvENPosition;
    private TextView tvENCompany;
    private TextView tvENMobile;
    private TextView tvENEmail;
    private TextView tvWebsite ;
    private TextView tvWechat;
    private TextView tvQq;
    private TextView tvWeibo;
    /**
     * Filled by initData from the 'data' argument and left null when the fragment has no
     * arguments; setViews reads it directly, so the map must be supplied.
     */
    private HashMap cardInfoHashMap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseView = View.inflate(getActivity(), R.layout.fragment_optional_card_info,null);
        initData();
        findViews();
        setViews();
        setListeners();
    }
    private void initData(){
        Bundle bun = getArguments();
        if(bun != null){
            cardInfoHashMap = (HashMap)bun.getSerializable("data");
        }
    }
    @Override
    protected void findViews() {
        tvENName = (TextView)mBaseView.findViewById(R.id.tv_english_name);
        tvENPosition = (TextView)mBaseView.findViewById(R.id.tv_english_position);
        tvENCompany = (TextView)mBaseView.findViewById(R.id.tv_english_company);
        tvENMobile = (TextView)mBaseView.findViewById(R.id.tv_english_mobile);
        tvENEmail = (TextView)mBaseView.findViewById(R.id.tv_english_email);
        tvWebsite = (TextView)mBaseView.findViewById(R.id.tv_website);
        tvWechat = (TextView)mBaseView.findViewById(R.id.tv_wechat);
        tvQq = (TextView)mBaseView.findViewById(R.id.tv_qq);
        tvWeibo = (TextView)mBaseView.findViewById(R.id.tv_weibo);
    }

    @Override
    protected void setViews() {
        // Each widget reads its own key, such as name_en or qq, and shows an empty string for a
        // null value, otherwise the value's string form; nothing is combined or looked up here.
        tvENName.setText(cardInfoHashMap.get("name_en") == null?"":cardInfoHashMap.get("name_en")+"");
        tvENPosition.setText(cardInfoHashMap.get("position_en") == null?"":cardInfoHashMap.get("position_en")+"");
        tvENCompany.setText(cardInfoHashMap.get("company_en") == null?"":cardInfoHashMap.get("company_en")+"");
        tvENMobile.setText(cardInfoHashMap.get("mobile_en") == null?"":cardInfoHashMap.get("mobile_en")+"");
        tvENEmail.setText(cardInfoHashMap.get("email_en") == null?"":cardInfoHashMap.get("email_en")+"");
        tvWebsite.setText(cardInfoHashMap.get("website") == null?"":cardInfoHashMap.get("website")+"");
        tvWechat.setText(cardInfoHashMap.get("wechat") == null?"":cardInfoHashMap.get("wechat")+"");
        tvQq.setText(cardInfoHashMap.get("qq") == null?"":cardInfoHashMap.get("qq")+"");
        tvWeibo.setText(cardInfoHashMap.get("weibo") == null?"":cardInfoHashMap.get("weibo")+"");
    }

    @Override
    protected void setListeners() {

    }
}

/*
 * Shows the main fields of one card. onCreate inflates the layout, then initData takes a
 * serializable map from the 'data' argument, findViews binds the widgets and setViews fills them;
 * setViews needs both the map and the widgets, so this order matters. Plain fields are copied as
 * text, the address is joined from four parts, and the industry and role ids are turned into names
 * by scanning lists read through DataBaseDao, whose rows each hold a JSON string.
 */
package com.tornelio.dalingjie.activity.cardholder.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.dalingjie.MSYApplication;
import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornelio.dalingjie.db.DataBaseDao;
import com.tornelio.dalingjie.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardBaseInfoFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments; setViews reads it directly, so a map under
     * the key 'data' is a precondition.
     */
    private HashMap cardInfoHashMap = null;
    private ImageView imgHead;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvCompany;
    private TextView tvMobile;
    private TextView tvEmail;
    private TextView tvAddress;
    private TextView tvRrade;
    private TextView tvFunction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseView = View.inflate(getActivity(), R.layout.fragment_base_card_info,null);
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
        imgHead = (ImageView)mBaseView.findViewById(R.id.img_head);
        tvName = (TextView)mBaseView.findViewById(R.id.tv_name);
        tvPosition = (TextView)mBaseView.findViewById(R.id.tv_position);
        tvCompany = (TextView)mBaseView.findViewById(R.id.tv_company);
        tvMobile = (TextView)mBaseView.findViewById(R.id.tv_mobile);
        tvEmail = (TextView)mBaseView.findViewById(R.id.tv_email);
        tvAddress = (TextView)mBaseView.findViewById(R.id.tv_address);
        tvRrade = (TextView)mBaseView.findViewById(R.id.tv_trade);
        tvFunction = (TextView)mBaseView.findViewById(R.id.tv_function);
    }

    @Override
    protected void setViews() {
        // The card's pic_url is appended to a fixed server prefix and loaded into the head image
        // with the app-wide display options.
        ImageLoader.getInstance().displayImage("http://api.example/"+cardInfoHashMap.get("pic_url"), imgHead, MSYApplication.options);
        // Each text field shows an empty string for a null value and otherwise the value's string
        // form, so values that are not strings are shown through toString.
        tvName.setText(cardInfoHashMap.get("name") == null?"":cardInfoHashMap.get("name")+"");
        tvPosition.setText(cardInfoHashMap.get("position") == null?"":cardInfoHashMap.get("position")+"");
        tvCompany.setText(cardInfoHashMap.get("company") == null?"":cardInfoHashMap.get("company")+"");
        tvMobile.setText(cardInfoHashMap.get("mobile") == null?"":cardInfoHashMap.get("mobile")+"");
        tvEmail.setText(cardInfoHashMap.get("email") == null?"":cardInfoHashMap.get("email")+"");
        // Province, city, area and street address are joined with no separator, and null parts are
        // skipped; for example 广东, 深圳, null and 科技路1号 give 广东深圳科技路1号.
        tvAddress.setText((cardInfoHashMap.get("province") == null?"":cardInfoHashMap.get("province")+"")
                +(cardInfoHashMap.get("city") == null?"":cardInfoHashMap.get("city")+"")
                +(cardInfoHashMap.get("area") == null?"":cardInfoHashMap.get("area")+"")
                +(cardInfoHashMap.get("address") == null?"":cardInfoHashMap.get("address")+""));
        // The industry and role values are turned into strings before lookup; the helpers return
        // an empty string when no entry matches.
        tvRrade.setText(getIndustryStr(cardInfoHashMap.get("industry")+""));
        tvFunction.setText(getFunctionStr(cardInfoHashMap.get("role")+""));
    }

    @Override
    protected void setListeners() {

    }

    /*获取 行业描述 */
    private String getIndustryStr(String id){
        // Reads the whole industry list on every call and scans it in order, parsing each row's
        // jsondata column. The first entry whose id, as text, equals the given id supplies the
        // name: a JSON id 5 becomes "5" and matches a card industry of "5".
        ArrayList<HashMap<String,Object>> dataList = DataBaseDao.getInstance(getActivity()).getIndustryData();
        for (HashMap<String,Object> hashMap : dataList){
            Map map = JsonUtil.jsonStrToMap(hashMap.get("jsondata") + "");
            String idStr = ""+map.get("id");
            if (idStr.equals(id)) {
                return map.get("name")+"";
            }
        }
        return "";
    }

    /*获取 职能描述 */
    private String getFunctionStr(String id){
        // Works like getIndustryStr, but over the competency list that backs the role field.
        ArrayList<HashMap<String,Object>> dataList = DataBaseDao.getInstance(getActivity()).getCompetencyData();
        for (HashMap<String,Object> hashMap : dataList){
            Map map = JsonUtil.jsonStrToMap(hashMap.get("jsondata") + "");
            String idStr = ""+map.get("id");
            if (idStr.equals(id)) {
                return map.get("name")+"";
            }
        }
        return "";
    }
}

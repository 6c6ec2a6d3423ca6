/*
 * Shows a bottom popup with four single-choice filter lists (type, area, year, sort order) filled
 * from the local database, and reports the chosen filters when it closes. The constructor binds
 * the views, sets the titles, then fills the lists, each list starting at a position read from the
 * index map passed in. The reset button only returns each list to its default through refresh().
 * onDismiss collects each list's current item and position into two maps and hands them to the
 * registered callback.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOSubCategoryData;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupWindowFilter extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Both maps use the same four keys: param holds the item map chosen in each list and
     * indexParam its position. initFilterLists reads starting positions under those same keys, so
     * indexParam has the shape of the constructor's queryParam.
     */
    public interface PopupWindowCallback {
        void popupWindowCallback_onFilterSerachMovie(Map<String, Object> param, Map<String, Object> indexParam);    //筛选完成/调用影片查询
    }

    private PopupWindowCallback mPopupWindowCallback;

    private Context mContext;                                                        //上下文
    private TextView mFilterPopName1;                                                //筛选标题名称
    private TextView mFilterPopName2;                                                //筛选标题名称
    private TextView mFilterPopName3;                                                //筛选标题名称
    private TextView mFilterPopName4;                                                //筛选标题名称
    private ItemPopupWindowFilterList mFilterPopValue1;                              //筛选内容1
    private ItemPopupWindowFilterList mFilterPopValue2;                              //筛选内容2
    private ItemPopupWindowFilterList mFilterPopValue3;                              //筛选内容3
    private ItemPopupWindowFilterList mFilterPopValue4;                              //筛选内容4
    private Button mFilterPopClear;                                                  //重设按钮

    /**
     * In the type, area and year lists, position 0 is an added entry, so a database row at index i
     * appears at i+1. mFilterOrder gets no such entry.
     */
    private List<Map<String, Object>> mFilterType;                                   //mCategoryIDMenu的二级目录,类型(分类)信息作为初始化信息
    private List<Map<String, Object>> mFilterArea;                                   //mCategoryIDMenu的二级目录,地区信息作为初始化信息
    private List<Map<String, Object>> mFilterYear;                                   //年代信息作为初始化信息
    private List<Map<String, Object>> mFilterOrder;                                  //排序信息作为初始化信息

    /**
     * Rebuilt on every dismiss and passed to the callback. The constructor's queryParam is a
     * separate map and is never stored here.
     */
    private Map<String, Object> indexParam = null;             			//二级目录索引
    private String mCategoryIDMenu;                                                        //用户选择的一级目录ID

    public void setPopupWindowCallback(PopupWindowCallback callback) {
        this.mPopupWindowCallback = callback;
    }

    //构造函数
    public PopupWindowFilter(Context context, String categoryIDMenu, Map<String, Object> queryParam) {

        super(context);

        this.mContext = context;
        // Inflated with a null parent, so the root view's layout params are not applied. Width and
        // height are set on the window below instead.
        View mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_filter,
                null);
        // findAllItem must run first: the init calls after it use the views it binds. The content
        // view is attached only once it has been filled.
        findAllItem(mRootView);
        initTitleTextViews();
        initFilterLists(categoryIDMenu, queryParam);
        initButton();
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full width and a fixed 220dp height, converted to pixels for the screen density.
        setHeight(DisplayUtil.dip2px(context, 220));
        setFocusable(true);

        setAnimationStyle(R.style.FilterAnimPushFromBottom);
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));
        setBackgroundDrawable(dw);
        // Every dismissal runs onDismiss below, the only place the filter result is sent to the
        // callback.
        setOnDismissListener(this);

    }

    //找布局中对应的控件
    public void findAllItem(View mRootView) {

        mFilterPopName1 = (TextView) mRootView.findViewById(R.id.filter_pop_text_01);
        mFilterPopName2 = (TextView) mRootView.findViewById(R.id.filter_pop_text_02);
        mFilterPopName3 = (TextView) mRootView.findViewById(R.id.filter_pop_text_03);
        mFilterPopName4 = (TextView) mRootView.findViewById(R.id.filter_pop_text_04);
        mFilterPopValue1 = (ItemPopupWindowFilterList) mRootView.findViewById(R.id.popup_window_filter_item_01);
        mFilterPopValue2 = (ItemPopupWindowFilterList) mRootView.findViewById(R.id.popup_window_filter_item_02);
        mFilterPopValue3 = (ItemPopupWindowFilterList) mRootView.findViewById(R.id.popup_window_filter_item_03);
        mFilterPopValue4 = (ItemPopupWindowFilterList) mRootView.findViewById(R.id.popup_window_filter_item_04);
        mFilterPopClear = (Button) mRootView.findViewById(R.id.filter_pop_clear_button);
        // The reset button is the only view whose clicks this class handles.
        mFilterPopClear.setOnClickListener(this);
    }

    //初始化PopupWindowFilter的tvtitle
    public void initTitleTextViews() {
        mFilterPopName1.setText(mContext.getString(R.string.filterTitle1));
        mFilterPopName2.setText(mContext.getString(R.string.filterTitle2));
        mFilterPopName3.setText(mContext.getString(R.string.filterTitle3));
        mFilterPopName4.setText(mContext.getString(R.string.filterTitle4));
    }

    //初始化PopupWindowFilter的tvcontent
    public void initFilterLists(String categoryIDMenu, Map<String, Object> indexParam) {
        DAOSubCategoryData daoSubCategoryData = new DAOSubCategoryData();

        //Type
        mCategoryIDMenu = categoryIDMenu;
        // Type and area rows are scoped to the chosen first-level category. Year and order rows
        // are queried without it.
        mFilterType = daoSubCategoryData.queryFilterDataArea_Type(mCategoryIDMenu, StaticInfo.MEDIA_CATEGORY_TYPE, DBHelper.getInstance(mContext));
        Map<String, Object> typeItemAll = new HashMap<String, Object>();
        typeItemAll.put(StaticInfo.KEY_ID, "");
        typeItemAll.put(StaticInfo.KEY_NAME, mContext.getString(R.string.filterListItem1));
        // Inserting at index 0 shifts every queried row up by one, so saved positions count this
        // entry. The list returned by the DAO must accept add().
        mFilterType.add(0, typeItemAll);

        //Area
        mFilterArea = daoSubCategoryData.queryFilterDataArea_Type(mCategoryIDMenu, StaticInfo.MEDIA_CATEGORY_AREA, DBHelper.getInstance(mContext));
        Map<String, Object> areaItemAll = new HashMap<String, Object>();
        areaItemAll.put(StaticInfo.KEY_ID, "");
        areaItemAll.put(StaticInfo.KEY_NAME, mContext.getString(R.string.filterListItem1));
        mFilterArea.add(0, areaItemAll);

        //Year
        mFilterYear = daoSubCategoryData.queryFilterDataYear_Sort(StaticInfo.MEDIA_CATEGORY_YEAR, DBHelper.getInstance(mContext));
        Map<String, Object> yearItemAll = new HashMap<String, Object>();
        yearItemAll.put(StaticInfo.KEY_ID, "");
        yearItemAll.put(StaticInfo.KEY_NAME, mContext.getString(R.string.filterListItem1));
        mFilterYear.add(0, yearItemAll);

        //Order
        mFilterOrder = daoSubCategoryData.queryFilterDataYear_Sort(StaticInfo.MEDIA_CATEGORY_ORDER, DBHelper.getInstance(mContext));

        //set datas to all items
        mFilterPopValue1.setItemInfo(mFilterType, ParamUtil.getInt(indexParam,StaticInfo.KEY_TYPE));
        // Each list gets its rows plus a start position read from the passed map under its own
        // key. For the order list, that position indexes the raw query result.
        mFilterPopValue2.setItemInfo(mFilterArea, ParamUtil.getInt(indexParam,StaticInfo.KEY_AREA));
        mFilterPopValue3.setItemInfo(mFilterYear, ParamUtil.getInt(indexParam,StaticInfo.KEY_YEAR));
        mFilterPopValue4.setItemInfo(mFilterOrder, ParamUtil.getInt(indexParam,StaticInfo.KEY_ORDER_BY));
    }


    //初始化重设按钮
    public void initButton() {
        mFilterPopClear.setText(R.string.filterButton1);
    }


    //处理控件响应事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_pop_clear_button:                                                                //重设按钮监听事件
                // Only the on-screen selections are reset here. The callback hears about the
                // change when the popup closes.
                mFilterPopValue1.refresh();
                mFilterPopValue2.refresh();
                mFilterPopValue3.refresh();
                mFilterPopValue4.refresh();
                break;
            default:
                break;
        }
    }

    //popwindow关闭监听事件，利用回调接口实现向Activity传参
    @Override
    public void onDismiss() {
        try {
            // Each list contributes its current item map to selectedParam and its position to
            // indexParam, under the same key.
            Map<String, Object> selectedParam = new HashMap<String, Object>();
            indexParam = new HashMap<String, Object>();
            //保存最终筛选对象
            ParamUtil.setMapObject(selectedParam, StaticInfo.KEY_TYPE, mFilterPopValue1.getCurrentItem());
            ParamUtil.setInt(indexParam, StaticInfo.KEY_TYPE, mFilterPopValue1.getCurrentIndex());
            ParamUtil.setMapObject(selectedParam, StaticInfo.KEY_AREA, mFilterPopValue2.getCurrentItem());
            ParamUtil.setInt(indexParam, StaticInfo.KEY_AREA, mFilterPopValue2.getCurrentIndex());
            ParamUtil.setMapObject(selectedParam, StaticInfo.KEY_YEAR, mFilterPopValue3.getCurrentItem());
            ParamUtil.setInt(indexParam, StaticInfo.KEY_YEAR, mFilterPopValue3.getCurrentIndex());
            ParamUtil.setMapObject(selectedParam, StaticInfo.KEY_ORDER_BY, mFilterPopValue4.getCurrentItem());
            ParamUtil.setInt(indexParam, StaticInfo.KEY_ORDER_BY, mFilterPopValue4.getCurrentIndex());

            // With no callback registered, the gathered selection is simply dropped.
            if (null != mPopupWindowCallback) {
                mPopupWindowCallback.popupWindowCallback_onFilterSerachMovie(selectedParam, indexParam);
            }
        } catch (Exception e) {
            // Exceptions from reading the lists or from the callback are only printed, so the
            // dismiss call below still runs.
            e.printStackTrace();
        }
        dismiss();
    }

}

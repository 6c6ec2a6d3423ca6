/*
 * Shows a popup grid of one movie's sub-movies, loaded page by page by a background task. Paging
 * follows RefreshGridView key navigation: its callbacks request the page before the lowest or
 * after the highest index in obtainedPageNum. The task's callbacks clear the grid's refreshing
 * flag so another request can go out. A button flips the sort order, either inside the adapter or
 * by reloading from page 0. Clicking an item sends the parent movie map plus the sub-movie ID and
 * label to the listener, then closes the popup.
 */
package com.selravan.sstar.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selravan.sstar.control.adapter.AdapterMovieSelect;
import com.selravan.sstar.control.task.TaskSelectMovie;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistorysubmovie;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.ParamUtil;
import com.selravan.tv.sstar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupWindowMovieSelect extends PopupWindow {

    public interface popupWindowClick {
        /**
         * item is null when the popup closes. After a click the listener first gets the chosen
         * item, then a second call with null from the dismiss listener. reversedOrder is the order
         * in effect at that moment.
         */
        void itemClick(Map<String, Object> item,boolean reversedOrder);
    }

    /**
     * Must be set before the popup closes, because the dismiss listener calls it without a null
     * check.
     */
    private popupWindowClick windowClick;//监听事件

    /**
     * Held weakly, so the popup does not keep the activity from being collected. Each get() below
     * expects the activity still to be present.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Parent movie map. It supplies the movie ID and menu type for every query and is copied into
     * each click result.
     */
    private Map<String, Object> movieInfo; //点击的影片
    private Button mOrderButton;
    private RefreshGridView refreshGridView;
    /**
     * Total sub-movie count from the last finished query. It stays 0 until the first query
     * returns, and the order button then treats everything as already loaded.
     */
    private int maxItemCount = 0;
    private boolean reversedOrder = false;//子影片默认排序
    /**
     * Page indices already loaded. The paging callbacks take the first entry as the lowest page
     * and the last as the highest.
     */
    private List<Integer> obtainedPageNum = new ArrayList<Integer>();

    //点击监听事件
    public void setCallback(popupWindowClick l) {
        windowClick = l;
    }

    //弹窗
    public PopupWindowMovieSelect(Activity activity , Map<String,Object> map,boolean isReversedOrder ) {
        super(activity);
        this.mActivity = new WeakReference<Activity>(activity);
        this.reversedOrder = isReversedOrder;
        movieInfo = map;
        initPopupWindow();
    }


    //初始化弹窗
    private void initPopupWindow() {

        View view = mActivity.get().getLayoutInflater().inflate(R.layout.popupwindow_movie_select, null);

        setContentView(view);
        //设置弹窗出现的样式高宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtil.dip2px(mActivity.get(), 330));

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        setBackgroundDrawable(colorDrawable);
        //关闭弹窗监听事件
        setOnDismissListener(new OnDismissListener() {
            // Clears the loaded pages and the total so paging state does not carry over, then
            // reports a null item with the current order.
            @Override
            public void onDismiss() {
                //清空标记页面集合
                obtainedPageNum.clear();
                //清空子影片总数
                maxItemCount = 0;
                //返回到上个页面并且带回点击情况
                windowClick.itemClick(null,reversedOrder);
            }
        });
        mOrderButton = (Button) view.findViewById(R.id.popupwindow_movie_order);

        mOrderButton.setOnClickListener(onClickListener);
        refreshGridView = (RefreshGridView) view.findViewById(R.id.popupwindow_movie_select_gridview);
        // With this off, left steps back one item even across rows and the key still reaches
        // GridView.
        refreshGridView.setControlKeycodeLeft(false);
        refreshGridView.setOnItemClickListener(onItemClickListener);       //点击子影片进去播放页面
        refreshGridView.setRefreshCallback(refreshCallback);          //上下刷新回调
        AdapterMovieSelect select = new AdapterMovieSelect(new ArrayList<Map<String, Object>>(), mActivity.get());
        refreshGridView.setAdapter(select);                               //规定子影片的显示样式
        getSelectMovieData(true, reversedOrder,0);                     //第一次加载时,获取影片详情页中子影片的信息
    }

    //刷新时的回调参数
    private RefreshGridView.RefreshCallback refreshCallback = new RefreshGridView.RefreshCallback() {
        @Override
        public boolean refreshUp() {
            // Asks for the page before the lowest one loaded: pages [2,3] request 1. With [0,1]
            // the index is -1, so it returns false and the grid sets no refreshing flag. With no
            // pages loaded, it requests page 0.
            int queriedPageIndex = 0;
            if (obtainedPageNum.size() > 0) {
                queriedPageIndex = obtainedPageNum.get(0) - 1;
            }
            if (queriedPageIndex >= 0) {
                getSelectMovieData(false, reversedOrder, queriedPageIndex);
                return true;
            }
            return false;
        }

        @Override
        public boolean refreshDown() {
            // Asks for the page after the highest one loaded: pages [2,3] request 4. Nothing is
            // requested before any page has arrived.
            if (obtainedPageNum.size() > 0) {
                int queriedPageIndex = obtainedPageNum.get(obtainedPageNum.size() - 1) + 1;
                getSelectMovieData(false, reversedOrder, queriedPageIndex);
                return true;
            }
            return false;
        }
    };

    //点击gridview里面的子影片时回调的监听事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (windowClick != null) {
                //点击子影片时点击情况需要保存一份
                Map<String, Object> result = new HashMap<String, Object>();
                //点击子影片所处的影片详情页保存一份
                Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                // Starts from a copy of the parent movie map. The clicked row's sub-movie ID and
                // label are then put over it, replacing keys of the same name.
                result.putAll(movieInfo);
                result.put(StaticInfo.KEY_SUBMOVIEID, ParamUtil.getString(map,StaticInfo.KEY_SUBMOVIEID));
                result.put(StaticInfo.KEY_LABEL,ParamUtil.getString(map,StaticInfo.KEY_LABEL));
                //返回到上个页面并且带回点击情况
                windowClick.itemClick(result,reversedOrder);
            }
            // Dismissing fires the dismiss listener, so a click is followed by a second listener
            // call with a null item.
            dismiss();
        }
    };

    //按钮点击监听事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The order is toggled first so both branches use the new one. If the adapter holds at
            // least maxItemCount items (e.g. 12 of 12), the list is flipped in place. With 20 of
            // 50 loaded, page 0 is fetched again in the new order as a first load.
            reversedOrder = !reversedOrder;
            //获取适配器
            AdapterMovieSelect adapter = (AdapterMovieSelect) refreshGridView.getAdapter();
            //判断子影片总数量和已查询影片数量
            if (adapter.getItems().size() >= maxItemCount) {
                //全部查出,直接替换适配器里状态: the adapter reverses what it holds, whichever order it was loaded in
                adapter.setReversed(!adapter.isReversed());
                adapter.notifyDataSetChanged();
            } else {
                //未全部查出,重新查数据
                getSelectMovieData(true, reversedOrder, 0);
            }
        }
    };


    //查询子影片的任务
    private TaskSelectMovie.TaskSelectMovieCallback taskSelectMovieCallback = new TaskSelectMovie.TaskSelectMovieCallback() {
        @Override
        public void TaskSelectMovieCallback_Finish(Map<String, Object> params, int queriedPageIndex, boolean isFirstLoading) {
            //获取子影片
            List<Map<String, Object>> subMovies = ParamUtil.getListMapObject(params,StaticInfo.KEY_MOVIE_CHILDREN);
            //更新影片总数
            maxItemCount = ParamUtil.getInt(params, StaticInfo.KEY_COUNT);

            // The adapter is notified only when DisplayUtil.adjustGridViewData, given this page
            // and the loaded-page list, returns true.
            if (DisplayUtil.adjustGridViewData(StaticInfo.KEY_SUBMOVIE_PAGE_SIZE, refreshGridView, obtainedPageNum, isFirstLoading, subMovies,
                    queriedPageIndex)) {
                ((AdapterMovieSelect) refreshGridView.getAdapter()).notifyDataSetChanged();
            }

            // The flag is cleared on finish, cancel and error alike, so RefreshGridView can issue
            // the next paging request.
            refreshGridView.clearDataRefreshingFlag();

        }

        @Override
        public void TaskSelectMovieCallback_Cancel() {
            refreshGridView.clearDataRefreshingFlag();
            CustomProgressDialog.dismissDialog();
        }

        @Override
        public void TaskSelectMovieCallback_Error(Map<String, Object> params) {
            refreshGridView.clearDataRefreshingFlag();
            CustomProgressDialog.dismissDialog();
            CommUtil.showToast_shorttime(mActivity.get(), ParamUtil.getErrorMessage(params));
        }
    };

    /**
     * @param isFirstLoading true代表初始化 false代表上下键获取新的数据
     * @param isReversedOrder 当前排序方式
     * @param currentpageIndex 当前页数
     */
    private void getSelectMovieData(boolean isFirstLoading, boolean isReversedOrder, int currentpageIndex) {
        //封装参数
        Map<String, Object> param = new HashMap<String, Object>();
        param.put(StaticInfo.KEY_MOVIEID, ParamUtil.getString(movieInfo, StaticInfo.KEY_MOVIEID));
        // Offset is page size times page index: page 0 starts at row 0, and page 2 skips two full
        // pages.
        param.put(StaticInfo.KEY_SELECTED_LIMIT_OFFSET, StaticInfo.KEY_SUBMOVIE_PAGE_SIZE * currentpageIndex);
        param.put(StaticInfo.KEY_SELECTED_LIMIT_ROWS, StaticInfo.KEY_SUBMOVIE_PAGE_SIZE);
        param.put(StaticInfo.KEY_ORDER_TYPE, isReversedOrder);
        param.put(StaticInfo.KEY_CATEGORY_MENU_TYPE, ParamUtil.getString(movieInfo, StaticInfo.KEY_CATEGORY_MENU_TYPE));

        DAOUHistorysubmovie daouHistorysubmovie =new DAOUHistorysubmovie();
        // The DAO reads this same map, which already holds the ID, limits and order. Its result is
        // stored under the children key for the task.
        param.put(StaticInfo.KEY_MOVIE_CHILDREN,daouHistorysubmovie.selectHasSee(DBHelper.getInstance(mActivity.get()),param));
        TaskSelectMovie task = new TaskSelectMovie(mActivity.get(), param, isFirstLoading);
        task.setTaskSelectMovieCallback(taskSelectMovieCallback);
        task.execute();
        // Only first loads (the opening load and order reloads) show a progress dialog tied to the
        // task, and that dialog's callback closes this popup. Paging loads show none.
        if (isFirstLoading) {
            CustomProgressDialog pgd = CustomProgressDialog.createDialog(mActivity.get(), task);
            pgd.setCallback(new CustomProgressDialog.CustomProgressDialogCallback() {
                @Override
                public void call() {
                    dismiss();
                }
            });
            pgd.show();
        }
    }
}

/*
 * A GridView for D-pad use that asks its owner for more data as focus nears either end of the
 * loaded items, and adjusts left/right moves at row edges. onKeyDown runs the refresh check first,
 * using the position before the move, then the selection change. Any key not consumed goes on to
 * GridView. dataRefreshingFlag allows one pending request: it is set when a callback returns true
 * and stays set until the owner calls clearDataRefreshingFlag.
 */
package com.selravan.sstar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class RefreshGridView extends GridView {

    //刷新回调函数
    public interface RefreshCallback {
        /**
         * Return true only when a load was actually started, since that is what sets the
         * refreshing flag.
         */
        boolean refreshUp();

        boolean refreshDown();
    }
    //刷新状态位
    private boolean dataRefreshingFlag = false;
    //刷新回调
    private RefreshCallback refreshCallback;
    //是否可以左滑焦点置第一位
    private boolean controlKeycodeLeft = true;

    public RefreshGridView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setOnItemSelectedListener(onItemSelectedListener);

    }

    public RefreshGridView(Context context) {
        super(context);
        setOnItemSelectedListener(onItemSelectedListener);
    }


    public void setControlKeycodeLeft(boolean controlKeycodeLeft) {
        this.controlKeycodeLeft = controlKeycodeLeft;
    }

    public boolean getControlKeycodeLeft() {
        return this.controlKeycodeLeft;
    }

    //清除更新状态flag,防止在数据上下刷新时使用
    public void clearDataRefreshingFlag() {
        dataRefreshingFlag = false;
    }


    //子项选中监听(空实现),外部设置的监听不生效
    private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener mOnItemSelectedListener) {
        // Ignores its argument and installs the internal no-op listener, so outside listeners
        // never receive selection events.
        super.setOnItemSelectedListener(onItemSelectedListener);
    }

    //右键逻辑
    private boolean setSelectRightItem() {
        try {
            //获取焦点下标
            int selectedPosition = this.getSelectedItemPosition();
            int selectColum = selectedPosition % this.getNumColumns();
            //焦点在一行最后一个且后面还有子项时移到下一项并拦截
            if (selectColum == this.getNumColumns() - 1) {
                // At the last column, e.g. position 9 of a 5-column grid, focus moves to 10 on the
                // next row and the key is consumed. On the very last item, GridView handles the
                // key.
                if (this.getCount() > (selectedPosition + 1)) {
                    this.setSelection(selectedPosition + 1);
                    return true;
                }

            }
        } catch (Throwable ex) {

        }
        return false;
    }

    //左键逻辑
    private boolean setSelectLeftItem() {
        try {
            //获取焦点下标
            int selectedPosition = this.getSelectedItemPosition();
            if (getControlKeycodeLeft()) {//允许按下左键回首个position
                int selectColum = selectedPosition % this.getNumColumns();
                //焦点不在第一列时移到前一项并拦截
                if (selectColum > 0 && selectedPosition > 0) {
                    // Only columns after the first get here, e.g. position 7 moves to 6. At column
                    // 0, false is returned and GridView handles the key.
                    this.setSelection(selectedPosition - 1);
                    return true;
                }
            } else {//防止显示未满一整页时按左键回position为0处
                // Steps back even from column 0 to the previous row's last item, but returns false
                // so GridView also processes the key.
                if (selectedPosition > 0)
                    this.setSelection(selectedPosition - 1);
            }
        } catch (Throwable ex) {

        }
        return false;
    }

    //向上刷新数据
    private void refreshPreData() {
        try {
            if (refreshCallback != null) {
                //获取焦点下标
                int selectedPosition = this.getSelectedItemPosition();
                //获取焦点所在页面的 行 号
                int focusRow = selectedPosition / this.getNumColumns();
                // With 5 columns, position 22 is row 4 and can trigger a load; position 25 is row
                // 5 and cannot.
                if (!dataRefreshingFlag && focusRow <= 4) {//只有在未刷新并且焦点位置不深于计算前去获取新的数据
                    //调用刷新函数
                    if (this.refreshCallback.refreshUp()) {
                        dataRefreshingFlag = true;
                    }
                }
            }
        } catch (Throwable ex) {

        }
    }

    //向下刷新数据
    private void refreshNextData() {
        try {
            if (this.refreshCallback != null) {
                int itemCnt = 0;
                if (this.getAdapter() != null) {
                    itemCnt = this.getAdapter().getCount();
                }
                //获取焦点下标
                int selectedPosition = this.getSelectedItemPosition();
                //获取焦点所在页面的 行  与 下标的关系
                int rowsBelow = (itemCnt - selectedPosition) / this.getNumColumns();
                // Counts rows from the focus to the end. With 40 items and 5 columns, position 20
                // gives 4 and triggers a load; position 14 gives 5 and does not.
                if (!dataRefreshingFlag && rowsBelow <= 4) {//只有在未刷新并且焦点位置不深于计算前去获取新的数据
                    //调用刷新函数
                    if (this.refreshCallback.refreshDown()) {
                        dataRefreshingFlag = true;
                    }
                }
            }
        } catch (Throwable ex) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            //判断是否刷新数据
            refreshNextData();
            //判断当前焦点是否是此行最后一个
            if (setSelectRightItem()) {
                return true;
            }
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            //判断是否刷新
            refreshPreData();

            // Left is consumed only when, in the default mode, focus moved back within its row.
            if (setSelectLeftItem() && getControlKeycodeLeft()) {
                return true;
            }

        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            refreshNextData();
        } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            refreshPreData();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }
}

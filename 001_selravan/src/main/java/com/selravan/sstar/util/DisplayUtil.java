/*
 * Converts sizes between pixels, dp and sp using the display metrics of the given Context, and
 * merges one page of movie items into a paged grid. adjustGridViewData keeps the grid adapter's
 * item list in step with the caller's ascending list of loaded page indexes. It adds a page only
 * at either end of the loaded range, trims a page from the opposite end once the grid grows large,
 * and moves the selection so the same item stays selected.
 */
package com.selravan.sstar.util;

import android.content.Context;
import android.widget.ListAdapter;

import com.selravan.sstar.view.RefreshGridView;

import java.util.List;
import java.util.Map;

public class DisplayUtil
{

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: 45
        // px at density 2.0 gives 22.5 + 0.5, which truncates to 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue)
    {
        // scaledDensity also reflects the user's font-size setting, so sp conversions change with
        // that setting while dp conversions do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue)
    {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Returns true when the adapter list changed and the caller should notify the adapter. It
     * returns false when the adapter is not one of the three movie adapters, or when the page is
     * neither adjacent to the loaded range nor a first load.
     */
    public static boolean adjustGridViewData(int maxPageSize, RefreshGridView gridView, List<Integer> obtainedPageNum, boolean isFirstLoading, List<Map<String, Object>> moviesData, int queriedPageIndex) {
        boolean needNotifyDataSetChanged = false;
        List<Map<String, Object>> adapterData = null;
        try {


            ListAdapter adapter = gridView.getAdapter();

            if (gridView.getAdapter() instanceof com.selravan.sstar.control.adapter.AdapterItemViewMovieExtend) {
                adapterData = ((com.selravan.sstar.control.adapter.AdapterItemViewMovieExtend) adapter).getItems();
            } else if (gridView.getAdapter() instanceof com.selravan.sstar.control.adapter.AdapterItemViewMovie) {
                adapterData = ((com.selravan.sstar.control.adapter.AdapterItemViewMovie) adapter).getItems();
            }else if (gridView.getAdapter() instanceof com.selravan.sstar.control.adapter.AdapterMovieSelect) {
                adapterData = ((com.selravan.sstar.control.adapter.AdapterMovieSelect) adapter).getItems();
            }

            if (adapterData == null) {
                return needNotifyDataSetChanged;
            }

            int gotoPosition = -1;
            int currentPosition = gotoPosition = gridView.getSelectedItemPosition();

            if (isFirstLoading) {
                gotoPosition = -1;
                obtainedPageNum.clear();
                adapterData.clear();
                needNotifyDataSetChanged = true;
            }
            if (moviesData != null && moviesData.size() > 0) {
                boolean isInsert = false;
                boolean isAppend = false;
                int firstPageIndex = 0;
                int lastPageIndex = 0;
                // An empty list leaves both at 0.
                lastPageIndex = obtainedPageNum.size() - 1;
                if (lastPageIndex < firstPageIndex) {
                    lastPageIndex = firstPageIndex;
                }
                if (obtainedPageNum.size() > 0) {
                    firstPageIndex = obtainedPageNum.get(firstPageIndex);
                    lastPageIndex = obtainedPageNum.get(lastPageIndex);
                }
                // 追加的情况：1、当前列表的没有数据；2、下标=列表中最大的页的页下标+1
                if ((obtainedPageNum.size() == 0 && queriedPageIndex == 0) || (queriedPageIndex - 1) == lastPageIndex) {
                    isAppend = true;
                }
                // 插入的情况：下标=列表中最小的页的页下标-1
                else if ((queriedPageIndex + 1) == firstPageIndex) {
                    isInsert = true;
                }

                if (isAppend || isInsert) {

                    // With maxPageSize 12, more than 240 items causes one page to be dropped from
                    // the opposite end before adding. The counts used are read before any change;
                    // every page but the last, which may be the shorter final page, holds
                    // exactly maxPageSize items.
                    if (adapter.getCount() > (maxPageSize * 20)) {
                        if (isInsert) {
                            obtainedPageNum.remove(obtainedPageNum.size() - 1);
                            // For example, with 21 full pages (252 items), 20 page numbers remain
                            // after the last one is removed, so items 240 to 251 are cleared.
                            adapterData.subList(maxPageSize * obtainedPageNum.size(), adapter.getCount()).clear();
                        } else if (isAppend) {
                            obtainedPageNum.remove(0);
                            adapterData.subList(0, maxPageSize).clear();
                            // Dropping the first page shifts every item up by maxPageSize, so the
                            // selection moves up by the same amount to stay on the same item.
                            gotoPosition = currentPosition - maxPageSize;
                        }
                    }

                    if (isInsert) {
                        obtainedPageNum.add(0, queriedPageIndex);
                        // Prepended items push the selected item down by the size of the new page:
                        // with the selection at 5 and 12 items inserted, the selection moves to
                        // 17.
                        gotoPosition = currentPosition + moviesData.size();
                        adapterData.addAll(0, moviesData);
                    } else {
                        if (isAppend) {
                            obtainedPageNum.add(queriedPageIndex);
                        }
                        adapterData.addAll(moviesData);
                    }


                    if (currentPosition != gotoPosition) {
                        gridView.setSelection(gotoPosition);
                    }


                    needNotifyDataSetChanged = true;

                }
            }
        } catch (Throwable ex) {

        }

        return needNotifyDataSetChanged;
    }
}

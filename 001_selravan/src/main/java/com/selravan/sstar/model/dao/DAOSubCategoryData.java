/*
 * Reads category filter data from local SQLite tables: the visible sub-categories of one parent
 * category, the visible categories of one type together with each one's order-by condition, and
 * the categories of a type that are linked to a given menu entry. Each method gets a readable
 * database from the DBHelper, copies each row into a string-keyed map, and closes the cursor and
 * then the database in a finally block. On a caught exception it prints the trace and returns
 * whatever rows it has collected so far, possibly none. The methods share no state, and none
 * depends on another having been called first.
 */
package com.selravan.sstar.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 子分类表数据库操作类
 */
public class DAOSubCategoryData {
    /**
     * Holds no fields; every query receives its DBHelper as an argument.
     */
    public DAOSubCategoryData() {

    }

    /**
     * @param dbhelp
     * @param params
     * @return
     * @description 根据父分类id获取子分类列表
     */
    public List<Map<String, Object>> querySubCategory(DBHelper dbhelp, Map<String, Object> params) {
        SQLiteDatabase db = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            // The parent category id comes from the caller's params and is the only bind argument.
            String categoryID = ParamUtil.getString(params, StaticInfo.KEY_CATEGORY_ID);
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            // ID is aliased as SubCategoryID so that each returned map carries the sub-category id
            // next to its parent's CategoryID.
            SQLBuilder.append("SELECT CategoryID, ID AS SubCategoryID, Name, Selected, ActionType");
            SQLBuilder.append(" FROM isubcategory");
            SQLBuilder.append(" WHERE CategoryID=? AND IsShow = 1");
            SQLBuilder.append(" ORDER BY Sort ASC");
            // Android rejects a null bind argument. If categoryID is null, the query throws, the
            // exception is caught, and an empty list is returned.
            cursor = db.rawQuery(SQLBuilder.toString(), new String[]{categoryID});
            Map<String, Object> tmp;
            while (cursor.moveToNext()) {
                tmp = new HashMap<String, Object>();
                ParamUtil.setString(tmp, StaticInfo.KEY_CATEGORY_ID, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_CATEGORY_ID));
                ParamUtil.setString(tmp, StaticInfo.KEY_SUBCATEGORYID, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_SUBCATEGORYID));
                ParamUtil.setString(tmp, StaticInfo.KEY_NAME, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_NAME));
                ParamUtil.setString(tmp, StaticInfo.KEY_SELECTED, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_SELECTED));
                ParamUtil.setString(tmp, StaticInfo.KEY_ACTION_TYPE, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_ACTION_TYPE));
                result.add(tmp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }

        return result;
    }

    /**
     * @param categoryType
     * @param dbhelp
     * @return
     * @description 按分类类型取得筛选项及其排序条件
     */
    public List<Map<String, Object>> queryFilterDataYear_Sort(int categoryType, DBHelper dbhelp) {
        SQLiteDatabase db = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT ID, Name, ActionParam1");
            SQLBuilder.append(" FROM icategory");
            SQLBuilder.append(" WHERE Type=? AND IsShow = 1");
            SQLBuilder.append(" ORDER BY Sort ASC");
            cursor = db.rawQuery(SQLBuilder.toString(), new String[]{String.valueOf(categoryType)});
            Map<String, Object> item;
            String ConditionOrderBy;
            // Results come back in the Sort order of the category rows; only visible rows of the
            // requested type are included.
            while (cursor.moveToNext()) {
                item = new HashMap<String, Object>();
                ParamUtil.setString(item, StaticInfo.KEY_ID, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_ID));
                ParamUtil.setString(item, StaticInfo.KEY_NAME, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_NAME));
                ConditionOrderBy = CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_ACTION_PARAM_1);
                // ActionParam1 holds JSON. It is parsed into a map, and only the value under the
                // order-by key is kept, so every other field of that JSON is dropped from the
                // result.
                ConditionOrderBy = ParamUtil.getString(JsonBeanConverter.JsonStringToMap(ConditionOrderBy), StaticInfo.KEY_CONDITIONORDERBY);
                ParamUtil.setString(item, StaticInfo.KEY_CONDITIONORDERBY, ConditionOrderBy);
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }

        return result;
    }

    /**
     * @param categoryIDMenu
     * @param categoryType
     * @param dbhelp
     * @return
     * @description 取得某菜单下指定类型的筛选分类
     */
    public List<Map<String, Object>> queryFilterDataArea_Type(String categoryIDMenu, int categoryType,
                                                              DBHelper dbhelp) {
        SQLiteDatabase db = null;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT IC.ID, IC.Name");
            SQLBuilder.append(" \tFROM icategory AS IC");
            // The join condition binds the link table's ID to the menu id, so only categories
            // linked to that menu entry are returned.
            SQLBuilder.append(" \tINNER JOIN ircategoryfilter AS IRC ON IC.ID= IRC.CategoryID AND IRC.ID = ?");
            SQLBuilder.append(" \tWHERE IsShow = 1 AND IC.TYPE = ?");
            // Results follow the link table's Sort, so each menu can order the same categories in
            // its own way.
            SQLBuilder.append(" \tORDER BY IRC.Sort ASC");
            // Arguments bind in placeholder order: the menu id for IRC.ID, then the category type.
            cursor = db.rawQuery(SQLBuilder.toString(), new String[]{categoryIDMenu, String.valueOf(categoryType)});
            Map<String, Object> item;
            while (cursor.moveToNext()) {
                item = new HashMap<String, Object>();
                ParamUtil.setString(item, StaticInfo.KEY_ID, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_ID));
                ParamUtil.setString(item, StaticInfo.KEY_NAME, CommUtil.getStringFromCursor(cursor, StaticInfo.KEY_NAME));
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }

        return result;
    }

}

/*
 * Reads and rewrites the locally stored master data tables in SQLite, turning rows into lists and
 * maps keyed by StaticInfo constants. Each public method gets its own database handle from the
 * DBHelper passed in and closes it in a finally block, so the methods share no connection or state
 * and can be called in any order. queryIconfig returns every iconfig row under one key. queryINavi
 * and queryCategory group rows into a map of lists keyed by their Type value. querySubject pages
 * through a single category type. updateMasterData is the write path: for each table it is given,
 * it deletes old rows and inserts new ones, and all tables share one transaction. Exceptions are
 * printed and swallowed, so callers get an empty or partial result, or false, instead of an
 * exception.
 */
package com.selravan.sstar.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description 参数表数据库操作类
 */
public class DAOMasterData {
    /**
     * Holds no fields; each method works on the DBHelper it is handed.
     */
    public DAOMasterData() {

    }

    /**
     * @param dbhelp
     * @return
     * @description 获取参数表信息
     */
    public Map<String, Object> queryIconfig(DBHelper dbhelp) {
        SQLiteDatabase db = null;
        // The result has one entry: the row list stored under KEY_TABLE_ICONFIG.
        Map<String, Object> config = new HashMap<String, Object>();
        List<Map<String, Object>> configInfo = new ArrayList<Map<String, Object>>();
        Cursor resultSet = null;
        try {
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT ID, TableName, Version, ActionParam1, ActionParam2, ActionParam3, ActionParam4");
            SQLBuilder.append(" FROM iconfig");
            // The query has no WHERE clause and no bind arguments, so every iconfig row is read in
            // whatever order SQLite returns.
            resultSet = db.rawQuery(SQLBuilder.toString(), null);
            Map<String, Object> itemMap;
            while (resultSet.moveToNext()) {
                itemMap = new HashMap<String, Object>();
                // Only ID is read as an int; the version and all four action parameters stay raw
                // strings here, unlike queryINavi, which parses action parameters into maps.
                ParamUtil.setInt(itemMap, StaticInfo.KEY_ID, CommUtil.getIntFromCursor(resultSet, StaticInfo.KEY_ID));
                ParamUtil.setString(itemMap, StaticInfo.KEY_TABLE_NAME, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_TABLE_NAME));
                ParamUtil.setString(itemMap, StaticInfo.KEY_VERSION, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_VERSION));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ACTION_PARAM_1, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_1));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ACTION_PARAM_2, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_2));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ACTION_PARAM_3, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_3));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ACTION_PARAM_4, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_4));
                configInfo.add(itemMap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database that produced it.
            if (null != resultSet) {
                resultSet.close();
            }

            db.close();
        }
        // This runs after the finally block, so the key is present even when the query failed,
        // holding an empty or partly filled list.
        config.put(StaticInfo.KEY_TABLE_ICONFIG, configInfo);
        return config;
    }

    /**
     * @param dbhelp
     * @param masterDatas 向参数表添加数据<br>
     *                    每个表先按更新参数删除旧记录（无更新参数时清空整表），再插入新记录，全部在一个事务中完成
     */
    public boolean updateMasterData(DBHelper dbhelp, Map<String, Object> masterDatas) {
        // Stays false unless every table is processed without throwing and the transaction is
        // marked successful.
        boolean rtnValue = false;
        SQLiteDatabase db = null;
        try {
            db = dbhelp.getWritableDatabase();
            // Opening one transaction around all tables means the deletes and inserts are
            // committed together or rolled back together.
            db.beginTransaction(); // 手动设置开始事务
            String tableName;
            String fieldName;
            String fieldWhere;
            List<String> params;
            ContentValues record;
            List<Map<String, Object>> deleteParams;
            List<Map<String, Object>> updateDatas;
            // Each key is a table name and each value must be a Map holding an update-param list
            // and a result list. A value that is not a Map throws ClassCastException, which rolls
            // back every table and returns false.
            for (Map.Entry<String, Object> itemTable : masterDatas.entrySet()) {
                tableName = itemTable.getKey();
                // Both are reset for each table so that one table's WHERE clause and arguments
                // never leak into the next delete.
                fieldWhere = null;
                params = null; // 清空上一个表的where相关
                deleteParams = ParamUtil
                        .getListMapObject((Map<String, Object>) itemTable.getValue(), StaticInfo.KEY_UPDATE_PARAM);
                if (null != deleteParams) {
                    for (Map<String, Object> item : deleteParams) {
                        fieldName = ParamUtil.getString(item, StaticInfo.KEY_FIELD_NAME);
                        // Entries with a null or empty field name are skipped, so they add neither
                        // a condition nor an argument.
                        if (null != fieldName && fieldName.length() > 0) {
                            // The clause and argument list are created only when the first usable
                            // entry appears, which keeps fieldWhere null when no entry qualifies.
                            if (null == params) {
                                fieldWhere = "";
                                params = new ArrayList<String>();
                            }

                            params.add(ParamUtil.getString(item, StaticInfo.KEY_FIELD_VALUE));
                            // The first condition has no OR and later ones are prefixed with OR.
                            // For example, entries (ID,3) and (ID,7) give " ID=? OR ID=?" with
                            // arguments ["3","7"], so every row matching any one value is removed.
                            if (params.size() == 1) {
                                fieldWhere += String.format(" %s=?", fieldName);
                            } else {
                                fieldWhere += String.format(" OR %s=?", fieldName);
                            }

                        }
                    }
                }

                // When the update-param list is missing, or none of its entries has a field name,
                // the whole table is cleared before the new rows are inserted.
                if (null == fieldWhere) {
                    db.delete(tableName, null, null);
                } else {
                    db.delete(tableName, fieldWhere, params.toArray(new String[0]));
                }

                // The KEY_RESULT list holds the new records, one map per row.
                updateDatas = ParamUtil.getListMapObject((Map<String, Object>) itemTable.getValue(), StaticInfo.KEY_RESULT);
                if (null != updateDatas) {
                    for (Map<String, Object> itemRecord : updateDatas) {
                        record = new ContentValues();
                        // Every key in the record becomes a column name and every value is stored
                        // as a string, so column names must match the table exactly.
                        for (String keyField : itemRecord.keySet()) {
                            record.put(keyField, ParamUtil.getString(itemRecord, keyField));
                        }
                        // SQLiteDatabase.insert reports a failed insert by returning -1 rather
                        // than throwing. The return value is not checked, so such a row does not
                        // stop the loop or abort the transaction.
                        db.insert(tableName, null, record);
                    }
                }
            }

            // This is reached only after every table's delete and insert steps have run without an
            // exception.
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
            rtnValue = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                // endTransaction commits if setTransactionSuccessful was called and rolls back
                // otherwise, so it must run before the handle is closed.
                db.endTransaction();
                db.close();
            }
        }

        return rtnValue;
    }

    /**
     * @param value
     * @return
     * @description 取得更新数据参数
     */
    private List<Map<String, Object>> getUpdateParam(String value) {
        // Parses value as JSON into a map and returns the list under the update-param key. This is
        // the same list shape that updateMasterData reads from each table's map.
        Map<String, Object> mapParam = JsonBeanConverter.JsonStringToMap(value);
        return ParamUtil.getListMapObject(mapParam, StaticInfo.KEY_UPDATE_PARAM);
    }

    /**
     * @param dbhelp
     * @return
     * @description 获取主页菜单信息
     */
    public Map<String, Object> queryINavi(DBHelper dbhelp) {
        SQLiteDatabase db = null;
        // Maps each Type value to the list of that type's menu rows, in Sort order.
        Map<String, Object> naviInfo = new HashMap<String, Object>();
        Cursor resultSet = null;
        try {
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT Type, TypeName, ID, Name, Sort, LabelType, ImageURL,");
            SQLBuilder.append("       ImageURLFocus, ActionType,");
            SQLBuilder.append("       ActionParam1, ActionParam2, ActionParam3, ActionParam4,");
            SQLBuilder.append("       UpdateTime");
            SQLBuilder.append(" FROM inavi");
            // Sorting by Type first matters, because the loop below builds groups only from
            // consecutive rows that share a Type; without this order, one type could be split and
            // its later run would overwrite the earlier list.
            SQLBuilder.append(" ORDER BY Type ASC, Sort ASC");
            resultSet = db.rawQuery(SQLBuilder.toString(), null);

            // The empty string acts as the "no group yet" marker. Rows whose Type reads as an
            // empty string go into a list that is never put into the result.
            String groupType = "",
                    type;
            Map<String, Object> itemMap;
            List<Map<String, Object>> groupInfo = new ArrayList<Map<String, Object>>();
            while (resultSet.moveToNext()) {
                itemMap = new HashMap<String, Object>();
                type = CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_TYPE);
                ParamUtil.setString(itemMap, StaticInfo.KEY_TYPE, type);
                ParamUtil.setString(itemMap, StaticInfo.KEY_TYPE_NAME,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_TYPE_NAME));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ID, CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ID));
                ParamUtil.setString(itemMap, StaticInfo.KEY_NAME,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_NAME));
                ParamUtil.setInt(itemMap, StaticInfo.KEY_SORT,
                        CommUtil.getIntFromCursor(resultSet, StaticInfo.KEY_SORT));
                ParamUtil.setInt(itemMap, StaticInfo.KEY_LABEL_TYPE,
                        CommUtil.getIntFromCursor(resultSet, StaticInfo.KEY_LABEL_TYPE));
                ParamUtil.setString(itemMap, StaticInfo.KEY_IMAGE_URL,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_IMAGE_URL));
                ParamUtil.setString(itemMap, StaticInfo.KEY_IMAGE_URL_FOCUS,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_IMAGE_URL_FOCUS));
                ParamUtil.setString(itemMap, StaticInfo.KEY_ACTION_TYPE,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_TYPE));
                // The four action parameters are converted from their stored text into maps by
                // CommUtil.getActionParamMap, so callers receive parsed maps, not raw strings.
                ParamUtil.setMapObject(itemMap, StaticInfo.KEY_ACTION_PARAM_1, CommUtil
                        .getActionParamMap(CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_1)));
                ParamUtil.setMapObject(itemMap, StaticInfo.KEY_ACTION_PARAM_2, CommUtil
                        .getActionParamMap(CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_2)));
                ParamUtil.setMapObject(itemMap, StaticInfo.KEY_ACTION_PARAM_3, CommUtil
                        .getActionParamMap(CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_3)));
                ParamUtil.setMapObject(itemMap, StaticInfo.KEY_ACTION_PARAM_4, CommUtil
                        .getActionParamMap(CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_ACTION_PARAM_4)));
                ParamUtil.setString(itemMap, StaticInfo.KEY_UPDATE_TIME,
                        CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_UPDATE_TIME));

                // A change of Type closes the current group and starts a new one. For example,
                // with types A, A, B: row one finds "" versus A, stores nothing and starts list A;
                // row two is appended; row three stores A with 2 rows and starts list B.
                if (groupType.compareTo(type) != 0) {
                    if (groupType.length() > 0) {
                        naviInfo.put(groupType, groupInfo);
                    }

                    groupType = type;
                    groupInfo = new ArrayList<Map<String, Object>>();
                    groupInfo.add(itemMap);
                } else {
                    groupInfo.add(itemMap);
                }
            }

            // The last group is stored only here, because no later row arrives to trigger the
            // store inside the loop.
            if (groupType.length() > 0) {
                naviInfo.put(groupType, groupInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (null != resultSet) {
                resultSet.close();
            }

            // This close is not guarded by a null check, so it depends on db having been assigned.
            db.close();
        }
        return naviInfo;
    }

    /**
     * @param dbhelp
     * @return
     * @description 取得分类列表(根据分类数据)
     */
    public Map<String, Object> queryCategory(DBHelper dbhelp) {

        SQLiteDatabase db = null;
        Map<String, Object> category = new HashMap<String, Object>();
        Cursor resultSet = null;
        try {

            db = dbhelp.getReadableDatabase();

            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT ID, Name, Type, TypeName, Sort, IsShow,");
            SQLBuilder.append("       ActionParam1, ActionParam2, ActionParam3, ActionParam4,");
            SQLBuilder.append("       UpdateTime");
            SQLBuilder.append(" FROM icategory");
            // Only visible categories (IsShow = 1) are read.
            SQLBuilder.append(" WHERE IsShow = 1");
            // Rows are ordered by Type only, so the order of rows within one type is not fixed by
            // the query.
            SQLBuilder.append(" ORDER BY Type ASC");

            String groupTypeID = "";
            List<Map<String, Object>> groupInfo = new ArrayList<Map<String, Object>>();
            resultSet = db.rawQuery(SQLBuilder.toString(), null);

            while (resultSet.moveToNext()) {
                Map<String, Object> itemMap = new HashMap<String, Object>();

                // Columns are read directly through getColumnIndex and normalized with
                // CommUtil.getStr, not through the cursor helpers used in queryINavi; the grouping
                // logic is otherwise the same.
                String typeID = CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_TYPE)));
                itemMap.put(StaticInfo.KEY_ID,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ID))));
                itemMap.put(StaticInfo.KEY_NAME,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_NAME))));
                itemMap.put(StaticInfo.KEY_TYPE, typeID);
                itemMap.put(StaticInfo.KEY_TYPE_NAME,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_TYPE_NAME))));
                itemMap.put(StaticInfo.KEY_ISSHOW,
                        CommUtil.getInt(resultSet.getInt(resultSet.getColumnIndex(StaticInfo.KEY_ISSHOW))));
                // The raw column text is passed straight to getActionParamMap without getStr, so a
                // NULL column reaches that helper as null.
                itemMap.put(StaticInfo.KEY_ACTION_PARAM_1, CommUtil
                        .getActionParamMap(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ACTION_PARAM_1))));
                itemMap.put(StaticInfo.KEY_ACTION_PARAM_2, CommUtil
                        .getActionParamMap(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ACTION_PARAM_2))));
                itemMap.put(StaticInfo.KEY_ACTION_PARAM_3, CommUtil
                        .getActionParamMap(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ACTION_PARAM_3))));
                itemMap.put(StaticInfo.KEY_ACTION_PARAM_4, CommUtil
                        .getActionParamMap(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ACTION_PARAM_4))));
                itemMap.put(StaticInfo.KEY_UPDATE_TIME,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_UPDATE_TIME))));

                // Same consecutive-run grouping as queryINavi, keyed by the Type value read above;
                // this relies on the ORDER BY Type clause.
                if (groupTypeID.compareTo(typeID) != 0) {
                    if (groupTypeID.length() > 0) {
                        category.put(groupTypeID, groupInfo);
                    }

                    groupTypeID = typeID;
                    groupInfo = new ArrayList<Map<String, Object>>();
                    groupInfo.add(itemMap);
                } else {
                    groupInfo.add(itemMap);
                }
            }

            // The final run is stored after the loop, because no later type change occurs to store
            // it.
            if (groupTypeID.length() > 0) {
                category.put(groupTypeID, groupInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return category;
    }

    /**
     * @param params
     * @param dbhelp
     * @return
     * @description 分页取得Type为5的分类列表
     */

    public List<Map<String, Object>> querySubject(Map<String, Object> params, DBHelper dbhelp) {
        SQLiteDatabase db = null;
        // The row offset of the page comes from the caller; page size is fixed at
        // StaticInfo.KEY_PAGE_SIZE.
        int offset = ParamUtil.getInt(params, StaticInfo.KEY_SELECTED_LIMIT_OFFSET);
        // The category type is fixed here, not taken from params.
        int type = StaticInfo.MEDIA_CATEGORY_SUBJECT;
        List<Map<String, Object>> subjectInfos = new ArrayList<Map<String, Object>>();
        Cursor resultSet = null;
        try {
            db = dbhelp.getReadableDatabase();
            StringBuilder SQLBuilder = new StringBuilder();
            SQLBuilder.append("SELECT ID, Name, Type, TypeName,");
            SQLBuilder.append("       ActionParam1");
            SQLBuilder.append(" FROM icategory");
            SQLBuilder.append(" WHERE IsShow = 1 AND Type=?");
            SQLBuilder.append(" ORDER BY Sort ASC");
            // In SQLite, "LIMIT a, b" skips a rows and returns up to b. For example, offset 20
            // returns rows 21 through 20 + KEY_PAGE_SIZE in Sort order.
            SQLBuilder.append(" LIMIT ? , ?");
            // All three bind arguments are passed as strings in placeholder order: type, offset,
            // page size.
            resultSet = db.rawQuery(SQLBuilder.toString(), new String[]{String.valueOf(type), String.valueOf(offset), String.valueOf(StaticInfo.KEY_PAGE_SIZE)});
            while (resultSet.moveToNext()) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put(StaticInfo.KEY_ID,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ID))));
                itemMap.put(StaticInfo.KEY_NAME,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_NAME))));
                itemMap.put(StaticInfo.KEY_TYPE,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_TYPE))));
                itemMap.put(StaticInfo.KEY_TYPE_NAME,
                        CommUtil.getStr(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_TYPE_NAME))));
                itemMap.put(StaticInfo.KEY_ACTION_PARAM_1, CommUtil
                        .getActionParamMap(resultSet.getString(resultSet.getColumnIndex(StaticInfo.KEY_ACTION_PARAM_1))));

                // Rows are returned as one flat list in Sort order, with no grouping by type.
                subjectInfos.add(itemMap);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return subjectInfos;

    }

}

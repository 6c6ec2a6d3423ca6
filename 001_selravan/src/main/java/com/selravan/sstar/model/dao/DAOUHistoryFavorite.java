/*
 * Stores a user's watch history (uhistory, with episode rows in uhistorysubmovie) and favorites
 * (ufavorite) in SQLite through a DBHelper. Each method opens the database itself and closes it in
 * its finally block, so calls share no open connection or cursor and need no set order. Every
 * write runs in a transaction that is marked successful only after its last statement, so
 * endTransaction rolls back a partly done change. Inputs are maps read through ParamUtil with
 * StaticInfo keys, and query results come back as maps filled the same way. Errors are printed and
 * swallowed: boolean methods return false, queries return an empty or partly filled map.
 */
package com.selravan.sstar.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so one instance can serve any caller; each method works on the DBHelper it is
 * given.
 */
public class DAOUHistoryFavorite {
	
	/**
	 * 检查是否已经收藏
	 * @param dbhelp
	 * @param map
	 * @return
	 */
	public boolean hasFavorite(DBHelper dbhelp, Map<String, Object> map) {
		// Stays false when no row matches or the query throws.
		boolean rtnValue = false;
		SQLiteDatabase sdb = null;
		Cursor resultSet = null;
		try {
			sdb = dbhelp.getReadableDatabase();
			String SQLBuilder = "SELECT MovieID FROM ufavorite WHERE MovieID = ?";
			
			resultSet = sdb.rawQuery(SQLBuilder,
					new String[] { ParamUtil.getString(map, StaticInfo.KEY_MOVIEID)});
			// Any matching row sets the result to true; how many rows match does not matter.
			while (resultSet.moveToNext()) {
				rtnValue = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sdb != null) {
				sdb.close();
			}
			if (resultSet != null) {
				resultSet.close();
			}
		}
		return rtnValue;
	}
	
	/**
	 * 添加收藏记录
	 * @param param
	 * @param dbHelper
	 * @return
	 */
	public boolean insertFavorite(Map<String, Object> param, DBHelper dbHelper) {

		SQLiteDatabase db = null;
		Cursor resultSet = null;
		// Stays 0 if the count query yields no row.
		int count = 0;
		boolean flag = false;
		try {
			db = dbHelper.getReadableDatabase();
			// The eviction and the insert share this transaction, so if the insert throws, the
			// deleted oldest favorite is restored as well.
			db.beginTransaction();

			// count(MovieID) yields a single row, which the loop reads into count.
			String seletct100 = "SELECT count(MovieID) FROM ufavorite ORDER BY LastPlayTime";
			resultSet = db.rawQuery(seletct100, null);
			while (resultSet.moveToNext()) {
				count = resultSet.getInt(0);
			}
			
			// Favorites are capped at 100: at 100 or more, the movie with the smallest
			// LastPlayTime is deleted before the insert, so 100 rows become 99 and then 100 again.
			if(count >= 100) {
				String Delete100 = "DELETE FROM ufavorite WHERE MovieID = (SELECT MovieID FROM "
						+ " ufavorite WHERE LastPlayTime = ( SELECT MIN(LastPlayTime) FROM ufavorite))";
				db.execSQL(Delete100);
			}

			StringBuilder SQLBuilder = new StringBuilder();
			SQLBuilder.append("INSERT INTO ufavorite(");
			SQLBuilder.append(" \tMovieID, SubMovieID, Name, ImageURL, Definition, Rate, ");
			SQLBuilder.append(" \tChildrenCount, ChildrenUpdatedTo, ");
			SQLBuilder.append(" \tLastPlayTime, UpdateTime");
			SQLBuilder.append(" \t) VALUES (");
			SQLBuilder.append(" \t?, ?, ?, ?, ?, ?, ");
			SQLBuilder.append(" \t?, ?,");
			// LastPlayTime is stamped by SQLite with the device's local time rather than read from
			// the map; eviction and selectData order rows by it. UpdateTime is the only timestamp
			// taken from the caller.
			SQLBuilder.append(" \tdatetime('now', 'localtime'), ?");
			SQLBuilder.append(" \t)");
			
			// Nine values bound in column order; ChildrenCount is bound as a string.
			db.execSQL(SQLBuilder.toString(),
					new Object[] {ParamUtil.getString(param, StaticInfo.KEY_MOVIEID),
											ParamUtil.getString(param, StaticInfo.KEY_SUBMOVIEID),
											ParamUtil.getString(param, StaticInfo.KEY_NAME),
											ParamUtil.getString(param, StaticInfo.KEY_IMAGE_URL),
											ParamUtil.getString(param, StaticInfo.KEY_DEFINITION),
											ParamUtil.getString(param, StaticInfo.KEY_RATE),
											ParamUtil.getString(param, StaticInfo.KEY_CHILDREN_COUNT),
											ParamUtil.getString(param, StaticInfo.KEY_CHILDREN_UPDATED_TO),
											ParamUtil.getString(param, StaticInfo.KEY_UPDATE_TIME)});

			// Reached only when both the eviction and the insert ran without throwing.
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (db != null) {
				db.endTransaction();
				resultSet.close();
				db.close();
			}
		}

		return flag;
	}
	/**
	 * 插入新历史uhistory
	 * @param paramMaps
	 * @param dbHelper
	 * @param movieInfo
	 * @return
	 */
	public boolean insertToHistory(Map<String, Object> paramMaps, DBHelper dbHelper,Map<String, Object> movieInfo) {
		boolean flag = false;
		SQLiteDatabase db = null;
		Cursor resultSet = null;
		int count = 0;
		try {				
			String strMovieID = ParamUtil.getString(paramMaps, StaticInfo.KEY_MOVIEID);	
			db = dbHelper.getReadableDatabase();
			// When haveother is 0, the stored QSeqNum becomes -10 whatever sequence number was
			// passed; for example, seq 3 with haveother 0 stores -10.
			int haveother = ParamUtil.getInt(paramMaps, StaticInfo.KEY_RES_PLAYSOURCELS_HAVEOTHER);
			
			int qseq = ParamUtil.getInt(paramMaps,StaticInfo.KEY_SEQNUM);
			String label = ParamUtil.getString(paramMaps, StaticInfo.KEY_LABEL);
			// An empty label in paramMaps falls back to the label in movieInfo.
			if("".equals(label)){
				label = ParamUtil.getString(movieInfo, StaticInfo.KEY_LABEL);
			}
			if(haveother == 0){
				qseq = -10;
			}
			
			db.beginTransaction();
			String seletct100 = "SELECT count(MovieID) FROM uhistory ORDER BY LastPlayTime";
			resultSet = db.rawQuery(seletct100, null);
			while (resultSet.moveToNext()) {
				count = resultSet.getInt(0);
			}
			
			// History is capped at 100 rows. At 100 or more, every row of the movie with the
			// earliest LastPlayTime is removed before the insert, with that movie's seen episodes.
			// For example, 100 rows drop to 99 and the insert brings the table back to 100.
			if(count >= 100) {
				String evictedMovieID = null;
				// The evicted MovieID is read before the delete, because once its uhistory rows
				// are gone the subquery can no longer name it for the uhistorysubmovie delete.
				Cursor evicted = db.rawQuery("SELECT MovieID FROM uhistory WHERE LastPlayTime = ( SELECT MIN(LastPlayTime) FROM uhistory)", null);
				if (evicted.moveToFirst()) {
					evictedMovieID = evicted.getString(0);
				}
				evicted.close();
				String Delete100 = "DELETE FROM uhistory WHERE MovieID = (SELECT MovieID FROM "
						+ " uhistory WHERE LastPlayTime = ( SELECT MIN(LastPlayTime) FROM uhistory))";
				db.execSQL(Delete100);
				
				String deleteuhistorysubmovie = "DELETE FROM uhistorysubmovie Where MovieID = ?";
				db.execSQL(deleteuhistorysubmovie, new Object[] { evictedMovieID });
			}
			
			// Removing this movie's existing row before the insert leaves one history row per
			// movie, and a replay moves it to the newest LastPlayTime.
			String SQLBuilderDelete = "DELETE FROM uhistory WHERE MovieID = ? ";
			
			StringBuilder SQLBuilderInsert = new StringBuilder();
			SQLBuilderInsert.append("INSERT INTO uhistory(");
			SQLBuilderInsert.append(" MovieID, SubMovieID, Name, ImageURL, Definition, Rate, SubMovieLabel, ");
			SQLBuilderInsert.append(" ChildrenCount, ChildrenUpdatedTo, ");
			SQLBuilderInsert.append(" LinkFromID, QSeqNum, PlayIndex, PlayDefinition, PlayPosition,");
			SQLBuilderInsert.append(" LastPlayTime, UpdateTime");
			SQLBuilderInsert.append(" ) VALUES (");
			SQLBuilderInsert.append(" ?, ?, ?, ?, ?, ?, ?, ");
			SQLBuilderInsert.append(" ?, ?, ");
			SQLBuilderInsert.append(" ?, ?, ?, ?, ?,");
			SQLBuilderInsert.append(" datetime('now', 'localtime'), ?");
			SQLBuilderInsert.append(" )");
			
			db.execSQL(SQLBuilderDelete, new Object[]{strMovieID});
			
			// Play state (sub-movie, link, sequence, index, definition, position) comes from
			// paramMaps, descriptive fields (name, image, rate, children) from movieInfo.
			// PlayDefinition takes paramMaps' KEY_DEFINITION while Definition takes movieInfo's.
			db.execSQL(SQLBuilderInsert.toString(),
			    		new Object[]{strMovieID,
									ParamUtil.getString(paramMaps, StaticInfo.KEY_SUBMOVIEID),
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_NAME),
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_IMAGE_URL),
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_DEFINITION),
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_RATE),
			                        label,
			                        ParamUtil.getInt(movieInfo, StaticInfo.KEY_CHILDREN_COUNT), 
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_CHILDREN_UPDATED_TO),
									ParamUtil.getInt(paramMaps, StaticInfo.KEY_LINKFROMID),
									qseq,
								    ParamUtil.getString(paramMaps, StaticInfo.KEY_PLAYINDEX),
			                        ParamUtil.getString(paramMaps, StaticInfo.KEY_DEFINITION),
			                        ParamUtil.getString(paramMaps, StaticInfo.KEY_PLAYPOSITION),
			                        ParamUtil.getString(movieInfo, StaticInfo.KEY_UPDATE_TIME)});
			// Commits the eviction, the replace delete and the insert together.
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (db != null) {
				db.endTransaction();
				resultSet.close();
				db.close();
			}
		}
		return flag;
	}
	/**
	 * 根据电影id和剧集id查询历史
	 * 
	 * @param dbHelper
	 * @param paramMaps
	 * @return
	 */
	public Map<String, Object> selectHistoryByMovieID(DBHelper dbHelper,Map<String, Object> paramMaps) {
		SQLiteDatabase db = null;
		Cursor resultSet = null;
		// Left empty when no row matches both ids or the query fails, so a missing KEY_MOVIEID
		// means no record was found.
		Map<String, Object> itemMap = new HashMap<String, Object>();
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder SQLBuilder = new StringBuilder();
			SQLBuilder.append("SELECT MovieID, SubMovieID,");
			SQLBuilder.append(" LinkFromID, QSeqNum, PlayIndex, PlayDefinition, PlayPosition");
			SQLBuilder.append(" FROM uhistory");
			SQLBuilder.append(" WHERE MovieID = ? AND SubMovieID =?");
			// Both MovieID and SubMovieID must match, so a history row for another episode of the
			// same movie is not returned.
			resultSet = db.rawQuery(SQLBuilder.toString(),new String[]{ParamUtil.getString(paramMaps, StaticInfo.KEY_MOVIEID),
					ParamUtil.getString(paramMaps, StaticInfo.KEY_SUBMOVIEID)});
			// Only the first matching row is read.
			if (resultSet.moveToFirst()) {					
				ParamUtil.setString(itemMap, StaticInfo.KEY_MOVIEID,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_MOVIEID));
				ParamUtil.setString(itemMap, StaticInfo.KEY_SUBMOVIEID,
								CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_SUBMOVIEID));
				ParamUtil.setInt(itemMap, StaticInfo.KEY_LINKFROMID,
							CommUtil.getIntFromCursor(resultSet, StaticInfo.KEY_LINKFROMID));
				ParamUtil.setInt(itemMap, StaticInfo.KEY_QSEQNUM,
						CommUtil.getIntFromCursor(resultSet, StaticInfo.KEY_QSEQNUM));
				// The StaticInfo keys are passed to CommUtil as the cursor column to read, so they
				// must match the selected column names. PlayIndex and PlayPosition are read back
				// as ints here, although insertToHistory binds them as strings.
				ParamUtil.setInt(itemMap, StaticInfo.KEY_PLAYINDEX,
								CommUtil.getIntFromCursor(resultSet,
										StaticInfo.KEY_PLAYINDEX));
				ParamUtil.setInt(itemMap, StaticInfo.KEY_PLAYDEFINITION,
						CommUtil.getIntFromCursor(resultSet,
								StaticInfo.KEY_PLAYDEFINITION));
				ParamUtil.setInt(itemMap, StaticInfo.KEY_PLAYPOSITION,
						CommUtil.getIntFromCursor(resultSet,
								StaticInfo.KEY_PLAYPOSITION));	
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
		return itemMap;
	}
	/**
	 * 查询历史表 SubMovieID 和 SubMovieLabel
	 * 
	 * @param map
	 * @param dbHelper
	 * @return
	 */
	public Map<String, Object> selectHistorySubMovieID(
			Map<String, Object> map, DBHelper dbHelper) {
		SQLiteDatabase db = null;
		Cursor resultSet = null;
		Map<String, Object> rtnValue = new HashMap<String, Object>();
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder SQLBuilder = new StringBuilder();
			SQLBuilder.append("SELECT SubMovieID, SubMovieLabel");
			SQLBuilder.append(" FROM uhistory");
			SQLBuilder.append(" WHERE MovieID = ?");
			resultSet = db.rawQuery(SQLBuilder.toString(),
					new String[] { ParamUtil.getString(map, StaticInfo.KEY_MOVIEID) });
			// Every row writes the same two keys, so the last row read wins; insertToHistory's
			// delete-then-insert normally leaves one row per MovieID.
			while (resultSet.moveToNext()) {
				ParamUtil.setString(rtnValue, StaticInfo.KEY_SUBMOVIEID,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_SUBMOVIEID));
				// The SubMovieLabel column is stored under KEY_LABEL, the key insertToHistory
				// reads the label from.
				ParamUtil.setString(rtnValue, StaticInfo.KEY_LABEL,
						CommUtil.getStringFromCursor(resultSet,
								StaticInfo.KEY_SUBMOVIE_LABEL));
				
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
		return rtnValue;
	}
	
	/**
	 * 更新历史/收藏
	 * @param sourceName
	 * @param dbhelp
	 * @param params
	 * @return
	 */
	public boolean updateMovieStatus(String sourceName, DBHelper dbhelp, Map<String, Object> params) {
		
		boolean rtnValue = false;
		SQLiteDatabase sdb = null;
		try {
			sdb = dbhelp.getReadableDatabase();
			// sourceName is joined into the SQL as the table name, since bound parameters cannot
			// name a table; it must be a table with these columns, such as uhistory or ufavorite.
			String SQLBuilder = "UPDATE " + sourceName + " SET ";
			sdb.beginTransaction();
			// Refreshes the descriptive fields and resets LastPlayTime to now, which moves the
			// movie to the top of selectData and furthest from eviction; play-state columns are
			// left as they are. Matching no row still returns true.
			sdb.execSQL(SQLBuilder + " Name=?, ImageURL=?, Definition=?, Rate=?, "
					+ "ChildrenCount=?, ChildrenUpdatedTo=?, LastPlayTime=datetime('now', 'localtime'), UpdateTime=?"
					+ " WHERE MovieID = ?", new String[] {
					ParamUtil.getString(params, StaticInfo.KEY_NAME),
					ParamUtil.getString(params, StaticInfo.KEY_IMAGE_URL),
					ParamUtil.getString(params, StaticInfo.KEY_DEFINITION),
					ParamUtil.getString(params, StaticInfo.KEY_RATE),
					ParamUtil.getString(params, StaticInfo.KEY_CHILDREN_COUNT),
					ParamUtil.getString(params, StaticInfo.KEY_CHILDREN_UPDATED_TO),
					ParamUtil.getString(params, StaticInfo.KEY_UPDATE_TIME),
					ParamUtil.getString(params, StaticInfo.KEY_MOVIEID)});

			sdb.setTransactionSuccessful();
			rtnValue = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sdb != null) {
				sdb.endTransaction();
				sdb.close();
			}
		}
		return rtnValue;
	}
	
	/**
	 * 查询
	 * @param sourceName
	 * @param paramMaps
	 * @param dbHelper
	 * @return
	 */
	public Map<String, Object> selectData(String sourceName, Map<String, Object> paramMaps,
			DBHelper dbHelper) {
		SQLiteDatabase db = null;
		Cursor resultSet = null;
		Map<String, Object> rtnValue = new HashMap<String, Object>();
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		// offset and pageSize page through rows newest first; for example, offset 20 with 10 rows
		// returns the 21st to 30th most recently played.
		int offset = ParamUtil.getInt(paramMaps, StaticInfo.KEY_SELECTED_LIMIT_OFFSET);
		int pageSize = ParamUtil.getInt(paramMaps, StaticInfo.KEY_SELECTED_LIMIT_ROWS);
		try {
			db = dbHelper.getReadableDatabase();
			StringBuilder SQLBuilder = new StringBuilder();
			SQLBuilder.append("SELECT MovieID, Name, ImageURL, Definition, Rate, "
					+ "ChildrenCount, ChildrenUpdatedTo, UpdateTime");
			SQLBuilder.append(" \t\tFROM " + sourceName);
			SQLBuilder.append(" \t\tORDER BY LastPlayTime DESC");
			// SQLite's LIMIT offset, count form; both values are bound as strings.
			SQLBuilder.append(" \t\tLIMIT ?, ?");

			resultSet = db.rawQuery(SQLBuilder.toString(),
					new String[] { String.valueOf(offset),
							String.valueOf(pageSize)});
			
			while (resultSet.moveToNext()) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				ParamUtil.setString(itemMap, StaticInfo.KEY_MOVIEID,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_MOVIEID));
				ParamUtil.setString(itemMap, StaticInfo.KEY_NAME,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_NAME));
				ParamUtil.setString(itemMap, StaticInfo.KEY_IMAGE_URL,
						CommUtil.getStringFromCursor(resultSet,
								StaticInfo.KEY_IMAGE_URL));
				// Definition is read as an int here, although the inserts bind it as a string.
				ParamUtil.setInt(itemMap, StaticInfo.KEY_DEFINITION,
						CommUtil.getIntFromCursor(resultSet,
								StaticInfo.KEY_DEFINITION));
				ParamUtil.setString(itemMap, StaticInfo.KEY_RATE,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_RATE));
				ParamUtil.setInt(itemMap, StaticInfo.KEY_CHILDREN_COUNT,
						CommUtil.getIntFromCursor(resultSet,
								StaticInfo.KEY_CHILDREN_COUNT));
				ParamUtil.setString(itemMap,
						StaticInfo.KEY_CHILDREN_UPDATED_TO, CommUtil
								.getStringFromCursor(resultSet,
										StaticInfo.KEY_CHILDREN_UPDATED_TO));
				ParamUtil.setString(itemMap, StaticInfo.KEY_UPDATE_TIME,
						CommUtil.getStringFromCursor(resultSet, StaticInfo.KEY_UPDATE_TIME));
				// Every item gets menu type 0.
				ParamUtil.setInt(itemMap, StaticInfo.KEY_CATEGORY_MENU_TYPE, 0);
				listMap.add(itemMap);
			}
			// The list goes under KEY_SELECTED; if the query throws first, the returned map has no
			// such key.
			ParamUtil.setListMapObject(rtnValue, StaticInfo.KEY_SELECTED, listMap);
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
		return rtnValue;
	}
	
	/**
	 * 根据条件删除
	 * @param sourceName
	 * @param paramMaps
	 * @param dbHelper
	 * @return
	 */
	public boolean delete(String sourceName, Map<String, Object> paramMaps, DBHelper dbHelper) {
		
		boolean rtnValue = false;
		SQLiteDatabase sdb = null;
		try {
			sdb = dbHelper.getReadableDatabase();
			StringBuilder SQLBuilder = new StringBuilder();
			SQLBuilder.append("DELETE FROM " + sourceName);
			SQLBuilder.append(" WHERE MovieID = ?");
			
			sdb.beginTransaction();
			// For the history table, the movie's uhistorysubmovie rows are deleted in the same
			// transaction, so no episode rows remain without their uhistory row. Any other table
			// name skips this step.
			if (StaticInfo.KEY_TABLE_UHISTORY.equals(sourceName)){
				String deleteSubMoviesSql = "DELETE FROM uhistorysubmovie WHERE MovieID = ?";
				sdb.execSQL(deleteSubMoviesSql, new String[]{ParamUtil.getString(paramMaps, StaticInfo.KEY_MOVIEID)});
			}
			// The same MovieID is bound to both deletes.
			sdb.execSQL(SQLBuilder.toString(), new String[]{ParamUtil.getString(paramMaps, StaticInfo.KEY_MOVIEID)});

			sdb.setTransactionSuccessful();
			rtnValue = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (sdb != null) {
				sdb.endTransaction();
				sdb.close();
			}
		}
		return rtnValue;
	}
	
	/**
	 * 清空历史
	 * @param dbHelper
	 * @return
	 */
	public boolean clearhistory(DBHelper dbHelper) {
		
		boolean rtnValue = false;
		SQLiteDatabase sdb = null;
		try {
			 sdb = dbHelper.getReadableDatabase();
			
			String delhissub = "DELETE FROM uhistorysubmovie";

			String delhis = "DELETE FROM uhistory";

			// Both history tables are emptied in one transaction, so either both end up empty or
			// neither changes.
			sdb.beginTransaction();
			sdb.execSQL(delhissub);
			sdb.execSQL(delhis);

			sdb.setTransactionSuccessful();
			rtnValue = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (sdb != null) {
				sdb.endTransaction();
				sdb.close();
			}
		}

		return rtnValue;
	}
	
	/**
	 * 清空收藏
	 * @param dbHelper
	 * @return
	 */
	public boolean clearfavourite(DBHelper dbHelper) {
		
		boolean rtnValue = false;
		SQLiteDatabase sdb = null;
		try {
			
			sdb = dbHelper.getReadableDatabase();
			String deleteFavoritesSql = "DELETE FROM ufavorite";

			// Only ufavorite is emptied; the history tables are not touched.
			sdb.beginTransaction();
			sdb.execSQL(deleteFavoritesSql);

			sdb.setTransactionSuccessful();
			rtnValue = true;

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (sdb != null) {
				sdb.endTransaction();
				sdb.close();
			}
		}
		return rtnValue;
	}
	
}

/*
 * Records which sub-movie IDs of a movie are stored in the uhistorysubmovie SQLite table and reads
 * them back. insertHistoryEpisode adds a movie ID and sub-movie ID pair with a timestamp only when
 * that pair is not stored yet, and selectHasSee returns the stored sub-movie IDs of one movie.
 * Each method opens its own database from the passed DBHelper and closes it before returning.
 */
package com.selravan.sstar.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;

public class DAOUHistorysubmovie {

	public void insertHistoryEpisode(DBHelper dbhelp, Map<String, Object> his) {

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbhelp.getReadableDatabase();

			String sql = String.format(
					"SELECT  COUNT(%s) FROM %s WHERE %s = ? and %s = ?",
					StaticInfo.KEY_MOVIEID,
					StaticInfo.KEY_TABLE_UHISTORYSUBMOVIE,
					StaticInfo.KEY_MOVIEID, StaticInfo.KEY_SUBMOVIEID);

			// Counts the rows that already hold this movie ID and sub-movie ID pair; both values
			// are read from the his map as strings.
			cursor = db.rawQuery(sql, new String[] {
					ParamUtil.getString(his, StaticInfo.KEY_MOVIEID),
					ParamUtil.getString(his, StaticInfo.KEY_SUBMOVIEID) });

			// 获取第1个列头字段值
			int icount = -1;
			// icount stays -1 when the cursor has no row, which still leads to the insert below.
			if (cursor.moveToFirst())
				icount = cursor.getInt(0);

			// insert
			if (icount <= 0) {

				sql = String
						.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
								StaticInfo.KEY_TABLE_UHISTORYSUBMOVIE,
								StaticInfo.KEY_MOVIEID,
								StaticInfo.KEY_SUBMOVIEID,
								StaticInfo.KEY_UPDATE_TIME);
				db.execSQL(sql, new Object[] {

						ParamUtil.getString(his, StaticInfo.KEY_MOVIEID),
						ParamUtil.getString(his, StaticInfo.KEY_SUBMOVIEID),
						CommUtil.getTimestamp() });
			}

		} catch (Throwable e) {
			// Any failure, including one in the insert, is printed and swallowed, so the caller
			// gets no signal; finally still closes the cursor and database.
			e.printStackTrace();
			return;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	public Map<String, Object> selectHasSee(DBHelper dbHelper,
			Map<String, Object> param) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String movieID = ParamUtil.getString(param,
					StaticInfo.KEY_MOVIEID);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT SubMovieID");
			sb.append(" \t\tFROM uhistorysubmovie");
			sb.append("\t\t\tWHERE MovieID = ?");

			cursor = db.rawQuery(sb.toString(), new String[] { movieID });
			// Each stored sub-movie ID becomes a key with an empty-string value, so the map works
			// as a set. Repeated IDs collapse into one key, and no rows or an error give an empty
			// map.
			while (cursor.moveToNext()) {
				String subMovieID = CommUtil.getStringFromCursor(cursor,
						StaticInfo.KEY_SUBMOVIEID);
				resultMap.put(subMovieID, "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return resultMap;
	}
}

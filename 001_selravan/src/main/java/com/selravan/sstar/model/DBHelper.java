/*
 * Owns the app's single SQLite database and its schema. getInstance lazily creates one shared
 * helper with write-ahead logging. The private constructor wraps the given context so the file
 * opens under RunTimeConfig's database path. onCreate builds five i-prefixed tables for config,
 * navigation and category data, plus three u-prefixed tables for favorites and play history. When
 * mDBVersion is raised, onUpgrade drops and rebuilds only the i-prefixed tables, so the user
 * tables keep their rows.
 */
package com.selravan.sstar.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static final String mDBName = "com.selravan.tv.sstar.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs the next time the
	 * database is opened.
	 */
	private static final int mDBVersion = 3;
	private static DBHelper dbHelper;
	
	/**
	 * Synchronized so two threads cannot both see null and build two helpers. Only the first
	 * caller's context is kept, and WAL is switched on once, right after construction.
	 */
	public static synchronized DBHelper getInstance(Context context){
		if(dbHelper == null){
			dbHelper = new DBHelper(context);
			dbHelper.setWriteAheadLoggingEnabled(true);
		}
		return dbHelper;
	}
	
	private DBHelper(Context context){
		// Whenever the helper opens the database through this context, the file becomes
		// RunTimeConfig.getDatabasePath(this) concatenated with mDBName. The name, mode and error
		// handler passed in are ignored. Because of the plain concatenation, the returned path
		// must end with a separator.
		this(new ContextWrapper(context){
	           @Override  
	           public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory)  
	           {  
	              return SQLiteDatabase.openOrCreateDatabase(RunTimeConfig.getDatabasePath(this) + mDBName, factory);  
	           }  
	           
	           @Override  
	           public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory, DatabaseErrorHandler errorHandler)  
	           {  
	              return SQLiteDatabase.openOrCreateDatabase(RunTimeConfig.getDatabasePath(this) + mDBName, factory);  
	           }  
		}, mDBName, null, mDBVersion);
	}
	
	/**
	 * Both chained constructors reach SQLiteOpenHelper with a null error handler.
	 */
	private DBHelper(Context context, String name, CursorFactory factory,
			int version) {
		this(context, name, factory, version, null);
	}

	private DBHelper(Context context, String name, CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	/**
	 * Called when the file has no schema yet, and again by onUpgrade after its drops. Every
	 * statement uses IF NOT EXISTS, so tables that survive an upgrade are left as they are, and a
	 * column added here to one of them reaches only new installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// One builder is reused for every statement, cleared with delete(0, length) before
			// each new table.
			StringBuilder SQLBuilder = new StringBuilder();

			SQLBuilder.append("CREATE TABLE IF NOT EXISTS iconfig (");
			SQLBuilder.append("\t    ID INTEGER,");
			SQLBuilder.append("\t    Name VARCHAR(80),");
			SQLBuilder.append("\t    TableName VARCHAR(200),");
			SQLBuilder.append("\t    Version INTEGER,");
			SQLBuilder.append("\t    ActionParam1 TEXT,");
			SQLBuilder.append("\t    ActionParam2 TEXT,");
			SQLBuilder.append("\t    ActionParam3 TEXT,");
			SQLBuilder.append("\t    ActionParam4 TEXT,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			SQLBuilder.append("\t    PRIMARY KEY (ID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS inavi (");
			SQLBuilder.append("\t\t  Type INTEGER,");
			SQLBuilder.append("\t\t  TypeName VARCHAR(80),");
			SQLBuilder.append("\t\t  ID VARCHAR(32),");
			SQLBuilder.append("\t\t  Name VARCHAR(80),");
			SQLBuilder.append("\t\t  Sort INTEGER,");
			SQLBuilder.append("\t\t  LabelType INTEGER,");
			SQLBuilder.append("\t\t  ImageURL VARCHAR(255),");
			SQLBuilder.append("\t\t  ImageURLFocus VARCHAR(255),");
			SQLBuilder.append("\t\t  ActionType INTEGER,");
			SQLBuilder.append("\t\t  ActionParam1 TEXT,");
			SQLBuilder.append("\t\t  ActionParam2 TEXT,");
			SQLBuilder.append("\t\t  ActionParam3 TEXT,");
			SQLBuilder.append("\t\t  ActionParam4 TEXT,");
			SQLBuilder.append("\t\t  UpdateTime TIMESTAMP,");
			// Composite key: the same ID may appear under different Type values, but a repeated
			// (Type, ID) pair conflicts.
			SQLBuilder.append("\t\t  PRIMARY KEY (Type, ID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS icategory (");
			SQLBuilder.append("\t    ID VARCHAR(32),");
			SQLBuilder.append("\t    Name VARCHAR(80),");
			SQLBuilder.append("\t    Type INTEGER,");
			SQLBuilder.append("\t    TypeName VARCHAR(80),");
			SQLBuilder.append("\t    Sort INTEGER,");
			SQLBuilder.append("\t    IsShow INTEGER,");
			SQLBuilder.append("\t    ActionParam1 TEXT,");
			SQLBuilder.append("\t    ActionParam2 TEXT,");
			SQLBuilder.append("\t    ActionParam3 TEXT,");
			SQLBuilder.append("\t    ActionParam4 TEXT,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			SQLBuilder.append("\t    PRIMARY KEY (ID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS isubcategory (");
			SQLBuilder.append("\t    CategoryID VARCHAR(32),");
			SQLBuilder.append("\t    ID VARCHAR(32),");
			SQLBuilder.append("\t    Name VARCHAR(80),");
			SQLBuilder.append("\t    Selected INTEGER,");
			SQLBuilder.append("\t    Sort INTEGER,");
			SQLBuilder.append("\t    ActionType INTEGER,");
			SQLBuilder.append("\t    ActionParam1 TEXT,");
			SQLBuilder.append("\t    ActionParam2 TEXT,");
			SQLBuilder.append("\t    ActionParam3 TEXT,");
			SQLBuilder.append("\t    ActionParam4 TEXT,");
			SQLBuilder.append("\t    IsShow INTEGER,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			// Keyed by CategoryID plus ID, so one sub-category ID can sit under several
			// categories.
			SQLBuilder.append("\t    PRIMARY KEY(CategoryID, ID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS ircategoryfilter (");
			SQLBuilder.append("\t    ID VARCHAR(32),");
			SQLBuilder.append("\t    CategoryID VARCHAR(32),");
			SQLBuilder.append("\t    Type INTEGER,");
			SQLBuilder.append("\t    Sort INTEGER,");
			SQLBuilder.append("\t    ActionParam1 TEXT,");
			SQLBuilder.append("\t    ActionParam2 TEXT,");
			SQLBuilder.append("\t    ActionParam3 TEXT,");
			SQLBuilder.append("\t    ActionParam4 TEXT,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			SQLBuilder.append("\t    PRIMARY KEY (ID ,CategoryID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS ufavorite (");
			SQLBuilder.append("\t    MovieID CHAR(32),");
			SQLBuilder.append("\t    SubMovieID CHAR(32),");
			SQLBuilder.append("\t    Name VARCHAR(255),");
			SQLBuilder.append("\t    ImageURL VARCHAR(255),");
			SQLBuilder.append("\t    Definition INTEGER,");
			SQLBuilder.append("\t    Rate VARCHAR(30),");
			SQLBuilder.append("\t    ChildrenCount INTEGER,");
			SQLBuilder.append("\t\tChildrenUpdatedTo varchar(100) DEFAULT NULL,");
			SQLBuilder.append("\t    LastPlayTime TIMESTAMP,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			// ufavorite and uhistory are keyed by MovieID alone, so each movie holds at most one
			// row, with a single SubMovieID column.
			SQLBuilder.append("\t    PRIMARY KEY (MovieID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS uhistory (");
			SQLBuilder.append("\t    MovieID CHAR(32),");
			SQLBuilder.append("\t    SubMovieID CHAR(32),");
			SQLBuilder.append("\t    Name VARCHAR(255),");
			SQLBuilder.append("\t    ImageURL VARCHAR(255),");
			SQLBuilder.append("\t    Definition INTEGER,");
			SQLBuilder.append("\t    SubMovieLabel VARCHAR(255),");
			SQLBuilder.append("\t    Rate VARCHAR(30),");
			SQLBuilder.append("\t    ChildrenCount INTEGER,");
			SQLBuilder.append("\t\tChildrenUpdatedTo varchar(100) DEFAULT NULL,");
			SQLBuilder.append("\t    LinkFromID INTEGER,");
			SQLBuilder.append("\t    QSeqNum INTEGER,");
			SQLBuilder.append("\t    PlayIndex INTEGER,");
			SQLBuilder.append("\t    PlayDefinition INTEGER,");
			SQLBuilder.append("\t    PlayPosition INTEGER,");
			SQLBuilder.append("\t    LastPlayTime TIMESTAMP,");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			SQLBuilder.append("\t    PRIMARY KEY (MovieID))");

			db.execSQL(SQLBuilder.toString());

			SQLBuilder.delete(0, SQLBuilder.length());
			SQLBuilder.append("CREATE TABLE IF NOT EXISTS uhistorysubmovie (");
			SQLBuilder.append("\t    MovieID char(32),");
			SQLBuilder.append("\t    SubMovieID char(32),");
			SQLBuilder.append("\t    UpdateTime TIMESTAMP,");
			// Keys on the pair, so several sub-movies per movie can be recorded alongside the
			// single uhistory row.
			SQLBuilder.append("\t    PRIMARY KEY (MovieID, SubMovieID))");

			db.execSQL(SQLBuilder.toString());
		}catch (Exception e) {
			// A failing statement skips every CREATE after it and is only printed, so the method
			// returns normally with a partial schema.
			e.printStackTrace();
		}
	}

	/**
	 * Ignores oldVersion and newVersion: every upgrade drops the same five i-prefixed tables and
	 * discards their rows. ufavorite, uhistory and uhistorysubmovie are never dropped and keep
	 * both their data and their old column layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			db.execSQL("DROP TABLE IF EXISTS iconfig");
			db.execSQL("DROP TABLE IF EXISTS isubcategory");
			db.execSQL("DROP TABLE IF EXISTS inavi");
			db.execSQL("DROP TABLE IF EXISTS icategory");
			db.execSQL("DROP TABLE IF EXISTS ircategoryfilter");
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if a drop threw, recreating whatever was dropped and leaving any table that
		// still exists untouched.
		onCreate(db);
	}
}

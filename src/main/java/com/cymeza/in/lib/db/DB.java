/*
 * Keeps a local SQLite cache of questions, related content, version records, media entries and
 * per-question user answers. Callers get one shared helper from getInstance. That helper builds
 * the five tables from parallel name and type arrays when the file is first created, and drops and
 * rebuilds them when DATABASE_VERSION rises. The query helpers copy each cursor row into a
 * ContentValues map of strings. The write helpers return the Android row id or row count. Each
 * call opens the database, takes its own reference and closes that reference before returning, so
 * no handle is held between calls.
 */
package com.cymeza.in.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cymeza.in.lib.util.FileUtil;
import com.cymeza.in.lib.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Local cache store built on SQLiteOpenHelper. Every column is TEXT and no table declares a
 * primary key, so duplicate rows are possible. Every public read and write below retries while
 * the database is locked, sleeping 100 ms between tries; any other exception is thrown to the caller.
 */
public class DB extends SQLiteOpenHelper {

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_NUMERIC = "NUMERIC";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_REAL = "REAL";
	public static final String TYPE_NONE = "NULL";
	public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
	/**
	 * Formatted with a column name, this gives one placeholder clause, such as questionId=?.
	 * buildWhereCondition joins these clauses, and the values are then bound by position, so
	 * values must come in the same order as the names.
	 */
	public static final String WHERE_CONDITION_FORMAT = "%s=?";
    /**
     * The value is written into the SQL text, not bound, and %% becomes one literal percent sign.
     * With column title and value ab this gives title LIKE 'ab%', which matches titles that start
     * with ab.
     */
    public static final String LIKE_CONDITION_FORMAT = "%s LIKE '%s%%'";
    /**
     * With column title and value ab this gives title LIKE '%ab%', which matches ab anywhere in
     * the title.
     */
    public static final String LIKE_CONDITION_FORMAT2 = "%s LIKE '%%%s%%'";
	
    private static final String TAG = DB.class.getSimpleName();
	
	//Database configurations
	private static final String DATABASE_NAME = "DATA_CACHED.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, and onUpgrade
	 * drops every table along with its data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	//Script commands
	private static final String SCRIPT_DROP_TABLE = "DROP TABLE IF EXISTS ";
	private static final String SCRIPT_CREATE_TABLE = "CREATE TABLE ";

    //======= TABLE - QUESTION
    public static final String TBL_QUESTION = "questions";
    public static final String COL_QSN_QUESTION_ID = "questionId";
    public static final String COL_QSN_QUESTION_TITLE = "questionTitle";
    public static final String COL_QSN_LAST_UPDATED = "lastUpdated";
    public static final String COL_QSN_QUESTION_ENGLISH = "questionEnglish";
    public static final String COL_QSN_QUESTION_ALT = "questionAlt";
    public static final String COL_QSN_LEAD_RELATED_CONTENT = "leadRelatedContent";
    public static final String COL_QSN_LEAD_RELATED_CONTENT_ALT = "leadRelatedContentAlt";
    public static final String COL_QSN_IMAGE_TITLE = "imageTitle";
    public static final String COL_QSN_IMAGE_ALT_TEXT = "imageAltText";
    public static final String COL_QSN_IMAGE = "image";
    public static final String COL_QSN_APP_TOPICS = "appTopics";
    public static final String COL_QSN_RA_TOPICS = "raTopics";
    public static final String COL_QSN_ANSWERS = "answers";
    public static final String COL_QSN_RELATED_CONTENT = "relatedContent";
    public static final String COL_QSN_ANSWERED = "answered";
    public static final String COL_QSN_VERSION = "version";

    /**
     * Entries pair by index with COLS_QUESTION_TYPE. Both arrays hold 16 entries.
     * buildColumnsWithType indexes the type array with the name array's index, so a shorter type
     * array throws ArrayIndexOutOfBoundsException in onInit.
     */
    public static final String[] COLS_QUESTION = new String[] {COL_QSN_QUESTION_ID, COL_QSN_QUESTION_TITLE, COL_QSN_LAST_UPDATED,COL_QSN_QUESTION_ENGLISH,
        COL_QSN_QUESTION_ALT,COL_QSN_LEAD_RELATED_CONTENT,COL_QSN_LEAD_RELATED_CONTENT_ALT,COL_QSN_IMAGE_TITLE,
        COL_QSN_IMAGE_ALT_TEXT,COL_QSN_IMAGE,COL_QSN_APP_TOPICS,COL_QSN_RA_TOPICS,COL_QSN_ANSWERS,COL_QSN_RELATED_CONTENT,COL_QSN_ANSWERED,COL_QSN_VERSION};

    public static final String[] COLS_QUESTION_TYPE = new String[] {TYPE_TEXT, TYPE_TEXT, TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,
        TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT};



    //======= TABLE - RELATED CONTENT
	public static final String TBL_RELATED_CONTENT = "relatedContent";
    /**
     * Names the table built from COLS_VERSION. It is the same string as the version columns of the
     * question, related content and media tables.
     */
    public static final String TBL_VERSION = "version";
	public static final String COL_RCT_NODE_ID = "nodeId";
	public static final String COL_RCT_TITLE = "title";
	public static final String COL_RCT_TEASER = "teaser";
	public static final String COL_RCT_TEXT = "text";
	public static final String COL_RCT_LAST_UPDATED = "lastUpdated";
	public static final String COL_RCT_TYPE = "type";
	public static final String COL_RCT_URL = "url";
    public static final String COL_RCT_RESOURCES = "resources";
	public static final String COL_RCT_IMAGE_TITLE = "imageTitle";
	public static final String COL_RCT_IMAGE_ALT_TEXT = "imageAltText";
    public static final String COL_RCT_IMAGE = "image";
    public static final String COL_RCT_METADATA = "metaData";
    public static final String COL_RCT_VERSION = "version";

    /**
     * This order, not the order the constants are declared in, sets the column order of the
     * created table; resources comes after metaData. It pairs by index with the 13 entries of
     * COLS_RELATED_COTENT_TYPE.
     */
    public static final String[] COLS_RELATED_COTENT = new String[] {COL_RCT_NODE_ID, COL_RCT_TITLE, COL_RCT_TEASER,COL_RCT_TEXT,COL_RCT_LAST_UPDATED,
        COL_RCT_TYPE,COL_RCT_URL,COL_RCT_IMAGE_TITLE,COL_RCT_IMAGE_ALT_TEXT,COL_RCT_IMAGE,COL_RCT_METADATA,COL_RCT_RESOURCES,COL_RCT_VERSION};

    public static final String[] COLS_RELATED_COTENT_TYPE = new String[] {TYPE_TEXT, TYPE_TEXT, TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,
        TYPE_TEXT,TYPE_TEXT,TYPE_TEXT,TYPE_TEXT};

    //======= TABLE - VERSION
    public static final String COL_VER_VERSION = "lastVersion";
    public static final String COL_VER_UPDATED_DATE = "lastDate";

    public static final String[] COLS_VERSION = new String[] {COL_VER_VERSION, COL_VER_UPDATED_DATE};

    public static final String[] COLS_VERSION_TYPE = new String[] {TYPE_TEXT, TYPE_TEXT};

    //======== TABLE - MEDIA
    public static final String TBL_MEDIA = "media";
    public static final String COL_MDA_URL = "url";
    public static final String COL_MDA_LAST_UPDATED = "lastUpdated";
    public static final String COL_MDA_MD5 = "md5";
    public static final String COL_MDA_VERSION = "version";

    /**
     * Pairs by index with COLS_MEDIA_TYPE; both hold four entries.
     */
    public static final String[] COLS_MEDIA = new String[] {COL_MDA_URL, COL_MDA_LAST_UPDATED, COL_MDA_MD5,COL_MDA_VERSION};

    public static final String[] COLS_MEDIA_TYPE = new String[] {TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT};

    //======== TABLE - User
    public static final String TBL_USER = "user";
    public static final String COL_USR_QUESTION_ID = "questionId";
    public static final String COL_USR_ANSWERD = "answered";

    /**
     * Holds one row per recorded answer. Nothing here makes questionId unique, so the same id can
     * be stored more than once.
     */
    public static final String[] COLS_USER = new String[] {COL_USR_QUESTION_ID,COL_USR_ANSWERD};

    public static final String[] COLS_USER_TYPE = new String[] {TYPE_TEXT, TYPE_TEXT};


	/**
	 * Set once by getInstance. The constructor is still public, so getInstance is not the only way
	 * to build a helper.
	 */
	private static DB instance = null;
	
	/**
	 * Gates the error logs in every retry loop. While false, a locked call retries with nothing
	 * logged.
	 */
	private static boolean isDebug = false;

	/**
	 * The outer null check skips the lock once the helper exists. The inner check stops two
	 * threads that both saw null from each building a helper. Only the Context from the first call
	 * is used; later calls ignore theirs.
	 */
	public static DB getInstance(Context ctx) {
		if (instance == null) {
			synchronized (DB.class) {
				if (instance == null) {
					instance = new DB(ctx);
				}
			}
		}
		return instance;
	}

	public DB(Context ctx) {
		// The full path is passed as the name, so the file sits in the directory
		// FileUtil.getCacheDatabasePath returns and not in the app's default databases directory.
		// A null factory means the default cursor is used.
		super(ctx, FileUtil.getCacheDatabasePath(ctx) + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any failure while dropping or recreating is only logged, so the upgrade can finish with
		// some tables dropped and not recreated.
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		try {			
			// The drop must come first, because onInit uses plain CREATE TABLE, which fails when
			// the table already exists.
			dropTables(db);
			onCreate(db);
		} catch (Exception e) {
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A failure here is only logged. The tables may then be missing, and later calls on
			// them throw.
			onInit(db);
		} catch (Exception e) {
			Log.e(TAG, StringUtil.convertStackTraceToString(e));
		}		
	}

	/**
	 * Creates the five tables one at a time. If one statement throws, the tables after it are not
	 * created. For the user table the SQL is CREATE TABLE  user (questionId TEXT, answered TEXT);
	 * the doubled space comes from the trailing space in SCRIPT_CREATE_TABLE, and SQLite accepts
	 * it. onCreate ignores the returned database.
	 */
	private SQLiteDatabase onInit(SQLiteDatabase db) throws Exception {
		db.execSQL(String.format("%s %s (%s)", SCRIPT_CREATE_TABLE, TBL_QUESTION, buildColumnsWithType(COLS_QUESTION, COLS_QUESTION_TYPE)));
		db.execSQL(String.format("%s %s (%s)", SCRIPT_CREATE_TABLE, TBL_RELATED_CONTENT, buildColumnsWithType(COLS_RELATED_COTENT, COLS_RELATED_COTENT_TYPE)));
		db.execSQL(String.format("%s %s (%s)", SCRIPT_CREATE_TABLE, TBL_VERSION, buildColumnsWithType(COLS_VERSION, COLS_VERSION_TYPE)));
		db.execSQL(String.format("%s %s (%s)", SCRIPT_CREATE_TABLE, TBL_MEDIA, buildColumnsWithType(COLS_MEDIA, COLS_MEDIA_TYPE)));
		db.execSQL(String.format("%s %s (%s)", SCRIPT_CREATE_TABLE, TBL_USER, buildColumnsWithType(COLS_USER, COLS_USER_TYPE)));
		return db;
	}
	
	/**
	 * Joins each name with the type at the same index. For example, lastVersion and lastDate with
	 * TEXT and TEXT give lastVersion TEXT, lastDate TEXT. An empty name array gives an empty
	 * string.
	 */
	private String buildColumnsWithType(String[] columnName, String[] columnType) {
		String result = "";
		for(int i = 0; i < columnName.length; i++) {
			if(result.length() > 0) {
				result += ", ";
			}
			result += String.format("%s %s", columnName[i], columnType[i]);
		}
		return result;
	}

	/**
	 * Removes the tables but does not recreate them. IF EXISTS means a missing table is not an
	 * error. Any other failure stops at that statement and leaves the later tables in place.
	 */
	public void dropTables(SQLiteDatabase db) throws Exception {
		Log.i(TAG, "Drop table ");

		db.execSQL(SCRIPT_DROP_TABLE + TBL_QUESTION);
		db.execSQL(SCRIPT_DROP_TABLE + TBL_RELATED_CONTENT);
        db.execSQL(SCRIPT_DROP_TABLE + TBL_VERSION);
        db.execSQL(SCRIPT_DROP_TABLE + TBL_MEDIA);
        db.execSQL(SCRIPT_DROP_TABLE + TBL_USER);
	}

	/**
	 * Deleting with a null where clause removes every row and keeps the schema. The database is
	 * supplied by the caller, so this method neither opens nor closes it.
	 */
	public void clearTables(SQLiteDatabase db) throws Exception {
		Log.i(TAG, "Clear table ");
        db.delete(TBL_QUESTION, null, null);
		db.delete(TBL_RELATED_CONTENT, null, null);
        db.delete(TBL_VERSION, null, null);
        db.delete(TBL_MEDIA, null, null);
        db.delete(TBL_USER, null, null);
	}

	/**
	 * Runs a plain SELECT and returns one map per row, keyed by the cursor's column names.
	 * whereCondition may hold ? placeholders, which are filled from whereValues in order. With a
	 * null selectedColumn, Android returns every column.
	 */
	public ArrayList<ContentValues> query(String tableName, String[] selectedColumn, String whereCondition, String[] whereValues) {		
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<ContentValues> returnValue = new ArrayList<ContentValues>(); 
		boolean isCompleted = false;
		while (!isCompleted) {
			try {
				// The writable database is opened even for reads. Each call holds its own reference,
				// so its close at the end leaves the database open for other threads.
				db = getWritableDatabase();
				db.acquireReference();
				cur = db.query(tableName, selectedColumn, whereCondition, whereValues, null, null, null);
				// moveToFirst is false when nothing matches, and the method then returns an empty
				// list.
				if(cur.moveToFirst()){
					do {
						try {
							ContentValues map = new ContentValues();
							String cols[] = cur.getColumnNames();
							for (int i=0; i< cols.length; i++) {
								// Each value is read with getString, so the map holds only
								// strings, and a SQL NULL is stored as an empty string. Callers
								// cannot tell a NULL apart from a stored empty string.
								map.put(cols[i], cur.isNull(i) ? "" : cur.getString(i));
							}
							returnValue.add(map);
						} catch (Exception inEx) {
							Log.e(TAG, StringUtil.convertStackTraceToString(inEx));
						}
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();
				isCompleted = true;
			} catch (Exception e) {
				if(isDebug) {
					Log.e(TAG, "db query error: " + StringUtil.convertStackTraceToString(e));
				}
				if(cur != null) {
					cur.close();
				}
				if(db != null) {
					db.close();
				}
				if(!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				isCompleted = false;
				// Rows read before the lock error are dropped so the retry does not add them a
				// second time.
				returnValue.clear();
				try{
					// No limit is set on the number of retries; the loop ends only on success or
					// on an exception other than a lock error. If the thread is interrupted, the
					// sleep ends early and the loop keeps retrying. Thread.sleep clears the
					// interrupt flag when it throws.
					Thread.sleep(100);
				} catch(InterruptedException ie){
					if(isDebug) {
						Log.e(TAG, "db query error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Same as query, but with DISTINCT, so rows that are the same across the selected columns come
	 * back once. This matters because the tables allow duplicate rows. limit is SQL LIMIT text,
	 * for example 10; null means no limit.
	 */
	public ArrayList<ContentValues> queryDistinct(String tableName, String[] selectedColumn, String whereCondition, String[] whereValues, String limit) {		
		SQLiteDatabase db = null;
		Cursor cur = null;
		ArrayList<ContentValues> returnValue = new ArrayList<ContentValues>(); 
		boolean isCompleted = false;
		while (!isCompleted) {
			try {
				db = getWritableDatabase();
				db.acquireReference();
				cur = db.query(true, tableName, selectedColumn, whereCondition, whereValues, null, null, null, limit);
				if(cur.moveToFirst()){
					do {
						try {
							ContentValues map = new ContentValues();
							String cols[] = cur.getColumnNames();
							for (int i=0; i< cols.length; i++) {
								map.put(cols[i], cur.isNull(i) ? "" : cur.getString(i));
							}
							returnValue.add(map);
						} catch (Exception inEx) {
							Log.e(TAG, StringUtil.convertStackTraceToString(inEx));
						}
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();
				isCompleted = true;
			} catch (Exception e) {
				if(isDebug) {
					Log.e(TAG, "db query Distinct error: " + StringUtil.convertStackTraceToString(e));
				}
				if(cur != null) {
					cur.close();
				}
				if(db != null) {
					db.close();
				}
				if(!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				isCompleted = false;
				returnValue.clear();
				try{
					Thread.sleep(100);
				} catch(InterruptedException ie){
					if(isDebug) {
						Log.e(TAG, "db query Distinct error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * whereColumns is joined with AND; for example questionId and version give questionId=? AND
	 * version=?. whereValues must match those names in count and order. Null whereColumns gives a
	 * null condition, which returns every row.
	 */
	public ArrayList<ContentValues> queryWithAndCondition(String tableName, String[] selectedColumn, String[] whereColumns, String[] whereValues) {		
		SQLiteDatabase db = null;
		Cursor cur = null;
		String whereCondition = buildWhereCondition(whereColumns, false);
		ArrayList<ContentValues> returnValue = new ArrayList<ContentValues>(); 
		boolean isCompleted = false;
		while (!isCompleted) {
			try {
				db = getWritableDatabase();
				db.acquireReference();
				cur = db.query(tableName, selectedColumn, whereCondition, whereValues, null, null, null);
				if(cur.moveToFirst()){
					do {
						try {
							ContentValues map = new ContentValues();
							String cols[] = cur.getColumnNames();
							for (int i=0; i< cols.length; i++) {
								map.put(cols[i], cur.isNull(i) ? "" : cur.getString(i));
							}
							returnValue.add(map);
						} catch (Exception inEx) {
							Log.e(TAG, StringUtil.convertStackTraceToString(inEx));
						}									
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();
				isCompleted = true;
				} catch (Exception e) {
					if(isDebug) {
						Log.e(TAG, "db queryWithAndCondition error: " + StringUtil.convertStackTraceToString(e));
					}
					if(cur != null) {
						cur.close();
					}
					if(db != null) {
						db.close();
					}
					if(!(e instanceof SQLiteDatabaseLockedException)) {
						throw e;
					}
					isCompleted = false;
					returnValue.clear();
					try{
						Thread.sleep(100);
					} catch(InterruptedException ie){
						if(isDebug) {
							Log.e(TAG, "db queryWithAndCondition error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
						}
					}
				}
		}
		return returnValue;
	}
	
	/**
	 * Like queryWithAndCondition, but joins the names with OR. For example, questionId twice with
	 * values 1 and 2 gives questionId=? OR questionId=?, which returns the rows for either id.
	 */
	public ArrayList<ContentValues> queryWithOrCondition(String tableName, String[] selectedColumn, String[] whereColumns, String[] whereValues) {		
		SQLiteDatabase db = null;
		Cursor cur = null;
		String whereCondition = buildWhereCondition(whereColumns, true);
		ArrayList<ContentValues> returnValue = new ArrayList<ContentValues>(); 
		boolean isCompleted = false;
		while (!isCompleted) {
			try {	
				db = getWritableDatabase();
				db.acquireReference();
				cur = db.query(tableName, selectedColumn, whereCondition, whereValues, null, null, null);
				if(cur.moveToFirst()){
					do {
						try {
							ContentValues map = new ContentValues();
							String cols[] = cur.getColumnNames();
							for (int i=0; i< cols.length; i++) {
								map.put(cols[i], cur.isNull(i) ? "" : cur.getString(i));
							}
							returnValue.add(map);
						} catch (Exception inEx) {
							Log.e(TAG, StringUtil.convertStackTraceToString(inEx));
						}									
					} while (cur.moveToNext());
				}
				cur.close();			
				db.close();
				isCompleted = true;
				} catch (Exception e) {
					if(isDebug) {
						Log.e(TAG, "db queryWithOrCondition error: " + StringUtil.convertStackTraceToString(e));
					}
					if(cur != null) {
						cur.close();
					}
					if(db != null) {
						db.close();
					}
					if(!(e instanceof SQLiteDatabaseLockedException)) {
						throw e;
					}
					isCompleted = false;
					returnValue.clear();
					try{
						Thread.sleep(100);
					} catch(InterruptedException ie){
						if(isDebug) {
							Log.e(TAG, "db queryWithOrCondition error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
						}
					}
				}
		}
		return returnValue;
	}
	
	/**
	 * True when at least one row matches. An error other than a locked database is thrown rather
	 * than returning false.
	 */
	public boolean isExisted(String tableName, String[] selectedColumn, String queryCondition, String[] whereValues) {		
		boolean result = false;
		SQLiteDatabase db = null;
		Cursor cur = null;
		boolean isCompleted = false;
		while (!isCompleted) {
			try {		
				db = getWritableDatabase();
				db.acquireReference();
				cur = db.query(tableName, selectedColumn, queryCondition, whereValues, null, null, null);
				// getCount makes the cursor count every matching row, although only whether the
				// count is above zero is used.
				if (cur.getCount() > 0) {
					result = true;
					cur.close();
					db.close();
					// break leaves the retry loop directly, without setting isCompleted. Both exit
					// paths close the cursor and the database first.
					break;
				}
				cur.close();			
				db.close();
				isCompleted = true;
				} catch (Exception e) {
					if(isDebug) {
						Log.e(TAG, "db isExisted error: " + StringUtil.convertStackTraceToString(e));
					}
					if(cur != null) {
						cur.close();
					}
					if(db != null) {
						db.close();
					}
					if(!(e instanceof SQLiteDatabaseLockedException)) {
						throw e;
					}
					isCompleted = false;
					try{
						Thread.sleep(100);
					} catch(InterruptedException ie){
						if(isDebug) {
							Log.e(TAG, "db isExisted error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
						}
					}
				}
		}
		return result;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when SQLite rejects the row. No
	 * column is unique, so inserting the same values twice stores two rows.
	 */
	public long insert(String tableName, ContentValues values) {
		SQLiteDatabase db = null;
		long value = -1;
		boolean isCompleted = false;
		while (!isCompleted) {
			try {
				db = getWritableDatabase();
				db.acquireReference();
				value = db.insert(tableName, null, values);
				db.close();
				isCompleted = true;
			} catch (Exception e) {
				if(isDebug) {
					Log.e(TAG, "db insert error: " + StringUtil.convertStackTraceToString(e));
				}
				if(db != null) {
					db.close();
				}
				if(!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				isCompleted = false;	
				try{
					Thread.sleep(100);
				} catch(InterruptedException ie){
					if(isDebug) {
						Log.e(TAG, "db insert error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * keyNames are joined with AND and bound to keyValues in order. The result is the number of
	 * rows changed, so several rows can change at once. If keyNames is null, the condition is null
	 * and every row in the table is updated.
	 */
	public long update(String tableName, ContentValues values, String[] keyNames, String[] keyValues) {
		SQLiteDatabase db = null;
		long value = -1;
		String whereCondition = buildWhereCondition(keyNames, false);
		boolean isCompleted = false;
		while (!isCompleted) {
			try {	
				db = getWritableDatabase();
				db.acquireReference();
				value = db.update(tableName, values, whereCondition, keyValues);
				db.close();
				isCompleted = true;
			} catch (Exception e) {
				if(isDebug) {
					Log.e(TAG, "db update error: " + StringUtil.convertStackTraceToString(e));
				}
				if(db != null) {
					db.close();
				}
				if(!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				isCompleted = false;
				try{
					Thread.sleep(100);
				} catch(InterruptedException ie){
					if(isDebug) {
						Log.e(TAG, "db update error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * whereCondition is passed through unchanged and may use ? placeholders bound from keyValues.
	 * A null condition deletes every row in the table. The result is the row count from
	 * SQLiteDatabase.delete.
	 */
	public int delete(String tableName, String whereCondition, String[] keyValues) {
		SQLiteDatabase db = null;
		int value = -1;
		boolean isCompleted = false;
		while (!isCompleted) {
			try {	
				db = getWritableDatabase();
				db.acquireReference();
				value = db.delete(tableName, whereCondition, keyValues);
				db.close();
				isCompleted = true;
			} catch (Exception e) {
				if(isDebug) {
					Log.e(TAG, "db delete error: " + StringUtil.convertStackTraceToString(e));
				}
				if(db != null) {
					db.close();
				}	
				if(!(e instanceof SQLiteDatabaseLockedException)) {
					throw e;
				}
				isCompleted = false;
				try{
					Thread.sleep(100);
				} catch(InterruptedException ie){
					if(isDebug) {
						Log.e(TAG, "db delete error - InterruptedException : " + StringUtil.convertStackTraceToString(ie));
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * For example, questionId and version with isOrCondition false give questionId=? AND
	 * version=?. An empty array gives an empty string, and a null array gives null.
	 */
	private String buildWhereCondition(String[] names, boolean isOrCondition) {
		String separator = isOrCondition ? " OR " : " AND ";
		
		if(names != null) {
			String result = "";
			for(String name : names) {
				if(result.length() > 0) {
					result += separator;
				}
				result += String.format(WHERE_CONDITION_FORMAT, name);
			}
			return result;
		}
		
		return null;
	}
}

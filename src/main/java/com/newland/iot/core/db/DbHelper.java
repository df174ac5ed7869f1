/*
 * Keeps one shared SQLiteOpenHelper in a static field, which getInstance reopens whenever a
 * different database name is asked for, and builds the schema from numbered SQL files in assets.
 * When the database is first created, onCreate runs files 1 through the current version. On
 * upgrade, updateDb runs only the files above the old version. Each file is split into statements
 * that run in order. Callers then use createTable, deleteTable and execSql, which each run their
 * array inside one transaction and close the database afterwards, and selectData, which turns each
 * query's rows into JSON.
 */
package com.newland.iot.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.newland.iot.core.global.GlobalContants;
import com.newland.iot.core.utils.ReadFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper extends SQLiteOpenHelper{

	private static String TAG = "数据库操作";
	/**
	 * The one shared instance; onCreate and updateDb read the context and version stored on it
	 * rather than on the current object.
	 */
	private static DbHelper helper = null;

	private String currentDbName = null;
	private int currentDbVersion = 0;
	private Context context = null;

	public DbHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	/**
	 * The helper is only built here; SQLite opens the file later, inside getReadableDatabase or
	 * getWritableDatabase, and that is when onCreate or onUpgrade read the fields set below.
	 */
	private static void openDb(Context context,String name,CursorFactory factory,int version){

		Log.d(TAG,"执行openDb");
		helper = new DbHelper(context, name, factory, version);
		Log.d(TAG,"准备设置helper的值");
		helper.setContext(context);
		helper.setCurrentDbVersion(version);
		helper.setCurrentDbName(name);

	}

	/**
	 * 关闭db
	 */

	public static void closeDb(){
		Log.d(TAG, "执行closeDb");
		if(helper != null){
			helper.close();
			// Clearing the field makes the next getInstance build a new helper instead of
			// returning a closed one.
			helper= null;
		}

	}

	/**
	 * 获取helper，数据库名称变化时重新打开
	 * @param dbName 数据库名称
	 * @param dbVersion 数据库版本
	 *
	 */

	public static DbHelper getInstance(Context context,String dbName,CursorFactory factory,int dbVersion){

		Log.d(TAG, "执行getInstance");
		if(helper == null){
			openDb(context, dbName, factory, dbVersion);
		}else{
			// Only the name is compared, so a call with the same name but a new version keeps
			// returning the old helper until closeDb is called.
			if(!helper.getCurrentDbName().equals(dbName)){
				closeDb();
				openDb(context, dbName, factory, dbVersion);
			}
		}
		return helper;

	}

	/**
	 *
	 * @param db
	 * @param fileSqlStr 从文件中读出的 多条sql
	 *
	 */

	//执行从文件中读出的通过工具转成数组的sql语句
	private void execFileSqlStr(SQLiteDatabase db, String fileSqlStr){

		// Statements are separated by semicolons; pieces that come back empty are skipped below,
		// so each execSQL call gets exactly one statement.
		List<String> sqlList = ReadFileUtil.parseStrToArr(fileSqlStr, ";", true);

		if(sqlList != null &&sqlList.size() >0){
			Log.d(TAG, "fileSqlStr:" + fileSqlStr + "; 需要执行的sql条数：" + sqlList.size());
			for(int i=0;i<sqlList.size();i++){
				String sql = sqlList.get(i);
				if(!TextUtils.isEmpty(sql)){
					Log.d(TAG, "正在执行sql：" + sql);
					db.execSQL(sql);
				}
			}
		}
	}

	/** 当创建数据库时，调用此方法，创建sql中的表
	 *  这个sql文件夹是有规律的, db创建时候执行所有小于等于dbVersion的所有文件夹中的sql语句
	 *  例如dbVersion=2 则执行1.sql 和2.sql
	 *  */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.d(TAG,"正在创建表!");

		// With dbVersion 2 this runs 1.sql and then 2.sql; a file whose read returns null is
		// skipped and the loop goes on.
		Context context = helper.getContext();
		int dbVersion = helper.getCurrentDbVersion();

		//循环将所参数中，dbVersion文件里的所有文件的sql语句执行
		for(int i=1;i<=dbVersion;i++){

			String fileSqlStr = ReadFileUtil.readAssetsFile(context, GlobalContants.SQL_FILE_LOC+i+".sql");
			if(fileSqlStr !=null){
				execFileSqlStr(db, fileSqlStr);
			}
		}

		Log.d(TAG, "创建成功!");
	}

	/** 升级数据库时，调用此方法，修改sql中的表
	 *
	 *
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.d(TAG,"正在升级数据库");
		//更新数据库
		updateDb(db,oldVersion,newVersion);
		Log.d(TAG,"数据库升级完毕");

	}
	/**更新数据库:依次执行旧版本之后直到新版本的sql文件
	 *
	 *
	 */
	private void updateDb(SQLiteDatabase db, int oldVersion, int newVersion) {

		Context context = helper.getContext();
		if(oldVersion < newVersion){

			Log.d(TAG, "需要从旧版本"+oldVersion+"升级到新版本:"+newVersion);
			// With oldVersion 2 and newVersion 4 this runs 3.sql and then 4.sql; an equal or lower
			// newVersion runs nothing.
			for(int i =oldVersion+1 ;i<=newVersion;i++){
				String fileSqlStr = ReadFileUtil.readAssetsFile(context,GlobalContants.SQL_FILE_LOC+i+".sql");
				if(fileSqlStr == null){
					Log.d(TAG, "sql文件"+i+".sql不存在 不执行");
				}else{
					execFileSqlStr(db, fileSqlStr);
				}

			}

		}

	}

	/** 创建表
	 *  @param createTableStrArr
	 *  @return
	 */
	public boolean createTable(String [] createTableStrArr){
		boolean result = true;
		Log.d(TAG, "正在创建表");
		// A null or empty array returns true without opening the database.
		if(createTableStrArr != null && createTableStrArr.length !=0){
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				for(int i=0;i<createTableStrArr.length;i++){
					if(createTableStrArr[i] != null && !"".equals(createTableStrArr[i])){
						db.execSQL(createTableStrArr[i]);
					}

				}
				// An exception from any statement skips this call, so endTransaction rolls back
				// every statement run so far and the method returns false.
				db.setTransactionSuccessful();
				Log.d(TAG, "创建成功");
			} catch (Exception e) {
				result = false;
				Log.d(TAG, "创建失败.原因是：" + e.getMessage());
				e.printStackTrace();
			}finally{
				db.endTransaction();
				// The database is closed after every call; the next call reopens it through
				// getWritableDatabase.
				db.close();
			}
		}
		return result;

	}

	/** 清空表中的数据
	 *  @param deleteTableStrArr
	 *  @return
	 */
	public boolean deleteTable(String [] deleteTableStrArr){

		boolean result = true;
		Log.d(TAG, "正在删除表");
		if(deleteTableStrArr != null && deleteTableStrArr.length !=0){
			SQLiteDatabase db = getWritableDatabase();

			try {
				db.beginTransaction();
				for(int i=0;i< deleteTableStrArr.length;i++){
					if(deleteTableStrArr[i] !=null &&!"".equals(deleteTableStrArr[i])){
						// A null where clause deletes every row of the named table but leaves the
						// table itself.
						db.delete(deleteTableStrArr[i], null, null);
					}

				}
				db.setTransactionSuccessful();
				Log.d(TAG, "删除成功");
			} catch (Exception e) {
				result = false;
				Log.d(TAG, "删除失败.原因是：" + e.getMessage());
				e.printStackTrace();
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		return result;

	}

	/** 查询语句
	 * @param selectSqlStrArr  可以是 单条sql也可以是多条
	 * @return
	 */
	public JSONObject selectData(String [] selectSqlStrArr){

		SQLiteDatabase db = getReadableDatabase();
		JSONObject result  = new JSONObject();

		try {
			//执行查询语句 结果存到结果集中
			for(int i=0;i< selectSqlStrArr.length;i++){

				JSONObject selectRetObj = new JSONObject();

				// A null or empty entry ends the whole call with null, dropping the results
				// already built for earlier queries.
				if(selectSqlStrArr[i] ==null || "".equals(selectSqlStrArr[i])){
					return null;
				}
				Cursor cursor = db.rawQuery(selectSqlStrArr[i], null);

				if(cursor != null){
					List<JSONObject> datalist = new ArrayList<JSONObject>();
					while (cursor.moveToNext()) {
						JSONObject jsonObject = new JSONObject();
						int columnCount = cursor.getColumnCount();
						//每次data只获取一条数据，然后添加到datalist中
						for(int ii=0;ii<columnCount;ii++){
							String columnName = cursor.getColumnName(ii);
							// Every column is read as text, and a null column is stored as an
							// empty string by putJsonKey.
							String columnValue = cursor.getString(ii);
							putJsonKey(jsonObject,columnName, columnValue);
						}
						datalist.add(jsonObject);
					}
					cursor.close();
					putJsonKey(selectRetObj, "record_count", datalist.size());
					JSONArray datalistArray = new JSONArray(datalist);
					putJsonKey(selectRetObj, "record_list", datalistArray);
				}else{
					putJsonKey(selectRetObj, "record_count", 0);
				}
				// Two queries give {"result0": {...}, "result1": {...}}, and each holds
				// record_count and record_list for its query.
				putJsonKey(result, "result"+i, selectRetObj);
			}

		}catch (Exception e) {
			Log.d(TAG, "查询失败.原因是：" + e.getMessage());
			e.printStackTrace();
			// Any failure returns null rather than a partial result.
			return null;
		}
		return result;

	}
	/** 执行数据库更新 可以是单条sql 也可以是多条sql
	 * @param execSqlStrArr
	 * @return
	 */

	public synchronized boolean execSql(String [] execSqlStrArr){

		// Synchronized on this helper, so concurrent execSql calls run one at a time; the other
		// methods do not take this lock.
		boolean result = true;
		Log.d(TAG, "正在执行sql");
		for(int i=0;i<execSqlStrArr.length ;i++){
			Log.i(TAG, i+"执行的更新语句："+execSqlStrArr[i]);
		}
		if(execSqlStrArr != null && execSqlStrArr.length !=0){
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();

				//执行修改的操作
				for(int i=0;i< execSqlStrArr.length;i++){
					if(execSqlStrArr[i] != null && !"".equals(execSqlStrArr[i])){
						db.execSQL(execSqlStrArr[i]);
					}

				}
				db.setTransactionSuccessful();
				Log.d(TAG, "执行sql成功");
			} catch (Exception e) {
				result = false;
				Log.d(TAG, "执行sql失败.原因是：" + e.getMessage());
				e.printStackTrace();
			}finally{
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}


	private static void putJsonKey(JSONObject currentObject,String key,Object value){

		try {
			// A null value is stored as an empty string, so the key is always present in the JSON.
			currentObject.put(key, value == null ?"":value );
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getCurrentDbName() {
		return currentDbName;
	}

	public void setCurrentDbName(String currentDbName) {
		this.currentDbName = currentDbName;
	}

	public int getCurrentDbVersion() {
		return currentDbVersion;
	}

	public void setCurrentDbVersion(int currentDbVersion) {
		this.currentDbVersion = currentDbVersion;
	}

}

/*
 * Runs reads and writes on the loginInfo table that MyDBHelper creates, looking rows up by phone.
 * Each method opens the database, does its work and closes it again, so no connection is shared
 * between calls. The insert-or-update variants differ only in how they treat an existing phone:
 * addNewIfExcite updates it only when updata is true, addNewfromOld updates the name alone, and
 * add always inserts without checking.
 */
package com.quaravik.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaravik.app.bean.UserModel;

import java.util.ArrayList;

public class DataBaseHelper {
	private MyDBHelper helper;
	public DataBaseHelper(Context context)
	{
		helper = new MyDBHelper(context);
	}
	
	/**---------根据电话查找是否存在该用户---------**/
	public boolean isExistWithPhone(String phone)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select phone from loginInfo where phone=?",new String[]{phone});
		// Only the row count matters here; the phone column is selected just to test whether a row
		// exists.
		boolean exist = cursor!=null&&cursor.getCount()>0;
		if(cursor!=null) cursor.close();
		db.close();
		if(exist)
		{
			return true;
		}
		return false;
	}
	
	public long addNewIfExcite(String phone,String token,String name,boolean updata)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select phone from loginInfo where phone=?",new String[]{phone});
		long value;
		boolean exist = cursor!=null&&cursor.getCount()>0;
		if(cursor!=null) cursor.close();
		// For an existing phone this returns the number of updated rows, which is 0 when updata is
		// false. Otherwise it returns the new row id from insert, or -1 if the insert fails, so
		// the same long carries either meaning.
		if(exist)
		{
			int update=0;
			if(updata)
			{
				ContentValues cv = new ContentValues();
				cv.put("name", name);
				cv.put("token", token);
				update = db.update("loginInfo", cv, "phone=?", new String[]{phone});
			}
			db.close();
			value = update;
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("phone", phone);
			cv.put("token", token);
			value = db.insert("loginInfo", null, cv);
			db.close();
		}
		return value;
	}
	/**---------用户已存在则只更新name,否则添加新用户---------**/
	public long addNewfromOld(String phone,String token,String name)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select phone from loginInfo where phone=?",new String[]{phone});
		long value;
		boolean exist = cursor!=null&&cursor.getCount()>0;
		if(cursor!=null) cursor.close();
		// The token argument is ignored for an existing phone and used only when inserting.
		if(exist)
		{
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			int update = db.update("loginInfo", cv, "phone=?", new String[]{phone});
			db.close();
			value = update;
		}
		else
		{
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("phone", phone);
			cv.put("token", token);
			value = db.insert("loginInfo", null, cv);
			db.close();
		}
		return value;
	}
	
	/**---------添加新用户---------**/
	public long add(String phone,String token,String name)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phone", phone);
		cv.put("token", token);
		long value = db.insert("loginInfo", null, cv);
		db.close();
		return value;
	}
	
	/**---------删除用户---------**/
	public int delete(String phone)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		int value = db.delete("loginInfo", "phone=?", new String[]{phone});
		db.close();
		return value;
	}
	
	/**---------删除token为null的用户---------**/
	public void deleteWhereTokenNull()
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes rows whose token is null, including rows kept from before the token column was
		// added.
		String sql="delete from loginInfo where token is null";
		db.execSQL(sql );
		db.close();
	}
	
	/**---------更新用户---------**/
	public int update(String phone,String name,String token)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("token", token);
		int value = db.update("loginInfo", cv, "phone=?", new String[]{phone});
		db.close();
		return value;
	}
	
	/**---------读取所有用户---------**/
	public ArrayList<UserModel> getAllUser()
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor   cursor = db.query("loginInfo", null, null, null, null, null, null);
		// An empty table returns null rather than an empty list, so callers must check for null.
		ArrayList<UserModel> list=null;
		if(cursor!=null&&cursor.moveToFirst())
		{
			list = new ArrayList<UserModel>();
			do {
				UserModel model = new UserModel();
				// Column indexes are looked up again for each row; the query selects every column,
				// so name, phone and token are all present.
				model.setName(cursor.getString(cursor.getColumnIndex("name")));
				model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				model.setToken(cursor.getString(cursor.getColumnIndex("token")));
				list.add(model);
			} while (cursor.moveToNext());
		}
		if(cursor!=null) cursor.close();
		db.close();
		return list;
	}
}

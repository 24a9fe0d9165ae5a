/*
 * Creates and versions the loginUser.db SQLite file at schema version 2. A fresh install gets
 * loginInfo with the token column already in place. Upgrading from version 1 adds that column, and
 * no other old version is migrated.
 */
package com.quaravik.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper{
	
	public MyDBHelper(Context context) {
		super(context, "loginUser.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table loginInfo (id integer primary key autoincrement, name varchar(20), phone varchar(11), password varchar(20), token varchar)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		switch(oldVersion)
		{
			case 1:
				String sql1="alter table loginInfo add token varchar";
				db.execSQL(sql1);
				break;
			default:
				break;
		}
	}

}

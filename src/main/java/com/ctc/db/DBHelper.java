/*
 * Opens the local SQLite database chat.db and provides helpers that create, insert, mark and
 * delete chat message rows in chat_tab. Every write goes through getDB, which reuses the handle
 * captured in onCreate when there is one and otherwise asks the helper for a writable database;
 * close releases both.
 */
package com.ctc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	private SQLiteDatabase db;
	
	
	public static final String DB_NAME = "chat.db";
	public static final String TAB_NAME = "chat_tab";
	
	/**
	 * The name, factory and version arguments are not used; the super call always fixes chat.db,
	 * no cursor factory and version 1.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		operateDB("create table if not exists "+TAB_NAME+"(ctcid text,chatid text,name text,msg text,path text,filename text,time text,type text,mode text,msgstate text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public SQLiteDatabase getDB(){
		return this.db==null?this.getWritableDatabase():this.db;
	}
	
	public void operateDB(String sql){
		getDB().execSQL(sql);
	}

	//更新消息状态
	public void updateMsgstate(String ctcid){
		getDB().execSQL("update "+TAB_NAME+" set msgstate='1' where ctcid=?", new Object[]{ctcid});
	}
	
	public void delMsg(String ctcid){
		getDB().execSQL("delete from "+TAB_NAME+" where ctcid=?", new Object[]{ctcid});
	}
	
	public void insertDB(String ctcid,String chatid,String name,String msg,String path,String filename,String time,String type,String mode){
		// New rows start with msgstate '0'; updateMsgstate later sets it to '1' for every row
		// sharing that ctcid.
		getDB().execSQL("insert into "+TAB_NAME+" (ctcid,chatid,name,msg,path,filename,time,type,mode,msgstate) values(?,?,?,?,?,?,?,?,?,'0')",
				new Object[]{
				ctcid,
				chatid,
				name,
				msg,
				path,
				filename,
				time,
				type,
				mode});
	}

	@Override
	public synchronized void close(){
		if(db!=null){
			db.close();
			Log.v("DBHelp", "call close");
		}
		super.close();
	}
}

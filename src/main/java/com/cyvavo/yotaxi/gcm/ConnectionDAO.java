/*
 * SQLite helper for the TWO_TAXI database (version 2) with four tables: sending and receiving logs
 * of date, latitude and longitude, prebooking records, and chat messages between a driver and a
 * passenger. Each insert method opens a writable database, adds one row, closes the database and
 * returns the row id. Each get method runs a query and returns the open cursor, which the caller
 * has to close. Each delete method removes every row of one table. SQLiteOpenHelper runs onCreate
 * only when the database file does not exist yet.
 */
package com.cyvavo.yotaxi.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ConnectionDAO extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "TWO_TAXI";

	private String TABLE_SENDING_DATA = "two_texy_sending";
	private String TABLE_RECEIVING_DATA = "two_texy_receiving";
	private String TABLE_PREBOOKING_DATA = "two_texy_prebooking";
	private String TABLE_CHAT_DATA = "two_texy_chat_data";
	
	
	
	
	public static final String ID = "id";
	public static final String DATE = "date";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";


	public static final String NAME = "name";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String PICKUP = "pickup";
	public static final String DROP1 = "droploc";
	/**
	 * DATE1 names the same column as DATE, and P_ID below names the same column as PID; each
	 * constant is used with its own table.
	 */
	public static final String DATE1 = "date";
	public static final String TIME1 = "time";
	public static final String COMMENT = "comment";
	public static final String PIMAGE = "pimage";
	public static final String PID = "pid";
	public static final String RATING = "rating";
	public static final String RIDEID = "rideid";
	
	public static final String D_ID = "did";
	public static final String P_ID = "pid";
	public static final String MSG = "msg";
	public static final String FLAG = "flag";
	
	/**
	 * Set by inserReceivedChatData to the driver id of the last chat row inserted; before any
	 * insert it holds "dname".
	 */
	public static String id = "dname";



	public ConnectionDAO(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each CREATE TABLE has its own try, so an error in one is logged and the remaining tables
		// are still created.
		try {
			db.execSQL("CREATE TABLE "+TABLE_SENDING_DATA+" (id INTEGER PRIMARY KEY AUTOINCREMENT , "+ DATE +" TEXT , "+LATITUDE+" TEXT,"+LONGITUDE+" TEXT)");
		} catch (Exception e) {
			Log.i("System out", "Exception : " + e.toString());
		}
		try {
			db.execSQL("CREATE TABLE "+TABLE_RECEIVING_DATA+" (id INTEGER PRIMARY KEY AUTOINCREMENT , "+ DATE +" TEXT , "+LATITUDE+" TEXT,"+LONGITUDE+" TEXT)");
			
		} catch (Exception e) {
			Log.i("System out", "Exception : " + e.toString());
		}
		try {
			db.execSQL("CREATE TABLE "+TABLE_PREBOOKING_DATA+" (id INTEGER PRIMARY KEY AUTOINCREMENT , "+ NAME +" TEXT , "+EMAIL+" TEXT,"+MOBILE+" TEXT,"+PICKUP+" TEXT,"+DROP1+" TEXT,"+DATE1+" TEXT,"+TIME1+" TEXT,"+COMMENT+" TEXT,"+PIMAGE+" TEXT,"+PID+" TEXT,"+RATING+" TEXT,"+RIDEID+" TEXT)");
			
		} catch (Exception e) {
			Log.i("System out", "Exception : " + e.toString());
		}
		
		
		try {
			// The chat table also has pimg, dimg, dname and pname columns; inserReceivedChatData
			// does not set them, so they stay NULL for the rows it adds.
			db.execSQL("CREATE TABLE "+TABLE_CHAT_DATA+" (Id integer primary key AUTOINCREMENT,"+
					D_ID+" text,"+
					P_ID+" text,"+
					"pimg text,"+
					"dimg text,"+
					MSG+" text,"+
					"dname text,"+"pname text,"+FLAG+" text)");
			
		} catch (Exception e) {
			Log.i("System out", "Exception : " + e.toString());
		}
	}

	/**
	 * Inserts one chat message for the driver and passenger pair and returns the new row id, or -1
	 * if SQLite rejects the insert.
	 */
	public long inserReceivedChatData(String did, String pid,String msg,String flag) {
		Log.i("System out", "insert to db time TABLE_RECEIVING_DATA : " + msg);
		
		id=did;

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(D_ID, did);
		cv.put(P_ID, pid);
		cv.put(MSG, msg);
		cv.put(FLAG, flag);
		
		long add = db.insert(TABLE_CHAT_DATA, null, cv);
		db.close();
		Log.i("System out", "insert velue Receive in db : " + add+did+pid+msg);
		return add;
	}
	/**
	 * Parameters come as (pid, did), but the arguments are listed did first to match the
	 * placeholder order in selection; e.g. ("p1", "d1") matches rows with did "d1" and pid "p1".
	 * Returns did, pid, msg and flag of each matching message, and without ORDER BY the row order
	 * is left to SQLite.
	 */
	public Cursor getReceivedChatData(String pid,String did) {
		
			String selection =  D_ID+" = ? AND "+P_ID+" = ?";
			
			String selectionArgs[]={did,pid};
			String columns[]={D_ID,P_ID,MSG,FLAG};
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(
					TABLE_CHAT_DATA,
					columns,
					selection,
					selectionArgs,
					null, null, null);
			
			Log.v("frgfh", "frgfh"+pid);
			return cursor;
		}
	/**
	 * A null where clause deletes all chat rows; the count of deleted rows is only logged.
	 */
	public void deleteReceivedChatData() {
		SQLiteDatabase db = this.getReadableDatabase();
		long deleteItem = db.delete(TABLE_CHAT_DATA, null, null);

		Log.i("System out", "deleteItem : " + deleteItem);
		db.close();
	}
	

	/**
	 * Adds one location entry to the sending log, storing date, latitude and longitude as the text
	 * given.
	 */
	public long inserSendingData(String date, String latitude,String longitude) {
		Log.i("System out", "insert to db time TABLE_SENDING_DATA : " + date);

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(LATITUDE, latitude);
		cv.put(LONGITUDE, longitude);
		long add = db.insert(TABLE_SENDING_DATA, null, cv);
		db.close();
		Log.i("System out", "insert velue in db : " + add);
		return add;
	}
	
	/**
	 * Stores one prebooking with all twelve fields as text, with date and time in separate
	 * columns.
	 */
	public long insertPrebookdata(String name, String email,String mobile,String pickup,String drop,String date, String time,String comment,String pimage,String pid,String rating,String rideid) {
		Log.i("System out", "insert to db time TABLE_PREBOOKING_DATA : " + drop);

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(EMAIL, email);
		cv.put(MOBILE, mobile);
		cv.put(PICKUP, pickup);
		cv.put(DROP1, drop);
		cv.put(DATE1, date);
		cv.put(TIME1, time);
		cv.put(COMMENT, comment);
		cv.put(PIMAGE, pimage);
		cv.put(PID, pid);
		cv.put(RATING, rating);
		cv.put(RIDEID, rideid);
		
		long add = db.insert(TABLE_PREBOOKING_DATA, null, cv);
		db.close();
		Log.i("System out", "insert velue in db : " + add);
		return add;
	}


	public long inserReceivedData(String date, String latitude,String longitude) {
		Log.i("System out", "insert to db time TABLE_RECEIVING_DATA : " + date);

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(LATITUDE, latitude);
		cv.put(LONGITUDE, longitude);
		long add = db.insert(TABLE_RECEIVING_DATA, null, cv);
		db.close();
		Log.i("System out", "insert velue Receive in db : " + add);
		return add;
	}

	/**
	 * Returns every column of every sending row, including the autoincrement id, as an open
	 * cursor.
	 */
	public Cursor getSendingData() {
		String query = "SELECT * FROM " + TABLE_SENDING_DATA;
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(query, null);
	}
	public Cursor getPrebookingdata() {
		String query = "SELECT * FROM " + TABLE_PREBOOKING_DATA;
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(query, null);
	}

	public Cursor getReceivedData() {
		String query = "SELECT * FROM " + TABLE_RECEIVING_DATA;
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(query, null);
	}

	/**
	 * Clears the whole sending log; the two delete methods below do the same for prebookings and
	 * the receiving log.
	 */
	public void deleteSendingData() {
		SQLiteDatabase db = this.getReadableDatabase();
		long deleteItem = db.delete(TABLE_SENDING_DATA, null, null);

		Log.i("System out", "deleteItem : " + deleteItem);
		db.close();
	}
	
	public void deletePrebookingdata() {
		SQLiteDatabase db = this.getReadableDatabase();
		long deleteItem = db.delete(TABLE_PREBOOKING_DATA, null, null);

		Log.i("System out", "deleteItem : " + deleteItem);
		db.close();
	}

	public void deleteReceivedData() {
		SQLiteDatabase db = this.getReadableDatabase();
		long deleteItem = db.delete(TABLE_RECEIVING_DATA, null, null);

		Log.i("System out", "deleteItem : " + deleteItem);
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

/*
 * Debug screen that lists every stored sending and receiving location row from ConnectionDAO, one
 * column per text view: id, date, latitude and longitude, each value on its own line. Both cursors
 * are read to the end and closed within onCreate.
 */
package com.cyvavo.yotaxi.gcm;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvavo.yotaxi.R;

public class  DatabaseTestingActivity extends Activity{
	ConnectionDAO connectionDAO;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database);
		connectionDAO = new ConnectionDAO(this);
		
		TextView txtid = (TextView) findViewById(R.id.txtid);
		TextView txtlat = (TextView) findViewById(R.id.txtlat);
		TextView txtlong = (TextView) findViewById(R.id.txtlong);
		TextView txttime = (TextView) findViewById(R.id.txttime);
		
		TextView txtrid = (TextView) findViewById(R.id.txtrid);
		TextView txtrlat = (TextView) findViewById(R.id.txtrlat);
		TextView txtrlong = (TextView) findViewById(R.id.txtrlong);
		TextView txtrtime = (TextView) findViewById(R.id.txtrtime);
		String idSending = "";
		String latitudeSending = "";
		String lonStringSending = "";
		String timesending = "";
		// Declared here with the sending strings, but only the receiving loop below fills it.
		String timeReceiving = "";
		
		Cursor cursor = connectionDAO.getSendingData();
		if (cursor != null) {
			// Each pass appends one row to the strings and rewrites the views, so after the last
			// row each view shows all rows. With no rows the views keep their layout text. E.g.
			// ids 1 and 2 give " 1\n 2\n", shown with one more leading space.
			while (cursor.moveToNext()) {
				idSending +=" "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.ID))+"\n";
				timesending +=" "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.DATE))+"\n";
				latitudeSending += " "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.LATITUDE))+"\n";
				lonStringSending += " "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.LONGITUDE))+"\n";
				txtid.setText(" "+idSending);
				txtlat.setText(" "+latitudeSending);
				txtlong.setText("  "+lonStringSending);
				txttime.setText("  "+timesending);
			}
			cursor.close();
		}
		
		String idReceiving = "";
		String latitudeReceiving = "";
		String lonStringReceiving = "";
		
		
		// Same accumulation for the receiving log, into the second set of views.
		Cursor cursor1 = connectionDAO.getReceivedData();
		if (cursor1 != null) {
			while (cursor1.moveToNext()) {
				idReceiving +=" "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.ID))+"\n";
				timeReceiving +=" "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.DATE))+"\n";
				latitudeReceiving += " "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.LATITUDE))+"\n";
				lonStringReceiving += " "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.LONGITUDE))+"\n";
				txtrid.setText(" "+idReceiving);
				txtrlat.setText(" "+latitudeReceiving);
				txtrlong.setText("  "+lonStringReceiving);
				txtrtime.setText("  "+timeReceiving);
			}
			cursor1.close();
		}
		
	}
}

package com.cyvavo.yotaxi.gcm;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvavo.yotaxi.R;

/**
 * Debug screen that lists every row of the sending and receiving location tables, one column per
 * text view.
 */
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
		String dateSending = "";
		String latitudeSending = "";
		String lonStringSending = "";
		String timesending = "";
		String rtimesending = "";
		
		Cursor cursor = connectionDAO.getSendingData();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Despite its name, dateSending collects the id column, and the dates go into
				// timesending.
				dateSending +=" "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.ID))+"\n";
				timesending +=" "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.DATE))+"\n";
				latitudeSending += " "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.LATITUDE))+"\n";
				lonStringSending += " "+ cursor.getString(cursor.getColumnIndex(ConnectionDAO.LONGITUDE))+"\n";
				// The views are reset to the running text on each row. With an empty table they
				// keep their layout text.
				txtid.setText(" "+dateSending);
				txtlat.setText(" "+latitudeSending);
				txtlong.setText("  "+lonStringSending);
				txttime.setText("  "+timesending);
			}
			cursor.close();
		}
		
		String dateReceiving = "";
		String latitudeReceiving = "";
		String lonStringReceiving = "";
		
		
		Cursor cursor1 = connectionDAO.getReceivedData();
		if (cursor1 != null) {
			while (cursor1.moveToNext()) {
				// As with sending, dateReceiving holds ids and rtimesending holds the received
				// dates.
				dateReceiving +=" "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.ID))+"\n";
				rtimesending +=" "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.DATE))+"\n";
				latitudeReceiving += " "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.LATITUDE))+"\n";
				lonStringReceiving += " "+ cursor1.getString(cursor1.getColumnIndex(ConnectionDAO.LONGITUDE))+"\n";
				txtrid.setText(" "+dateReceiving);
				txtrlat.setText(" "+latitudeReceiving);
				txtrlong.setText("  "+lonStringReceiving);
				txtrtime.setText("  "+rtimesending);
			}
			cursor1.close();
		}
		
	}
}

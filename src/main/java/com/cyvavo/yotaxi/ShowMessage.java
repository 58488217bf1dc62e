/*
 * Shows a fixed "not available" notice: two text views get English text and two get text in
 * another script written as escape sequences. It then applies the stored language, defaulting to
 * "en", and sets the OK label; tapping the OK area goes through onBackPressed, which finishes the
 * screen.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowMessage extends Activity {
TextView textView2_eng,textView2_ara,textView1_eng,textView1_ara,pre_bttn_txt;
Lang_Font_Pref constant;
String ltag;
LinearLayout pre_bttn_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.showmessage);
		constant= new Lang_Font_Pref(this);
		pre_bttn_txt =(TextView)findViewById(R.id.pre_bttn_txt);
		textView1_ara=(TextView)findViewById(R.id.textView1_ara);
		textView1_eng=(TextView)findViewById(R.id.textView1_eng);
		textView2_ara=(TextView)findViewById(R.id.textView2_ara);
		textView2_eng=(TextView)findViewById(R.id.textView2_eng);
		textView1_eng.setText("Sorry...");
		textView2_eng.setText("Q8 Cabs is not available in your country. Please try again later");
		textView1_ara.setText("\u0639\ufffd?\u0648\u0627\u064b ...");
		textView2_ara.setText("\u0643\u0648\u064a\u062a \u0643\u0627\u0628 \u063a\u064a\u0631 \u0645\u062a\u0648\ufffd?\u0631 \ufffd?\u064a \u0628\u0644\u062f\u0643 \u062d\u0627\u0644\u064a\u0627 ... \u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0644\u0627\u062d\u0642\u0627");
		
		// An empty stored language means "en"; both branches then apply the language and set the
		// button text the same way.
		if (constant.getMylang(ShowMessage.this).equalsIgnoreCase("")) {
			ltag = "en";
		} else {
			ltag = constant.getMylang(ShowMessage.this);
		}
		
		if (ltag.equalsIgnoreCase("en")) {
			constant.setLanguage(ltag, ShowMessage.this);
			ChangeLanguage();

		} else {
			constant.setLanguage(ltag, ShowMessage.this);
			ChangeLanguage();

		}
		
		// Looked up after the language step; its click simply runs the back action.
		pre_bttn_msg = (LinearLayout)findViewById(R.id.pre_bttn_msg);
		pre_bttn_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}

	public void ChangeLanguage(){
		pre_bttn_txt.setText(getResources().getString(R.string.ok));
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes the activity, so the extra finish() has no
		// further effect.
		super.onBackPressed();
		finish();
	}
}

/*
 * Shows a two-language notice to a driver and closes when its OK area is tapped. The launching
 * intent's "val" extra picks the text: "1" shows an information-sent message, any other value an
 * inactive-account message, each in an English and a Spanish view. The saved language, defaulting
 * to "en", is applied before the button label is loaded.
 */
package com.cyvavo.yotaxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InactiveDriver extends Activity{
	TextView pre_bttn_txt,textView1_eng,textView2_eng,textView1_spa,textView2_spa;
	LinearLayout pre_bttn_msg;
	String ltag;
	Lang_Font_Pref constant;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_driver);
		Bundle bundle=getIntent().getExtras();
		// The launching intent must carry extras with a "val" string; without them this line or
		// the comparison below throws.
		String val=bundle.getString("val");
		constant=new Lang_Font_Pref(this);
		pre_bttn_txt=(TextView) findViewById(R.id.pre_bttn_txt);
		textView1_eng=(TextView) findViewById(R.id.textView1_eng);
		textView2_eng=(TextView) findViewById(R.id.textView2_eng);
		textView1_spa=(TextView) findViewById(R.id.textView1_spa);
		textView2_spa=(TextView) findViewById(R.id.textView2_spa);
		if(val.equalsIgnoreCase("1"))
		{	textView1_eng.setText("Sorry...");
			textView1_eng.setVisibility(View.GONE);
			textView2_eng.setText("Your information has been sent to the admin, Thank you, We will contact you soon");
			textView1_spa.setVisibility(View.GONE);
			textView2_spa.setText("Su información ha sido enviada a la administración, Gracias, nos pondremos en contacto con usted pronto");
		}
		else
		{	textView1_eng.setText("Sorry...");
			textView1_eng.setVisibility(View.GONE);
			textView2_eng.setText("Your account is not active right now.  Please contact Admin.");
			textView1_spa.setVisibility(View.GONE);
			textView2_spa.setText("Su cuenta no está activa en este momento. Póngase en contacto con administrador.");
		}
		// An empty saved language falls back to English, so setLanguage always receives a
		// non-empty tag.
		if(constant.getMylang(this).equalsIgnoreCase(""))
		{
			ltag="en";
		}
		else
		{
			ltag=constant.getMylang(this);			
		}

		// The locale is set before ChangeLanguage so the OK label is read from the resources for
		// that language.
		if (ltag.equalsIgnoreCase("en")) {
			constant.setLanguage(ltag, InactiveDriver.this);
			ChangeLanguage();
		}
		else
		{
			constant.setLanguage(ltag, InactiveDriver.this);
			ChangeLanguage();
		}

		pre_bttn_msg=(LinearLayout) findViewById(R.id.pre_bttn_msg);
		pre_bttn_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
	}
	public void ChangeLanguage()
	{
		pre_bttn_txt.setText(getResources().getString(R.string.ok));
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

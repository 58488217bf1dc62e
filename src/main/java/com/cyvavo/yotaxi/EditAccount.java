/*
 * Lets the signed-in user edit the driver profile fields, the driver photo and a strip of car
 * images, and sends the changes to the server as multipart HTTP posts. The form is filled from
 * intent extras, and the car strip from the shared lists MyAccount.Carimagelistr and
 * MyAccount.car_Id, which are kept index-aligned. Picking an image goes through uploadPicDialog
 * and then onActivityResult, where the Editflag and add_pic_flag fields, set by whichever view was
 * tapped, decide whether the image becomes the pending driver photo or is uploaded at once as a
 * new or replacement car image. A car upload chains into EditMyAccountAsync, which reloads both
 * lists and rebuilds the strip. Save checks every field and runs saveprofileasync, which returns
 * to MyAccount on success, and each task creates the shared pDialog before its work and dismisses
 * it after.
 */
package com.cyvavo.yotaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavo.animation.SlidingMenu;
import com.cyvavo.lazyloading.ImageLoader;
import com.cyvavo.yotaxi.mychat.ActiveMessageHandler;
import com.cyvavo.yotaxi.ui.HorizontalListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditAccount extends SlidingMenu{

	private EditText eaFirstName, eaLastName, eaTaxiNumber,
	eaLicenceNumbers, eaPhoneNumber, eaCarnameType;
	private LinearLayout easave, eacancle,upload_picture;
	private ImageView Eaimgback,driver_imageview;
	private ImageView edit_icon,eaimgsetting;
	private LinearLayout contentlay;
	ImageButton edit_info_imgbttn;
	/**
	 * Taxi_Id is sent as d_id when a new car image is added, while U_id, read from SaveIdPass,
	 * identifies the driver in the profile save and in the GetMyAccount reload.
	 */
	private String U_id,Taxi_Id, First_Name, Last_Name,
	TexiNO, License_number, Mobile, Model_no,D_image,taxi_image_id;
	TextView addpic,upload,editinfotxt;
	/**
	 * Editflag true means the next picked image is a car image, uploaded at once through
	 * uploadimageinserver; false means it becomes the driver photo, held in myBitmap until Save.
	 */
	boolean Editflag=false;
	private HorizontalListView Edit_CarimageListView;
	/**
	 * Driver photo waiting to be sent; when it is null, uploadDataWithImage downloads the existing
	 * photo from D_image and resends that instead.
	 */
	Bitmap myBitmap;
	/**
	 * bm holds the car image that uploadimageinserver will send.
	 */
	private Bitmap bm,bm1;
	private ImageLoader imageloder;
	SaveIdPass midpass =new SaveIdPass();
	private Drawable get_Driver_Image;
	/**
	 * When true, the car upload adds a new image under Taxi_Id; when false, it replaces the image
	 * whose id sits at mainposition in MyAccount.car_Id.
	 */
	boolean add_pic_flag =false;
	/**
	 * Index of the tapped car thumbnail; it is valid for MyAccount.car_Id only because that list
	 * is filled in the same order as MyAccount.Carimagelistr.
	 */
	private int mainposition=0;
	private TextView edittxtheading;
	private TextView save_bttn_txt;
	private TextView can_bttn_txt;
	private Lang_Font_Pref typeface=new Lang_Font_Pref(this);
	/**
	 * Shared by all three upload and reload tasks; each one replaces it in onPreExecute, so a task
	 * must dismiss its own dialog before the next one starts.
	 */
	public ProgressDialog pDialog;
	/**
	 * Holds the camera or gallery intent built in uploadPicDialog.
	 */
	Intent i;
	private String myKeyback;
	/**
	 * Either "myLogin" or "myBack"; it is passed back to MyAccount as the myShowValBack extra and
	 * is also given to the slider menu.
	 */
	private String myKey;
	/**
	 * Static handle to the live instance, assigned in onCreate.
	 */
	public static Activity editactivity = null;
	LinearLayout place_holder_taxi;
	Button place_holder_bttn;

	Context context = this;
	String [] lang ={"English","Spanish"};
	String isSelected ="";
	PopupWindow detailView;
	String stag ="on";
	protected boolean isSatingon =true;
	boolean myClick;
	String ltag ="en";

	/**
	 * Binds the views, fills the form from the launching intent's extras, wires every click
	 * handler and applies the stored font and language; the intent must carry myShowValBack and
	 * D_image, because both are dereferenced here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		editactivity = EditAccount.this;
		U_id = midpass.getMyID(EditAccount.this);
		contentlay=(LinearLayout)findViewById(R.id.ll);
		easave=(LinearLayout)findViewById(R.id.easave);
		eacancle=(LinearLayout)findViewById(R.id.eacancle);
		upload_picture=(LinearLayout)findViewById(R.id.upload_picture);

		Eaimgback=(ImageView)findViewById(R.id.Eaimgback);

		eaFirstName=(EditText)findViewById(R.id.eaFirstName);
		eaLastName=(EditText)findViewById(R.id.eaLastName);
		eaTaxiNumber=(EditText)findViewById(R.id.eaTaxiNumber);
		eaLicenceNumbers=(EditText)findViewById(R.id.eaLicenceNumbers);
		eaPhoneNumber=(EditText)findViewById(R.id.eaPhoneNumber);
		eaCarnameType=(EditText)findViewById(R.id.eaCarnameType);
		driver_imageview=(ImageView)findViewById(R.id.ICON_imgpICON);
		edit_icon=(ImageView)findViewById(R.id.pinside_image);
		Edit_CarimageListView=(HorizontalListView)findViewById(R.id.Edit_CarimageListView);
		eaimgsetting=(ImageView)findViewById(R.id.eaimgsetting);
		edit_info_imgbttn =(ImageButton)findViewById(R.id.edit_info_imgbttn);
		addpic=(TextView)findViewById(R.id.addpic);
		upload=(TextView)findViewById(R.id.upload);
		editinfotxt=(TextView)findViewById(R.id.editinfotxt);
		place_holder_bttn =(Button)findViewById(R.id.place_holder_bttn);
		place_holder_bttn.setClickable(false);
		place_holder_taxi = (LinearLayout)findViewById(R.id.place_holder_taxi);

		// The adapter reads MyAccount.Carimagelistr directly, so that list must already be filled
		// before this screen opens.
		Edit_CarimageListView.setAdapter(new editCarimagelist());
		// With no car images the strip is hidden and a placeholder is shown instead;
		// EditMyAccountAsync repeats the same switch after each reload.
		if(MyAccount.Carimagelistr.size()==0)
		{
			Edit_CarimageListView.setVisibility(View.GONE);
			place_holder_taxi.setVisibility(View.VISIBLE);

		}
		else
		{
			place_holder_taxi.setVisibility(View.GONE);

			Edit_CarimageListView.setVisibility(View.VISIBLE);			
		}


		// Tapping a thumbnail selects that image for replacement: Editflag routes the result to
		// the car upload and add_pic_flag false makes it replace the image at mainposition instead
		// of adding one.
		Edit_CarimageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mainposition=position;
				Editflag =true;
				add_pic_flag =false;
				uploadPicDialog();

			}
		});
		imageloder=new ImageLoader(EditAccount.this);
		Intent ii =getIntent();
		Taxi_Id =ii.getStringExtra("Taxi_Id");
		First_Name=ii.getStringExtra("First_Name");
		Last_Name=ii.getStringExtra("Last_Name");
		TexiNO=ii.getStringExtra("TexiNO");
		License_number=ii.getStringExtra("License_number");
		Mobile=ii.getStringExtra("Mobile");
		Model_no=ii.getStringExtra("Model_no");
		D_image=ii.getStringExtra("D_image");
		myKeyback =ii.getStringExtra("myShowValBack");
		Log.v("val", "backval"+myKeyback);
		// Any value other than "myLogin" maps to "myBack", so MyAccount always gets back one of
		// the two known keys.
		if(myKeyback.equalsIgnoreCase("myLogin"))
		{
			myKey="myLogin";
		}
		else
		{
			myKey="myBack";
		}
		eaFirstName.setText(First_Name);
		eaLastName.setText(Last_Name);
		eaTaxiNumber.setText(TexiNO);
		eaLicenceNumbers.setText(License_number);
		eaPhoneNumber.setText(Mobile);
		eaCarnameType.setText(Model_no);
		
		
		  // The server may send an empty string or the literal text "null" for a missing photo,
		  // and neither one is handed to the image loader.
		  if(!D_image.equalsIgnoreCase("") && !D_image.equals("null")){ 
			  imageloder.DisplayImage(D_image, driver_imageview, false);
		  }
		  
		  
		edit_icon.setBackgroundResource(R.drawable.icon_edit);
		// Cancel returns to MyAccount with FLAG_ACTIVITY_CLEAR_TOP, so the activities stacked
		// above the existing MyAccount are removed, and nothing is saved.
		eacancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(EditAccount.this,MyAccount.class);
				i.putExtra("myShowValBack", myKey);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		Eaimgback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		// Tapping the driver photo clears Editflag, so the picked image only replaces the preview
		// and is sent later by Save.
		driver_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editflag =false;
				uploadPicDialog();
			}
		});
		// Both the upload area and the add-picture text start the add-new-car-image flow: Editflag
		// sends it to the immediate upload and add_pic_flag makes it an addition rather than a
		// replacement.
		upload_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_pic_flag =true;
				Editflag =true;
				uploadPicDialog();
			}
		});

		addpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_pic_flag =true;
				Editflag =true;
				uploadPicDialog();
			}
		});

		// Opens EditTaxiFacility only when the network is reachable; otherwise it shows the
		// network alert.
		edit_info_imgbttn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(typeface.isNetworkAvailable(EditAccount.this))
				{
					Intent i=new Intent(EditAccount.this,EditTaxiFacility.class);
					startActivity(i);
				}
				else
				{
					String msg =getResources().getString(R.string.network);
					showAlert(msg);
				}
			}
		});
		// Fields are checked in form order and only the first empty one (after trimming) is
		// reported, so a name made only of spaces counts as missing.
		easave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (eaFirstName.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.fname_req);
					showAlert(msg);
				} 
				else if (eaLastName.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.lname_req);
					showAlert(msg);
				} 

				else if (eaTaxiNumber.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.tne_req);
					showAlert(msg);
				} 
				else if (eaLicenceNumbers.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.lno_req);
					showAlert(msg);
				} 
				else if (eaPhoneNumber.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.mob_req);
					showAlert(msg);
				} 		
				else if (eaCarnameType.getText().toString().trim().equalsIgnoreCase("")) {
					String msg =getResources().getString(R.string.cne_req);
					showAlert(msg);
				}
				else if(typeface.isNetworkAvailable(EditAccount.this))
				{

					// The soft keyboard is hidden before the progress dialog appears.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(easave.getWindowToken(), 0);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					// The work runs in saveprofileasync so that the network post in
					// uploadDataWithImage happens off the main thread.
					new saveprofileasync().execute();
				}
				else
				{
					String msg =getResources().getString(R.string.network);
					showAlert(msg);
				}
			}

		});
		typeface=new Lang_Font_Pref(this);
		edittxtheading=(TextView)findViewById(R.id.edittxtheading);
		save_bttn_txt=(TextView)findViewById(R.id.save_bttn_txt);
		can_bttn_txt=(TextView)findViewById(R.id.can_bttn_txt);

		

		edittxtheading.setTypeface(typeface.getFonts(this));
		save_bttn_txt.setTypeface(typeface.getFonts(this));
		can_bttn_txt.setTypeface(typeface.getFonts(this));

		eaFirstName.setTypeface(typeface.getFonts(this));
		eaLastName.setTypeface(typeface.getFonts(this));
		eaTaxiNumber.setTypeface(typeface.getFonts(this));
		eaLicenceNumbers.setTypeface(typeface.getFonts(this));
		eaPhoneNumber.setTypeface(typeface.getFonts(this));
		eaCarnameType.setTypeface(typeface.getFonts(this));
		addpic.setTypeface(typeface.getFonts(this));
		upload.setTypeface(typeface.getFonts(this));
		editinfotxt.setTypeface(typeface.getFonts(this));
		// The slider menu from SlidingMenu is set up with the same key that is later passed back
		// to MyAccount.
		InitSlider(myKey, eaimgsetting, 1);
		eaimgsetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SliderClickevent(myKey);
			}
		});
		// An empty stored language falls back to "en"; both branches below then apply ltag and
		// relabel the screen through changeEditaccount.
		if(typeface.getMylang(context).equalsIgnoreCase(""))
		{
			ltag ="en";
		}
		else
		{
			ltag = typeface.getMylang(context);
		}
		if (ltag.equalsIgnoreCase("en")) {
			typeface.setLanguage(ltag, context);
			changeEditaccount();
		} else {
			typeface.setLanguage(ltag, context);
			changeEditaccount();
		}
	}
	/**
	 * Request code 1 is the gallery chooser and 2 is the camera, both started from
	 * uploadPicDialog; any result other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {
					String selectedImagePath = null;
					Uri selectedImageUri = data.getData();
					Bitmap bitmap = null;
					// Below API 19 the gallery URI is resolved to a file path through MediaStore;
					// from 19 on, the bitmap is decoded from a content file descriptor instead.
					if (Build.VERSION.SDK_INT < 19) {
						selectedImagePath = getPath(selectedImageUri);
						BitmapFactory.Options optionstaxi = new BitmapFactory.Options();
						// An inSampleSize above 1 makes the decoder subsample, which keeps memory
						// low for large gallery photos.
						optionstaxi.inSampleSize = 3;
						optionstaxi.outWidth = 100;
						optionstaxi.outHeight = 100;
						bitmap = BitmapFactory.decodeFile(selectedImagePath,optionstaxi);
					} else {
						ParcelFileDescriptor parcelFileDescriptor;
						try {
							parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
							FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
							parcelFileDescriptor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Either branch scales the image to 100 by 100; a car image is then uploaded
					// at once, while a driver photo only replaces the on-screen preview.
					if(Editflag) {
						bm = getResized(bitmap, 100, 100);
						if (typeface.isNetworkAvailable(EditAccount.this)) {
							new uploadimageinserver().execute();	
						} else {
							String msg =getResources().getString(R.string.network);
							showAlert(msg);
						}
					}else {
						myBitmap = getResized(bitmap, 100, 100);
						driver_imageview.setImageBitmap(myBitmap);
					}
					Log.d("Image Path", "imagepathh" + selectedImagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2 ) {
				if(data != null) {
					if(Editflag) {
						bm= (Bitmap) data.getExtras().get("data");
						if(typeface.isNetworkAvailable(EditAccount.this))
						{
							new uploadimageinserver().execute();							
						}
						else {
							String msg =getResources().getString(R.string.network);
							showAlert(msg);
						}
					}else {
						myBitmap = (Bitmap) data.getExtras().get("data");
						driver_imageview.setImageBitmap(myBitmap);
					}	
				}
			}
		}
	}

	/**
	 * Scales the image to newWidth by newHeight without keeping its aspect ratio.
	 */
	public static Bitmap getResized(Bitmap image, int newHeight, int newWidth) {
		int width = image.getWidth();
		int height = image.getHeight();

		// For a 400 by 300 source and a 100 by 100 target, scaleWidth is 0.25 and scaleHeight is
		// about 0.333, and the result is 100 by 100 pixels.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(image, 0, 0, width, height,
				matrix, false);
	}
	/**
	 * Asks MediaStore for the DATA column of the URI and returns the file path stored in the first
	 * row.
	 */
	public String getPath(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, filePathColumn,null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}
	/**
	 * Feeds the car strip straight from the static MyAccount.Carimagelistr, so a new adapter has
	 * to be set after that list is replaced, as EditMyAccountAsync does.
	 */
	class editCarimagelist extends BaseAdapter {

		@Override
		public int getCount() {
			return MyAccount.Carimagelistr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView, and gives each row its
		 * own ImageLoader.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {



			ImageLoader taxiimg =new ImageLoader(EditAccount.this);
			View row = getLayoutInflater().inflate(R.layout.spinnerimage,
					parent, false);
			ImageView menuitemImage = (ImageView)row.findViewById(R.id.spinnerImage);
			menuitemImage.setScaleType(ScaleType.FIT_XY);
			// Sizes come from screen percentages: on a 1920-pixel-high screen the image is at
			// least 576 and at most 960 pixels high.
			menuitemImage.setMinimumHeight(StatusStore.SCREEN_HEIGHT * 30 / 100);
			menuitemImage.setMinimumWidth(StatusStore.SCREEN_WIDTH * 25/ 100);
			menuitemImage.setMaxHeight(StatusStore.SCREEN_HEIGHT * 50 / 100);
			menuitemImage.setMaxWidth(StatusStore.SCREEN_WIDTH * 50/ 100);



			// Entries whose image is empty or the text "null" keep the empty inflated image view.
			if(!MyAccount.Carimagelistr.get(position).getCar_image().equalsIgnoreCase("") && !MyAccount.Carimagelistr.get(position).getCar_image().equals("null")) {
				taxiimg.DisplayImage(MyAccount.Carimagelistr.get(position).getCar_image(), menuitemImage, false);
			} 
			return row;
		}

	}

	public static Bitmap getResizedBitmap(Bitmap image, int newHeight, int newWidth) {
		int width = image.getWidth();
		int height = image.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		return Bitmap.createScaledBitmap(image, width, height, false);
	}

	/**
	 * Builds the EditMyAccount multipart post from the trimmed form fields plus a photo part and
	 * returns the raw response body, or "" when anything throws.
	 */
	public String uploadDataWithImage() {
		byte[] data = new byte[0];
		String result = "";
		try {
			// A newly picked photo is sent as a full-quality PNG; without one, the current photo
			// is downloaded from D_image and resent, so the photo part is an empty byte array only
			// when there is no photo URL or the download cannot be decoded.
			if (myBitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				myBitmap.compress(CompressFormat.PNG, 100, bos);
				data = bos.toByteArray();
			} else {
				System.out.println("chhhhhhhhhhhereerer = = =  "+myBitmap);  

				if(!D_image.equalsIgnoreCase("")){
					HttpURLConnection connection= (HttpURLConnection) new URL(D_image).openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// This local variable hides the field, so the downloaded image is never kept
					// as the pending photo.
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					if(myBitmap != null){
						ByteArrayOutputStream blob = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* Ignored for PNGs*/, blob);
						data = blob.toByteArray();
					}
				}
			}

			HttpClient httpClient = new DefaultHttpClient();

			HttpPost postRequest = new HttpPost(Constants.my_url+"EditMyAccount");
			// The photo part carries the file name "png", whatever image it holds.
			ByteArrayBody bab = new ByteArrayBody(data,"png");


			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			String newFirstName=eaFirstName.getText().toString().trim();
			String newLastName=eaLastName.getText().toString().trim();
			String newTaxiNumber=eaTaxiNumber.getText().toString().trim();
			String newLicenceNumbers=eaLicenceNumbers.getText().toString().trim();
			String newPhoneNumber=eaPhoneNumber.getText().toString().trim();
			String newCarnameType=eaCarnameType.getText().toString().trim();
			get_Driver_Image = driver_imageview.getBackground();
			Charset chars = Charset.forName("UTF-8");
			// All text parts are encoded as UTF-8 so that non-ASCII names are sent intact.
			reqEntity.addPart("taxi_id", new StringBody(U_id, chars));
			reqEntity.addPart("first_name", new StringBody(newFirstName, chars));
			reqEntity.addPart("last_name",  new StringBody(newLastName,chars));
			reqEntity.addPart("mobile", new StringBody(newPhoneNumber, chars));
			reqEntity.addPart("taxi_num",  new StringBody(newTaxiNumber,chars));
			reqEntity.addPart("license_number",  new StringBody(newLicenceNumbers,chars));
			reqEntity.addPart("model_number",  new StringBody(newCarnameType,chars));
			reqEntity.addPart("photo", bab);
			postRequest.setEntity(reqEntity);
			
			// The body is read line by line and joined without line breaks, which still leaves the
			// JSON parseable by the caller.
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String sResponse;
			while ((sResponse = reader.readLine()) != null) {
				sb = sb.append(sResponse);
			}
			result = sb.toString();
			Log.d("img response", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void showAlert(String msg)
	{
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(EditAccount.this);

		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id)
			{
				try {
					dialog.cancel();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Same as showAlert, but pressing OK leaves this screen and returns to MyAccount with the
	 * current key, so it is used only after a successful save.
	 */
	public void showAlertdata(String msg)
	{
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(EditAccount.this);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(msg).setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id)
			{
				try {
					Intent i = new Intent(EditAccount.this,MyAccount.class);
					i.putExtra("myShowValBack", myKey);

					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					dialog.cancel();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * After the default back handling, MyAccount is started with the key; unlike Cancel, no
	 * clear-top flag is set.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i=new Intent(this,MyAccount.class);
		i.putExtra("myShowValBack", myKey);
		startActivity(i);
		finish();
	} 
	/**
	 * Offers camera or gallery; callers set Editflag and add_pic_flag before calling, and
	 * onActivityResult reads them when the picked image returns.
	 */
	@SuppressLint("NewApi")
	private void uploadPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getResources().getString(R.string.select_image_txt));
		// The camera uses request code 2 and returns a small bitmap in its result extras.
		builder.setPositiveButton(getResources().getString(R.string.camera_txt), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				// Do Camera
				EditAccount.this.i=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(EditAccount.this.i,2);

			}
		});

		// The gallery uses request code 1 through a chooser limited to image types.
		builder.setNegativeButton(getResources().getString(R.string.gallery_txt),new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Do Gallery
				EditAccount.this.i = new Intent();
				EditAccount.this.i.setType("image/*");
				EditAccount.this.i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(EditAccount.this.i, "Select Picture"), 1);				
			}
		});
		builder.show();

	}

	/**
	 * Runs uploadDataWithImage off the main thread and shows a success or failure alert depending
	 * on whether the server answered with status "1".
	 */
	class saveprofileasync extends AsyncTask<String, Void, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			response = uploadDataWithImage();
			Log.v("resultofresponse", response + "resultofresponse");
			try {
				// The outcome is kept in the response field rather than in the return value: it
				// stays non-null only when the JSON parses and response.status equals "1", and
				// malformed or empty replies also become null.
				if (!new JSONObject(response).getJSONObject("response").optString("status").equalsIgnoreCase("1")) response = null;
			} catch (Exception e) {
				response = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String msg ;
			// A null response shows a plain error alert and the user stays on the form; success
			// uses showAlertdata, which leaves the screen.
			if(response==null)
			{
				msg =getResources().getString(R.string.nolatlong);
				showAlert(msg);
			}
			else {
				msg =getResources().getString(R.string.msg_edit_profile_success);
				showAlertdata(msg);
			}
			pDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditAccount.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	/**
	 * Sends bm to EditTaxiImage, either as a new image for Taxi_Id or as a replacement for the id
	 * at mainposition, then chains into a list reload.
	 */
	class uploadimageinserver extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			byte[] data = null;
			String result = "";
			try {
				// When bm is null the data stays null and is passed to the image part as is.
				if (bm != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bm.compress(CompressFormat.PNG, 100, bos);
					data = bos.toByteArray();
				}
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(Constants.my_url + "EditTaxiImage");
				ByteArrayBody bab = new ByteArrayBody(data,"png");
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				get_Driver_Image = driver_imageview.getBackground();
				if(add_pic_flag)
				{
					reqEntity.addPart("d_id", new StringBody(Taxi_Id));
				}
				else {
					// mainposition indexes MyAccount.car_Id, so it depends on car_Id matching the
					// order of the thumbnails shown.
					taxi_image_id =MyAccount.car_Id.get(mainposition);
					reqEntity.addPart("taxi_image_id", new StringBody(taxi_image_id));
				}
				reqEntity.addPart("image", bab);

				System.out.println("ID of car======"+ taxi_image_id +"main id "+U_id);

				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String sResponse;
				while ((sResponse = reader.readLine()) != null) {
					sb = sb.append(sResponse);
				}
				result = sb.toString();
				Log.d("img response", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * The reload starts whatever the upload result was, and the dialog is dismissed first
		 * because EditMyAccountAsync puts its own in pDialog.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			new EditMyAccountAsync().execute();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditAccount.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
	}

	/**
	 * Fetches GetMyAccount for U_id and rebuilds MyAccount.Carimagelistr and MyAccount.car_Id
	 * together, so each image sits at the same index as its id.
	 */
	class EditMyAccountAsync extends AsyncTask<String, Void, String> {
		private Lang_Font_Pref typeface;
		String status="";
		private GetterSetterForList ListdataSeter ;

		@Override
		protected String doInBackground(String... params) {
			// Both lists are emptied before the request, so a failed fetch leaves them empty.
			MyAccount.Carimagelistr.clear();
			MyAccount.car_Id.clear();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Constants.my_url+"GetMyAccount?taxi_id="+U_id);

			try {
				HttpResponse response = httpclient.execute(httppost);
				String originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("----History list Item response------", "check responce"+originalResponse);
				System.out.println("heeeeeeeeeee"+originalResponse);
				JSONObject jsonObj = new JSONObject(originalResponse);
				JSONObject output = jsonObj.getJSONObject("response");
				status =output.optString("status");
				// Only status "1" fills the lists; onPostExecute looks at the same status field to
				// decide whether to rebuild the strip.
				if(status.equalsIgnoreCase("1")){
					JSONArray jArray= output.getJSONArray("data");
					if(!jArray.equals("") || jArray !=null)
					{
						for(int i=0; i<jArray.length(); i++){
							JSONObject output1 =jArray.getJSONObject(i);
							JSONArray taxi_images=output1.getJSONArray("taxi_images");
							Log.v("carimage?", "carimage="+taxi_images);
							// A new list object is assigned here, which is why onPostExecute has
							// to set a fresh adapter.
							MyAccount.Carimagelistr = new ArrayList<GetterSetterForList>();
							for(int k=0; k<taxi_images.length(); k++){
								JSONObject feedbakoutput = taxi_images.getJSONObject(k);
								ListdataSeter = new GetterSetterForList();
								String Car_image = feedbakoutput.optString("image");
								String taxi_image_id = feedbakoutput.optString("taxi_image_id");
								Log.v("Car_image?", "Car_image="+Car_image); 
								ListdataSeter.setCar_image(Car_image);
								ListdataSeter.setTaxi_image_id(taxi_image_id);
								MyAccount.Carimagelistr.add(ListdataSeter);
								MyAccount.car_Id.add(taxi_image_id);
							}
						}
					}
					else
					{
						String msg =getResources().getString(R.string.nodata);
						showAlert(msg);
					}
				}
				else if(status.equalsIgnoreCase("-3")){
					Toast.makeText(EditAccount.this.getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(EditAccount.this.getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}
		@Override
		protected void onPostExecute(String result) {
			// On success the adapter is replaced and the strip or the placeholder is shown
			// depending on how many images came back.
			if(status.equalsIgnoreCase("1")){
				Edit_CarimageListView.setAdapter(new editCarimagelist());
				if(MyAccount.Carimagelistr.size()==0)
				{
					Edit_CarimageListView.setVisibility(View.GONE);
					place_holder_taxi.setVisibility(View.VISIBLE);

				}
				else
				{
					place_holder_taxi.setVisibility(View.GONE);
					Edit_CarimageListView.setVisibility(View.VISIBLE);			
				}
			}

			else if(status.equalsIgnoreCase("-3")){
				Toast.makeText(EditAccount.this.getApplicationContext(), getResources().getString(R.string.nolatlong), Toast.LENGTH_LONG).show();
			}
			pDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditAccount.this);
			pDialog.setMessage(getResources().getString(R.string.loading_txt));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}
	}

	/**
	 * Sets every visible label and hint from string resources, so it must run after the language
	 * is applied for the text to show in that language.
	 */
	public void changeEditaccount()
	{
		edittxtheading.setText(getResources().getString(R.string.EditAccount));
		eaFirstName.setHint(getResources().getString(R.string.FirstName));
		eaLastName.setHint(getResources().getString(R.string.LastName));
		eaTaxiNumber.setHint(getResources().getString(R.string.TaxiNumber));
		eaLicenceNumbers.setHint(getResources().getString(R.string.LicenceNumbers));
		eaPhoneNumber.setHint(getResources().getString(R.string.PhoneNumber));
		eaCarnameType.setHint(getResources().getString(R.string.CarnameType));
		addpic.setText(getResources().getString(R.string.add_image));
		upload.setText(getResources().getString(R.string.upload));
		editinfotxt.setText(getResources().getString(R.string.edit_info));
		save_bttn_txt.setText(getResources().getString(R.string.Save));
		can_bttn_txt.setText(getResources().getString(R.string.Cancel));
		place_holder_bttn.setText(getResources().getString(R.string.no_images_avi));
	}

	class UpdateHireStatus extends AsyncTask<String, String, String> {
		String d_id;
		String originalResponse;
		String hireStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		String status;
		@Override
		protected String doInBackground(String... args) {
			d_id =midpass.getMyID(context);
			Log.v("Driver Id", d_id);
			if(myClick ==true)
			{
				hireStatus ="1";
			}
			else {
				hireStatus ="0";
			}
			Log.d("status : ", hireStatus+" id "+d_id);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Constants.my_url + "updateHireStatus?hire_status="+hireStatus+"&d_id="+d_id);
				HttpResponse response = httpclient.execute(httppost);
				originalResponse = EntityUtils.toString(response.getEntity());
				Log.v("Notification Response :- ", "" + originalResponse);

				//code for Parsing Json Data
				JSONObject jsonObj = new JSONObject(originalResponse);

				JSONObject output = jsonObj.getJSONObject("response");

				status = output.optString("status");

				Log.v("Server Data Get", status);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	
	/**
	 * The language is applied again on every resume, and the activity registers with
	 * ActiveMessageHandler so it receives messages while it is in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		typeface.setLanguage(ltag, context);
		Log.i("broadcastReceiver","broadcastReceiver");
		ActiveMessageHandler.instance().setActivity(this);


	}

	@Override
	protected void onStart() {
		Log.i("broadcastReceiver","broadcastReceiver");

		ActiveMessageHandler.instance().setActivity(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();


		// Unregistering on pause means ActiveMessageHandler holds no reference to this screen
		// while it is in the background.
		ActiveMessageHandler.instance().setActivity(null);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}


}

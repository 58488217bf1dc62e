/*
 * Robolectric tests that drive the account screens against the per-test backend from AppCase. They
 * cover My Account's profile, reviews, taxi photos and facility list, the language switch, Edit
 * Account's save and required-field checks, adding and replacing taxi photos, and saving
 * facilities. The helpers account and editor open the screens the way the app does and wait for
 * their loads, and tests call loggedIn first so the screens find a driver id. Failure paths swap
 * in a canned server from answering, which stopCanned shuts down after each test.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavo.yotaxi.ui.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/** The own account: its screen, profile edit, taxi photos and taxi facilities. */
public class AccountJobsTest extends AppCase {

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is missing from the hierarchy.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static AlertDialog latestAlert() {
		// The cast fails with ClassCastException when the most recent dialog is not an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** My Account as the slider opens it, loaded. */
	private MyAccount account() throws InterruptedException {
		// setup() runs the activity through create, start and resume before until waits for the
		// load to finish.
		MyAccount screen = Robolectric.buildActivity(MyAccount.class,
				new Intent(app, MyAccount.class).putExtra("myShowValBack", "myLogin")).setup().get();
		until(() -> !screen.pDialog.isShowing());
		return screen;
	}

	/** Edit Account as My Account's edit icon opens it. */
	private EditAccount editor() throws Exception {
		// Needs loggedIn("1") first, because the expected extras are driver 1's id and licence
		// number from the backend data.
		account().findViewById(R.id.maediticon).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(EditAccount.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("Taxi_Id"));
		assertEquals("LIC-4411", edit.getStringExtra("License_number"));
		return Host.open(edit);
	}

	@Test
	public void accountShowsProfileReviewsTaxiPhotosAndFacilities() throws Exception {
		loggedIn("1");
		MyAccount screen = account();
		// These values come from driver 1 in stubs/backend/data.json.
		assertEquals("Ahmad Saleh", text(screen, R.id.matxtname));
		assertEquals("KW-1234", text(screen, R.id.matexinumber));
		assertEquals("LIC-4411", text(screen, R.id.malicenceno));
		ListView reviews = (ListView) screen.findViewById(R.id.malistView1);
		assertEquals(2, reviews.getAdapter().getCount());
		View review = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("- Maria Lopez", text(review, R.id.pltxtdrivername));
		assertEquals("Very polite driver, clean car", text(review, R.id.pltxtcomment));

		HorizontalListView photos = (HorizontalListView) screen.findViewById(R.id.myaccountListView);
		assertEquals(View.VISIBLE, photos.getVisibility());
		// There is one child per taxi photo, since HorizontalListView builds all rows at once.
		assertEquals(2, photos.getChildCount());
		ImageView photo = (ImageView) photos.getChildAt(1).findViewById(R.id.spinnerImage);
		// the stub icon (48 px) shows until the 32 px photo has loaded
		until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 48);
		assertEquals(32, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		screen.findViewById(R.id.mainfoicon).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoAccountNew.class.getName(), next.getComponent().getClassName());
		InfoAccountNew info = Host.open(next);
		ListView list = (ListView) info.findViewById(R.id.listview);
		until(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Child seat", text(row, R.id.txt_taxi_facility));
		// Row 2 must show the tick and row 1 the cancel icon; the check compares the resource id
		// the background drawable was created from.
		assertEquals(R.drawable.icon_tick_green, shadowOf(row.findViewById(R.id.image_icon_status).getBackground()).getCreatedFromResId());
		row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.cancel_icon, shadowOf(row.findViewById(R.id.image_icon_status).getBackground()).getCreatedFromResId());
	}

	@Test
	public void languageToggleOnMyAccount() throws Exception {
		loggedIn("1");
		MyAccount screen = account();
		String english = screen.getString(R.string.myaccount);
		screen.findViewById(R.id.txt_arebic).performClick();
		// Tapping this view switches the stored language to "es" and the resources with it, so the
		// same string id now reads differently and the heading must be refreshed to match.
		assertEquals("es", new Lang_Font_Pref(app).getMylang(app));
		assertNotEquals(english, screen.getString(R.string.myaccount));
		assertEquals(screen.getString(R.string.myaccount), text(screen, R.id.matxtheading));
	}

	@Test
	public void editedProfileIsSavedAndShownOnMyAccount() throws Exception {
		loggedIn("1");
		EditAccount editor = editor();
		EditText first = (EditText) editor.findViewById(R.id.eaFirstName);
		assertEquals("Ahmad", first.getText().toString());
		// The trailing space must be trimmed before sending, as the backend check for "Ahmed"
		// shows.
		first.setText("Ahmed ");
		((EditText) editor.findViewById(R.id.eaCarnameType)).setText("2020");
		editor.findViewById(R.id.easave).performClick();
		Host.settle(10000);
		assertTrue(Host.texts(editor).contains(app.getString(R.string.msg_edit_profile_success)));
		assertEquals("Ahmed", backend.driver("1").firstName);
		assertEquals("2020", backend.driver("1").modelNumber);
		assertNotEquals("the shown photo is sent again", "driver_1.png", backend.driver("1").image);

		// Confirming the success alert must reopen My Account with the same extra account() uses,
		// now showing the new name.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = Host.settle(1000);
		assertEquals(MyAccount.class.getName(), back.getComponent().getClassName());
		assertEquals("myLogin", back.getStringExtra("myShowValBack"));
		MyAccount shown = Host.open(back);
		until(() -> !shown.pDialog.isShowing());
		assertEquals("Ahmed Saleh", text(shown, R.id.matxtname));
	}

	@Test
	public void editAccountAsksForEachRequiredFieldInTurn() throws Exception {
		loggedIn("1");
		EditAccount editor = editor();
		int[] fields = {R.id.eaFirstName, R.id.eaLastName, R.id.eaTaxiNumber, R.id.eaLicenceNumbers,
				R.id.eaPhoneNumber, R.id.eaCarnameType};
		int[] messages = {R.string.fname_req, R.string.lname_req, R.string.tne_req, R.string.lno_req,
				R.string.mob_req, R.string.cne_req};
		// Two spaces count as empty, so every field fails until it is filled.
		for (int field : fields) ((EditText) editor.findViewById(field)).setText("  ");
		for (int i = 0; i < fields.length; i++) {
			// Each click must report the first field that is still empty; filling it afterwards
			// moves the next click on to the following field. The last field is filled only after
			// the last click, so no save ever goes through.
			editor.findViewById(R.id.easave).performClick();
			assertEquals(app.getString(messages[i]), shadowOf(latestAlert()).getMessage().toString());
			((EditText) editor.findViewById(fields[i])).setText("X" + i);
		}
		assertEquals("nothing is sent while a field is missing", "Ahmad", backend.driver("1").firstName);
	}

	private Intent chosen(EditAccount editor, int button) {
		AlertDialog chooser = latestAlert();
		assertEquals(app.getString(R.string.select_image_txt), shadowOf(chooser).getMessage().toString());
		chooser.getButton(button).performClick();
		// Idling runs what the click posted, so the started activity is recorded before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
		// This also takes the intent off the application's list, so later getNextStartedActivity
		// calls do not see it.
		assertEquals(started, shadowOf(app).getNextStartedActivity());
		return started;
	}

	@Test
	public void addedTaxiPhotoIsStoredAndATappedOneReplaced() throws Exception {
		loggedIn("1");
		EditAccount editor = editor();
		HorizontalListView photos = (HorizontalListView) editor.findViewById(R.id.Edit_CarimageListView);
		assertEquals(2, photos.getChildCount());

		editor.findViewById(R.id.addpic).performClick();
		// The negative button opens the gallery through a chooser wrapping ACTION_GET_CONTENT; the
		// positive one opens the camera.
		Intent gallery = chosen(editor, DialogInterface.BUTTON_NEGATIVE);
		Intent content = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		File file = new File(app.getCacheDir(), "taxi.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 60×40 PNG is written to the cache dir and handed back as a file Uri, as a
			// gallery pick would be.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		until(() -> photos.getChildCount() == 3);
		assertEquals(3, backend.driver("1").taxiImages.size());

		String first = backend.driver("1").taxiImages.get("31");
		// Tapping the first photo replaces it: the backend keeps three images, and the one under
		// id "31" must change.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent camera = chosen(editor, DialogInterface.BUTTON_POSITIVE);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		until(() -> !first.equals(backend.driver("1").taxiImages.get("31")) && !editor.pDialog.isShowing());
		assertEquals(3, backend.driver("1").taxiImages.size());
		assertEquals(3, photos.getChildCount());
	}

	@Test
	public void checkedFacilitiesAreSavedForTheTaxi() throws Exception {
		loggedIn("1");
		EditAccount editor = editor();
		editor.findViewById(R.id.edit_info_imgbttn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(EditTaxiFacility.class.getName(), next.getComponent().getClassName());
		EditTaxiFacility screen = Host.open(next);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		until(() -> list.getAdapter() != null);
		CheckBox aircon = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox_click);
		CheckBox wheelchair = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox_click);
		// The first facility starts checked and the second does not; clicking toggles both before
		// saving.
		assertTrue(aircon.isChecked());
		assertFalse(wheelchair.isChecked());
		aircon.performClick();
		wheelchair.performClick();
		screen.findViewById(R.id.save_bttn_linear).performClick();
		until(screen::isFinishing);
		// The ids are compared as sets, so the order in which they are sent does not matter.
		assertEquals(new HashSet<>(Arrays.asList("2", "3")), new HashSet<>(backend.driver("1").facilities));
	}

	private HttpServer canned;

	/** Points the app at a web service that answers every call with this JSON. */
	private void answering(String json) throws IOException {
		// Only one canned server runs at a time; the previous one is stopped before the next one
		// starts.
		if (canned != null) canned.stop(0);
		canned = Host.answering(json);
	}

	@After
	public void stopCanned() {
		if (canned != null) canned.stop(0);
	}

	@Test
	public void myAccountAfterAFailedEmptyOrIncompleteLoad() throws Exception {
		loggedIn("1");
		// Stopping the backend makes the account load fail before any click.
		backend.stop();
		MyAccount screen = account();
		screen.findViewById(R.id.maphoneicon).performClick();
		screen.findViewById(R.id.maediticon).performClick();
		assertNull("nothing to call or edit", shadowOf(app).getNextStartedActivity());

		answering("{\"response\":{\"status\":\"1\",\"data\":[]}}");
		// An answer with status 1 but no data rows must raise the nodata alert.
		account();
		assertEquals(app.getString(R.string.nodata), shadowOf(latestAlert()).getMessage().toString());

		// The first entry lacks a rating and the second lacks taxi_images. Either gap must show
		// the nolatlong toast and leave the name unfilled.
		String[] entries = {"{\"d_id\":\"1\",\"first_name\":\"Ahmad\",\"feedback\":null,\"taxi_images\":[]}",
				"{\"d_id\":\"1\",\"first_name\":\"Ahmad\",\"rating\":\"4.5\",\"feedback\":null}"};
		for (String entry : entries) {
			// The toast is reset so that the toast read below belongs to this load.
			ShadowToast.reset();
			answering("{\"response\":{\"status\":\"1\",\"data\":[" + entry + "]}}");
			MyAccount partial = account();
			assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
			assertFalse(text(partial, R.id.matxtname).contains("Ahmad"));
		}
	}

	@Test
	public void failedSavesAreNotShownAsSaved() throws Exception {
		loggedIn("1");
		EditAccount editor = editor();
		// A save answered with status -3 must show the nolatlong alert, not the success message.
		answering("{\"response\":{\"status\":\"-3\"}}");
		editor.findViewById(R.id.easave).performClick();
		Host.settle(10000);
		assertEquals(app.getString(R.string.nolatlong), shadowOf(latestAlert()).getMessage().toString());
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse("the editor stays open", editor.isFinishing());
		// Points the app back at the real backend and then stops it, so the second save fails on
		// the connection rather than on its answer.
		Constants.my_url = backend.webserviceUrl();
		backend.stop();
		editor.findViewById(R.id.easave).performClick();
		Host.settle(10000);
		assertEquals(app.getString(R.string.nolatlong), shadowOf(latestAlert()).getMessage().toString());

		ShadowToast.reset();
		// An answer with status 0 gives EditTaxiFacility no list, and saving must then not close
		// the screen.
		answering("{\"response\":{\"status\":\"0\"}}");
		EditTaxiFacility facilities = Robolectric.buildActivity(EditTaxiFacility.class).setup().get();
		until(() -> app.getString(R.string.nolatlong).equals(ShadowToast.getTextOfLatestToast()));
		facilities.findViewById(R.id.save_bttn_linear).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("no list, nothing saved", facilities.isFinishing());
	}

	@Test
	public void accountWithoutPhotosOrReviewsAndUnknownDriver() throws Exception {
		loggedIn("2");
		MyAccount screen = account();
		// Driver 2 has neither taxi photos nor reviews in the backend data, so the placeholders
		// show instead.
		assertEquals(View.GONE, screen.findViewById(R.id.myaccountListView).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.place_holder_taxi).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.review_not_avia).getVisibility());

		// An id the backend does not know must produce the nolatlong toast on both screens, and
		// EditTaxiFacility must close.
		app.getSharedPreferences("MyId&Pass&Uid", Context.MODE_PRIVATE).edit().putString("u_id", "99").commit();
		account();
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		EditTaxiFacility facilities = Robolectric.buildActivity(EditTaxiFacility.class).setup().get();
		until(facilities::isFinishing);
		assertEquals(app.getString(R.string.nolatlong), ShadowToast.getTextOfLatestToast());
	}
}

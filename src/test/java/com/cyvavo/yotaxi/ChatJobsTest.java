/*
 * Robolectric tests of the driver's chat screen, all run as driver 1. Each test opens
 * Chat_Activity the way the ride map does, or lets a pushed chat message reach the app, then
 * checks the bubbles shown, the chats stored on the backend, notifications and started screens.
 * chatFromTheRide and loaded wait for the list adapter before anything is read. bubbles turns the
 * rows back into "me:"/"them:" strings so a whole conversation compares as one string. deliverChat
 * stores a passenger message on the backend and pushes a notice through Host, so the app's own
 * receiver and service handle it.
 */
package com.cyvavo.yotaxi;

import static com.cyvavo.yotaxi.PushJobsTest.notifications;
import static com.cyvavo.yotaxi.PushJobsTest.shown;
import static com.cyvavo.yotaxi.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavo.yotaxi.gcm.MainMapUDP;
import com.cyvavo.yotaxi.mychat.Chat_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Model.Chat;

/** Chatting with a passenger, sent from the chat screen and received by push. */
public class ChatJobsTest extends AppCase {

	/** The chat screen as the ride map opens it, once the passenger's details and the history have loaded. */
	private Chat_Activity chatFromTheRide(String passengerId) throws Exception {
		// The extras mirror the ride map's launch; the tests later expect back to lead to
		// MainMapUDP with "myBack", and the sent chat to carry type "booking".
		Intent intent = new Intent(app, Chat_Activity.class).putExtra("myShowValBack", "myPopup")
				.putExtra("pass_id", passengerId).putExtra("myType", "booking");
		return loaded(Robolectric.buildActivity(Chat_Activity.class, intent).setup().get());
	}

	private Chat_Activity loaded(Chat_Activity chat) throws Exception {
		// Host.until runs the main looper for up to 20 s. A null adapter means the background load
		// has not finished, and bubbles would still return an empty list.
		until(() -> ((ListView) chat.findViewById(R.id.chat_list)).getAdapter() != null);
		return chat;
	}

	/** The bubbles of the chat list: "me: ..." for the driver's, "them: ..." for the passenger's. */
	private static List<String> bubbles(Chat_Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		List<String> out = new ArrayList<String>();
		// The adapter is read again on each pass, and a null adapter gives an empty list instead
		// of an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The visible half of a row decides the sender: a visible my_chat means the driver's
			// bubble, read from d_msg, otherwise the passenger's, read from p_msg.
			boolean mine = row.findViewById(R.id.my_chat).getVisibility() == View.VISIBLE;
			out.add((mine ? "me: " : "them: ") + ((TextView) row.findViewById(mine ? R.id.d_msg : R.id.p_msg)).getText());
		}
		return out;
	}

	private void send(Chat_Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chatedtmsg)).setText(text);
		// The text is set before the click so that the click handler reads it.
		chat.findViewById(R.id.msgsendimg).performClick();
	}

	private Intent deliverChat(String passengerId, String msg) {
		// The message is stored first so it already exists when the pushed "chat" notice for
		// driver 1 is handled.
		backend.addPassengerChat(passengerId, "1", msg);
		Host.push(Host.message(backend.push("chat", "1")));
		// Idling runs whatever the push handling posted to the main thread. The next started
		// activity, or null if the app stayed put, is what the tests assert on.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void driverSendsAMessageThatIsShownSentAndKept() throws Exception {
		loggedIn("1");
		Chat_Activity chat = chatFromTheRide("11");
		assertEquals("Maria Lopez", ((TextView) chat.findViewById(R.id.passtxtnam)).getText().toString());

		send(chat, "On my way, 5 minutes");
		// Sending completes in the background, so the test waits for the single bubble before
		// comparing.
		until(() -> bubbles(chat).size() == 1);
		assertEquals("[me: On my way, 5 minutes]", bubbles(chat).toString());
		// After a successful send the edit box is expected to be empty.
		assertEquals("", ((EditText) chat.findViewById(R.id.chatedtmsg)).getText().toString());
		List<Chat> sent = backend.chats("11", "1");
		assertEquals(1, sent.size());
		assertEquals("On my way, 5 minutes", sent.get(0).msg);
		assertEquals("booking", sent.get(0).type);
		assertTrue(sent.get(0).fromDriver);

		// A fresh screen loads from the backend again, so the bubble here proves the message was
		// kept and not only drawn.
		Chat_Activity again = chatFromTheRide("11");
		assertEquals("[me: On my way, 5 minutes]", bubbles(again).toString());
		again.onBackPressed();
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMapUDP.class.getName(), map.getComponent().getClassName());
		assertEquals("myBack", map.getStringExtra("myShowVal"));
	}

	@Test
	public void blankOrRefusedMessagesGiveNoBubble() throws Exception {
		loggedIn("1");
		Chat_Activity chat = chatFromTheRide("11");
		// Whitespace-only text gives no stored chat and no bubble; this is checked at once because
		// nothing is waited for.
		send(chat, "   ");
		assertTrue(backend.chats("11", "1").isEmpty());
		assertTrue(bubbles(chat).isEmpty());

		// Overwriting the stored u_id with "99" is the refused case: the test expects the
		// nolatlong toast, no bubble, and nothing stored even after reopening.
		app.getSharedPreferences("MyId&Pass&Uid", Context.MODE_PRIVATE).edit().putString("u_id", "99").commit();
		send(chat, "Are you there?");
		until(() -> app.getString(R.string.nolatlong).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(bubbles(chat).isEmpty());
		assertTrue(backend.chats("11", "1").isEmpty());
		assertTrue(bubbles(chatFromTheRide("11")).isEmpty());
	}

	@Test
	public void passengerMessageIsAppendedToTheOpenChatWithThatPassenger() throws Exception {
		loggedIn("1");
		Chat_Activity chat = chatFromTheRide("11");
		// Null means no screen started: with the chat for passenger 11 open, the message is
		// appended to the list and no notification is raised.
		assertNull(deliverChat("11", "Where are you?"));
		assertEquals("[them: Where are you?]", bubbles(chat).toString());
		assertTrue(notifications(app).isEmpty());

		// A message from another passenger (12) leaves the open conversation unchanged and raises
		// the chat notification instead.
		assertNull(deliverChat("12", "Hello from John"));
		assertEquals("[them: Where are you?]", bubbles(chat).toString());
		assertEquals(app.getString(R.string.noti_chat_txt), shown(app).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void passengerMessageWithNoScreenOpenNotifiesAndOpensTheChat() throws Exception {
		loggedIn("1");
		// With no screen open nothing starts directly; the notification's content intent carries
		// the chat to open.
		assertNull(deliverChat("11", "Hello driver"));
		Notification n = shown(app);
		assertEquals(app.getString(R.string.noti_chat_txt), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Chat_Activity.class.getName(), tap.getComponent().getClassName());
		assertEquals("11", tap.getStringExtra("pass_id"));
		// From the notification "myType" is "myIntent", and a reply sent from that screen is
		// stored with that type, unlike "booking" from the ride.
		assertEquals("myIntent", tap.getStringExtra("myType"));

		Chat_Activity chat = loaded(Host.open(tap));
		assertEquals("[them: Hello driver]", bubbles(chat).toString());
		send(chat, "Coming");
		until(() -> bubbles(chat).size() == 2);
		assertEquals("myIntent", backend.chats("11", "1").get(1).type);
	}

	@Test
	public void passengerMessageOverAnotherScreenOpensTheChatAtOnce() throws Exception {
		loggedIn("1");
		// With another app screen in front, the pushed chat starts Chat_Activity at once, with
		// "dt" set to "chat", and shows no notification.
		Robolectric.buildActivity(Prebooklist.class, new Intent().putExtra("myShowValBack", "myLogin")).setup();
		Intent next = deliverChat("12", "I am at gate 3");
		assertEquals(Chat_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("pass_id"));
		assertEquals("chat", next.getStringExtra("dt"));
		assertTrue(notifications(app).isEmpty());
		assertEquals("[them: I am at gate 3]", bubbles(loaded(Host.open(next))).toString());
	}
}

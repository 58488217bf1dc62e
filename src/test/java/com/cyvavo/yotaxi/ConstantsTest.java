/*
 * Checks how Constants turns a GMT "HH:mm" time and "MM/dd/yyyy" date into the default zone's
 * "M/d/yyyy-hh:mm a" text, and how it shows the JSON text "null" as empty.
 */
package com.cyvavo.yotaxi;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The pickup time and empty-value rules that every list of rides shows through. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
	/**
	 * The tests change a JVM-wide default, so it is saved here and restored after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void gmtTimesBecomeLocalTwelveHourTimes() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+3"));
		// 21:30 GMT plus 3 hours is 00:30 the next day, so the date rolls over to 1/16 and the
		// time shows as 12:30 AM.
		assertEquals("1/16/2026-12:30 AM", Constants.ConvertToLocalTime("21:30", "01/15/2026"));
		assertEquals("1/15/2026-12:05 PM", Constants.ConvertToLocalTime("09:05", "01/15/2026"));
		assertEquals("", Constants.ConvertToLocalTime("", "01/15/2026"));
	}

	@Test
	public void jsonNullShowsAsEmpty() {
		assertEquals("", Constants.Checkfornull("null"));
		assertEquals("Maria", Constants.Checkfornull("Maria"));
	}
}

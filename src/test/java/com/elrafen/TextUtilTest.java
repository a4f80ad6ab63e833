/*
 * Table-driven unit tests of TextUtil's phone-number check, date check, Sunday-to-Saturday week
 * range and seconds formatting. Each input is passed as the assertion message, so a failure names
 * its case.
 */
package com.elrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrafen.common.utils.TextUtil;

import org.junit.Test;

import java.util.Map;

public class TextUtilTest {

	@Test
	public void phoneNumbersNeedElevenDigitsAndAKnownPrefix() {
		// The accepted prefixes are 13, 14, 15 and 18; 128 and 177 below fail even with eleven
		// digits.
		for (String ok : new String[] {"13800001111", "14700001111", "15900001111", "18600001111"}) {
			assertTrue(ok, TextUtil.isPhoneNumber(ok));
		}
		for (String bad : new String[] {"12800001111", "17700001111", "1380000111", "138000011112", "1380000111a", ""}) {
			assertFalse(bad, TextUtil.isPhoneNumber(bad));
		}
	}

	@Test
	public void datesFollowMonthLengthsAndGregorianLeapYears() {
		for (String ok : new String[] {"2000-02-29", "2024-02-29", "2023-02-28", "2024-04-30", "2024-12-31", "2024-01-01"}) {
			assertTrue(ok, TextUtil.dateCheckIdea(ok));
		}
		// 1900 is divisible by 100 but not by 400, so 1900-02-29 fails while 2000-02-29 passes;
		// "2024-3-05" shows that a one-digit month fails.
		for (String bad : new String[] {"1900-02-29", "2023-02-29", "2024-02-30", "2024-04-31", "2024-13-01", "2024-00-10",
				"2024-01-00", "2024-3-05"}) {
			assertFalse(bad, TextUtil.dateCheckIdea(bad));
		}
	}

	@Test
	public void weekRunsFromSundayToSaturday() {
		String[] weekdays = {"日", "一", "二", "三", "四", "五", "六"};
		for (int i = 0; i < 7; i++) {
			// The third argument is the weekday of the given day as a Chinese numeral, with 日 for
			// Sunday. 3 March 2024 is a Sunday, so days 3 to 9 paired with 日 to 六 must all give
			// the week of 3 to 9 March.
			Map<String, String> week = TextUtil.getStartDayToEndDay("2024", "3", weekdays[i], String.valueOf(3 + i));
			assertEquals(weekdays[i], "2024-03-03", week.get("startDate"));
			assertEquals(weekdays[i], "2024-03-09", week.get("endDate"));
		}
		// 1 March 2024 is a Friday, so its week starts on 25 February of the month before. 31
		// December 2023 is a Sunday, so its week ends on 6 January of the next year.
		Map<String, String> across = TextUtil.getStartDayToEndDay("2024", "3", "五", "1");
		assertEquals("2024-02-25", across.get("startDate"));
		assertEquals("2024-03-02", across.get("endDate"));
		across = TextUtil.getStartDayToEndDay("2023", "12", "日", "31");
		assertEquals("2024-01-06", across.get("endDate"));
		// A weekday name outside the seven gives no startDate.
		assertNull(TextUtil.getStartDayToEndDay("2024", "3", "x", "6").get("startDate"));
	}

	@Test
	public void secondsFormatAsHoursMinutesSeconds() {
		assertEquals("00时00分00秒", TextUtil.secToTime(0));
		// Negative seconds come out as zero; 3725 is 1 h, 2 min and 5 s; 360000 shows that hours
		// are neither wrapped at 24 nor cut to two digits.
		assertEquals("00时00分00秒", TextUtil.secToTime(-5));
		assertEquals("00时00分59秒", TextUtil.secToTime(59));
		assertEquals("00时59分59秒", TextUtil.secToTime(3599));
		assertEquals("01时00分00秒", TextUtil.secToTime(3600));
		assertEquals("01时02分05秒", TextUtil.secToTime(3725));
		assertEquals("100时00分00秒", TextUtil.secToTime(360000));
	}
}

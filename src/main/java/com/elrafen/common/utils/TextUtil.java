/*
 * Static helpers that check strings, parse numbers with a zero fallback, validate dates, and
 * format durations. They share no state, and each call builds its own SimpleDateFormat or
 * Calendar. StringDate returns year, month, day and a one-character weekday, which are the
 * arguments getStartDayToEndDay takes to work out the Sunday-to-Saturday week containing that day.
 */
package com.elrafen.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 文本转换工具类
 */
public class TextUtil {
	
	/**
	 * The two-character text "[]" also counts as empty, along with null and "".
	 */
	public static boolean isEmptyString(String source) {
		return source == null || source.length() == 0 || "[]".equals(source);
	}

	public static boolean isPhoneNumber(String numberString) {
		boolean bIsPhone = false;
		if (!numberString.equals("")) {
			// isNumber alone would accept "", so the length check of 11 is what requires the
			// digits.
			if (numberString.length() == 11 && isNumber(numberString)) {
				if ((numberString.startsWith("13")
						|| numberString.startsWith("18") || numberString
							.startsWith("15")) || numberString.startsWith("14")) {
					bIsPhone = true;
				}
			}
		}
		return bIsPhone;
	}

	public static boolean isNumber(String numberString) {
		// The * quantifier lets the empty string match, so isNumber("") returns true.
		String regNumber = "^[0-9]*$";
		return numberString.matches(regNumber);
	}

	public static float getFloat(String floatString) {
		float floa = 0;
		try {
			// Catching Exception also covers a null argument, so any unparseable input gives 0.
			floa = Float.parseFloat(floatString);
		} catch (Exception e) {
			floa = 0;
		}
		return floa;
	}

	public static int getInt(String intString) {
		int _int = 0;
		try {
			// The argument must be non-null, because trim runs before parsing and only
			// NumberFormatException is caught.
			_int = Integer.parseInt(intString.trim());
		} catch (NumberFormatException e) {
			_int = 0;
		}
		return _int;
	}

	public static Double getDouble(String doubleString) {
		Double _double = 0.0;
		try {
			_double = Double.parseDouble(doubleString);
		} catch (Exception e) {
			_double = 0.0;
		}
		return _double;
	}

	/**
	 * 判断日期是否有效
	 * 
	 * @param Date 格式为："yyyy-mm-dd"
	 * 
	 * @return
	 */
	public static boolean dateCheckIdea(String Date) {
		// Input with fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException.
		String[] dateArr = Date.split("-");
		//拼装成包含年月日的字符串
		String pDate = dateArr[0] + dateArr[1] + dateArr[2];
	    boolean lRet = false;
		
	    // 是否为闰年
	    boolean lLeapRet = false;
		
	    // 对8位数字的合法性进行简单检查
	    boolean lMatchFormat = Pattern.compile("[0-9]{8}").matcher(pDate).matches();
	    // Month and day must already be two digits: "2024-2-29" joins to seven characters and
	    // returns false, while "2024-02-29" passes.
	    if(lMatchFormat){
			
			// 取得形参中的年，月，日
			int lYear = Integer.parseInt(pDate.substring(0, 4));
			String lMonth = pDate.substring(4, 6);
			int lDay =  Integer.parseInt(pDate.substring(6, 8));
			
			// Gregorian leap rule: 2024 and 2000 are leap years, but 1900 is not.
			if ((lYear%4 == 0 && lYear%100 != 0 )||( lYear%400 == 0 )){
				lLeapRet = true;
			}
			
			// "2月29日":如果形参所代表的年是闰年
			if ( lLeapRet && "02".equals(lMonth) && (1 <= lDay) && (lDay <= 29)) {
			 lRet = true;		
			 
			// "2月28日":如果形参所代表的年不是闰年
			}else if( !lLeapRet && "02".equals(lMonth) && (1 <= lDay) && (lDay <= 28)) {
			 lRet = true;	        
			 
			// 如果月份是1，3，5，7，8，10，12，那么天数 1----31
			}else if(Pattern.compile("0[13578]{1}|1[02]{1}").matcher(lMonth).matches() && (1 <= lDay) && (lDay <= 31)){   
			 lRet = true;
			// 如果月份是4，6，9，11，那么天数 1----30
			}else if (Pattern.compile("0[469]{1}|1[1]{1}").matcher(lMonth).matches() && (1 <= lDay) && (lDay <= 30)){
			 lRet = true;
			}else{
			 lRet = false;
			}
	    }
		return lRet;
	}

	/**
	 * 获取本周起止日期（周日至周六）
	 * @param year 年
	 * @param month 月
	 * @param week 周
	 * @param day 天
	 * @return
	 */
	public static Map<String, String> getStartDayToEndDay(String year,String month, String week,String day){
		// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
		// month. For example, day "31" with week "日" gives "2024-1-37", which formats as
		// "2024-02-06".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, String> date = new HashMap<String, String>();
		String startDay, endDay;
		String startDate = null,endDate = null;
		// The offsets move day back to that week's Sunday and forward to its Saturday. A week
		// value outside 日 to 六 leaves both dates null.
		if("日".equals(week)){
			startDay = day;
			endDay = String.valueOf(Integer.parseInt(day) + 6);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				// On a parse failure the stack trace is printed, and the dates not yet set stay
				// null in the returned map.
				e.printStackTrace();
			}
		}else if("一".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 1);
			endDay = String.valueOf(Integer.parseInt(day) + 5);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if("二".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 2);
			endDay = String.valueOf(Integer.parseInt(day) + 4);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if("三".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 3);
			endDay = String.valueOf(Integer.parseInt(day) + 3);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if("四".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 4);
			endDay = String.valueOf(Integer.parseInt(day) + 2);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if("五".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 5);
			endDay = String.valueOf(Integer.parseInt(day) + 1);
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else if("六".equals(week)){
			startDay = String.valueOf(Integer.parseInt(day) - 6);
			endDay = String.valueOf(Integer.parseInt(day));
			try {
				startDate = sdf.format(sdf.parse(year + "-" + month + "-" + startDay));
				endDate = sdf.format(sdf.parse(year + "-" + month + "-" + endDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		date.put("startDate", startDate);
		date.put("endDate", endDate);
		return date;
	}
	
	/**
	 * 获取当前时间
	 * @return year 年;month 月;week 周;day 天
	 */
	public static Map<String, String> StringDate() {
		Map<String, String> date = new HashMap<String, String>();
		final Calendar c = Calendar.getInstance();
		// Fields read after this are computed for the GMT+8 zone, not the JVM default zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		date.put("year", mYear);
		// Calendar.MONTH is zero-based, hence +1. Values are not zero-padded, so May is "5".
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		date.put("month", mMonth);
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		date.put("day", mDay);
		String mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), mapped to the weekday characters
		// getStartDayToEndDay expects.
		if ("1".equals(mWeek)) {
			mWeek = "日";
			date.put("week", mWeek);
		} else if ("2".equals(mWeek)) {
			mWeek = "一";
			date.put("week", mWeek);
		} else if ("3".equals(mWeek)) {
			mWeek = "二";
			date.put("week", mWeek);
		} else if ("4".equals(mWeek)) {
			mWeek = "三";
			date.put("week", mWeek);
		} else if ("5".equals(mWeek)) {
			mWeek = "四";
			date.put("week", mWeek);
		} else if ("6".equals(mWeek)) {
			mWeek = "五";
			date.put("week", mWeek);
		} else if ("7".equals(mWeek)) {
			mWeek = "六";
			date.put("week", mWeek);
		}
		return date;
	}
	
	/**
	 * 转换时间格式
	 * @param time
	 * @return
	 */
	public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0,minute = 0,second = 0;
        if (time <= 0)
            return "00时00分00秒";
        else {
            // Example: 125 seconds gives minute 2 and second 5, producing "00时02分05秒".
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
            } else {
                // Example: 3725 seconds gives minute 62, so hour 1, minute 2 and second
                // 3725-3600-120=5, producing "01时02分05秒". Hours above 99 print with more digits.
                hour = minute / 60;
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + "时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
            }
        }
        return timeStr;
    }
	
	/**
	 * 转换数字
	 * @param i
	 * @return
	 */
	private static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 get a leading zero, so a negative value such as -5 stays "-5".
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

}

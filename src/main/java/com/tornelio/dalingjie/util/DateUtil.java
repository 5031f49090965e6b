/*
 * Holds one calendar date-time as seven public int fields, with the month counted from 1, filled
 * from a Calendar, a parsed string or by hand. Its many to...String methods render those fields
 * through the zero-padding helper formatDate, and toDate and toCalendar turn them back into
 * library objects. Static helpers format the current time or epoch milliseconds with
 * SimpleDateFormat, build relative labels that compare a time against now, and compare or list
 * dates. Two static fields keep a start and a last timestamp behind accessors. getNowTime
 * subtracts startTime, so it returns the raw clock value until setStartTime is called.
 */
package com.tornelio.dalingjie.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil
{
	/**
	 * Epoch milliseconds stored by setStartTime; it stays zero until then, so getNowTime returns
	 * the full current time.
	 */
	private static long startTime = 0;

	/**
	 * Written and read only through setLastTime and getLastTime; no other method here uses it.
	 */
	private static long lastTime = 0;

	public int year = 0;

	/**
	 * Runs from 1 to 12, unlike the zero-based Calendar.MONTH; the Calendar constructor adds 1 and
	 * toDate and toCalendar subtract 1.
	 */
	public int month = 0;

	public int day = 0;

	public int hour = 0;

	public int minute = 0;

	public int second = 0;

	/**
	 * Set only by the Calendar constructor, the millisecond branch of parseDate and clone; parsing
	 * a date or time text leaves it zero.
	 */
	public int millisecond = 0;

	public DateUtil()
	{

	}

	/**
	 * Any field the string does not supply stays zero; see parseDate for the forms it accepts.
	 */
	public DateUtil(String dateStr)
	{
		parseDate(dateStr);
	}

	public DateUtil(Calendar c)
	{
		year = c.get(Calendar.YEAR);
		// Adding 1 converts Calendar's zero-based month, so MONTH 0 is stored as 1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		millisecond = c.get(Calendar.MILLISECOND);
	}

	public String toMonthDayHourMinuteStr()
	{
		// For example, month 3, day 7, hour 9 and minute 5 give "03-07 09:05".
		return formatDate(month) + "-" + formatDate(day) + " " + formatDate(hour) + ":" + formatDate(minute);
	}

	public String toMonthDayString()
	{
		return formatDate(month) + "-" + formatDate(day);
	}

	public String toDayString()
	{
		return year + "-" + formatDate(month) + "-" + formatDate(day);
	}
	
	public String toHourMinuteString()
	{
		return formatDate(hour) + ":" + formatDate(minute);
	}
	
	public String toChineseDayHouMinuteString()
	{
		return formatDate(day) + "日" + formatDate(hour) + "点" + formatDate(minute) + "分";
	}
	
	/**
	 * True only when all seven fields are zero, as after the no-arg constructor or a string that
	 * parseDate could not read.
	 */
	public boolean isNull()
	{
		if(year==0&&month==0&&day==0&&hour==0 && minute==0 && second==0&&millisecond==0)
			return true;
		else
			return false;
	}
	
	public String toChineseHouMinuteString()
	{
		return formatDate(hour) + "点" + formatDate(minute) + "分";
	}
	public String toMonthDayHourMinuteString()
	{
		return formatDate(month) + "-" + formatDate(day) + " " + formatDate(hour) + ":" + formatDate(minute);
	}
	
	public String toString()
	{
		return year + "-" + formatDate(month) + "-" + formatDate(day) + " " + formatDate(hour) + ":" + formatDate(minute);
	}

	public String toFullString()
	{
		return year + "-" + formatDate(month) + "-" + formatDate(day) + " " + formatDate(hour) + ":" + formatDate(minute) + ":"
				+ formatDate(second);
	}

	public String toChineseString()
	{
		// Uses the English words Year, Month and Day between the numbers, whatever the method name
		// says.
		return year + "Year" + formatDate(month) + "Month" + formatDate(day) + "Day";
	}

	public String toDayNumberString()
	{
		// Joins the year with the two-digit month and day and uses no separators.
		return year + formatDate(month) + formatDate(day);
	}

	public String toYearMonthChineseString()
	{
		return year + "年" + formatDate(month) + "月";
	}

	public String toMonthDayChineseString()
	{
		return formatDate(month) + "月" + formatDate(day) + "日";
	}

	public String toMonthDayHourMinuteChineseString()
	{
		return formatDate(month) + "月" + formatDate(day) + "日" + " " + formatDate(hour) + "点" + formatDate(minute) + "分";
	}

	public String toYearMonthDayChineseString()
	{
		return year + "年" + formatDate(month) + "月" + formatDate(day) + "日";
	}

	public String toLastMonthString()
	{
		// January wraps to month 12 of the previous year, and the day is copied unchanged.
		if (month == 1)
			return (year - 1) + "-" + "12" + "-" + formatDate(day);
		else
			return year + "-" + formatDate((month - 1)) + "-" + formatDate(day);
	}

	public String toNextMonthString()
	{
		// December wraps to "01" of the next year, and the day is copied unchanged.
		if (month == 12)
			return (year + 1) + "-" + "01" + "-" + formatDate(day);
		else
			return year + "-" + formatDate((month + 1)) + "-" + formatDate(day);
	}

	private static String formatDate(int date)
	{
		// Values below 10 get a leading zero, so 7 becomes "07" and 12 stays "12".
		return date < 10 ? "0" + date : "" + date;
	}

	public Date toDate()
	{
		// Starts from the current instant in the default zone, then overwrites every field, so the
		// result depends only on the seven fields and the default zone.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millisecond);
		return c.getTime();
	}

	public Calendar toCalendar()
	{
		// Same field copying as toDate, but the Calendar itself is returned for further
		// arithmetic.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millisecond);
		return c;
	}

	public DateUtil clone()
	{
		// Copies the seven fields into a fresh instance, so changes to the copy leave this one
		// untouched.
		DateUtil cloneInstance = new DateUtil();
		cloneInstance.year = year;
		cloneInstance.month = month;
		cloneInstance.day = day;
		cloneInstance.hour = hour;
		cloneInstance.minute = minute;
		cloneInstance.second = second;
		cloneInstance.millisecond = millisecond;
		return cloneInstance;
	}

	public static Calendar getCurrentDateCalendar()
	{
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}
	
	public static String getCurrentFullString()
	{
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);
		return du.toFullString();
	}
	
	public static String getCurrentDayString()
	{
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);
		return du.toDayString();
	}
	
	public static String getCurrentHourMinuteSecondString()
	{
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);
		// Six digits and no separators, so 9:05:03 gives "090503".
		return formatDate(du.hour)+formatDate(du.minute)+formatDate(du.second);
	}
	
				/**
				 * Parses "yyyy-MM-dd HH:mm" and compares its year, month and day with now. An
				 * earlier year gives year and month, an earlier month or day gives month and day,
				 * and today gives a morning, afternoon or evening prefix with HH:mm. Any later
				 * date gives the just-now label. Null, empty or unparseable input returns "".
				 */
				public static String getDateString(String time)
				{
					String s = "";
					if ((time != null) && (time.length() != 0))
					{
					
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						{
							Date date = null;
					try {
								date = sdf.parse(time);
							} catch (ParseException e) {
								e.printStackTrace();
								return s;
							}
							Calendar cal = new GregorianCalendar();
							cal.setTime(date);
							int year = cal.get(Calendar.YEAR);
							// Kept zero-based here, and the labels add 1 when printing.
							int month = cal.get(Calendar.MONTH);
							int day = cal.get(Calendar.DAY_OF_MONTH);
							int hour = cal.get(Calendar.HOUR_OF_DAY);
							int minutes = cal.get(Calendar.MINUTE);
							
	              Date datenow = new Date();
				  datenow.setTime(System.currentTimeMillis());
                  Calendar calNow = new GregorianCalendar();
				  calNow.setTime(datenow);
			      int yearNow = calNow.get(Calendar.YEAR);
			      int monthNow = calNow.get(Calendar.MONTH);
			      int dayNow = calNow.get(Calendar.DAY_OF_MONTH);
			      // Only calendar fields are compared, so a time in a later year skips every
			      // branch and reaches the final else.
			      if(yearNow > year)
			      {
			    	  s = year+" 年"+(month+1) +" 月";
			      }
			      else if(yearNow == year && monthNow > month)
			      {
			    	  s = (month+1)+" 月"+day+"日";
			      }
			      else if(yearNow == year && monthNow == month && dayNow > day)
			      {
			    	  s = (month+1)+"月"+day+"日";
			      }
			      else if(yearNow == year && monthNow == month && dayNow == day)
			      {
                       // Hours 0–11 take the morning prefix, 12–18 the afternoon prefix and 19–23
                       // the evening prefix.
                       if(hour<12)
			    	  s = "上午 "+formatDate(hour)+":"+formatDate(minutes);
                       else if(hour<19)
                      	s = "下午 "+formatDate(hour)+":"+formatDate(minutes);
                       else
                    	s = "晚上 "+formatDate(hour)+":"+formatDate(minutes);  
			      }
				   else
				      {
				    	  s = "刚刚";
				      }		    
						}
					}
					return s;
				  
	}
	
	/**
	 * Takes epoch seconds as a decimal string, and appending "000" makes milliseconds, so "12"
	 * becomes 12000. It then labels the time the way getDateString does, except that the afternoon
	 * ends at hour 16 and months and days are zero-padded. A non-numeric string makes the Long
	 * constructor throw NumberFormatException.
	 */
	public static String getDateTimeString(String timestampString)
	{
		String s = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long timestamp = new Long(timestampString + "000");
		// Formatting and then parsing at second precision drops the milliseconds before the fields
		// are read.
		String time = sdf.format(timestamp);
		{
			Date date = null;
			try {
						date = sdf.parse(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minutes = cal.get(Calendar.MINUTE);
			
			Date datenow = new Date();
			datenow.setTime(System.currentTimeMillis());
			Calendar calNow = new GregorianCalendar();
			calNow.setTime(datenow);
			int yearNow = calNow.get(Calendar.YEAR);
			int monthNow = calNow.get(Calendar.MONTH);
			int dayNow = calNow.get(Calendar.DAY_OF_MONTH);
			if (yearNow > year)
			{
				s = year + " 年" + formatDate(month + 1) + " 月";
			}
			else if (yearNow == year && monthNow > month)
			{
				s = formatDate(month + 1) + " 月" + formatDate(day) + "日";
			}
			else if (yearNow == year && monthNow == month && dayNow > day)
			{
				s = formatDate(month + 1) + "月" + formatDate(day) + "日";
			}
			else if (yearNow == year && monthNow == month && dayNow == day)
			{
				if (hour < 12)
					s = "上午 " + formatDate(hour) + ":" + formatDate(minutes);
				else if (hour < 16)
					s = "下午 " + formatDate(hour) + ":" + formatDate(minutes);
				else
					s = "晚上 " + formatDate(hour) + ":" + formatDate(minutes);
			}
			else
			{
				s = "刚刚";
			}
		}
		return s;
	}

	public static String getCurrentMonthDayString()
	{
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);
		return du.toMonthDayString();
	}

	/**
	 * Keeps only the text before the first space. With at least three '-' parts it reads parts 1
	 * and 2 as month and day; otherwise it splits on '/' and reads parts 0 and 1. For example,
	 * "Y-3-7" gives "03月07日". Null, empty or too-short input returns null.
	 */
	public static String parseDateStrToChineseMonthDay(String dateStr)
	{
		String s = null;
		if (dateStr != null && !dateStr.equals(""))
		{
			// indexOf greater than 0 means a leading space is not taken as the separator.
			if (dateStr.indexOf(" ") > 0)
			{
				String[] dateArr = StringUtil.splitString(dateStr, " ");
				dateStr = dateArr[0];
			}

			String[] values = StringUtil.splitString(dateStr, '-');
			if (values != null && values.length >= 3)
			{
				try
				{
					int month = StringUtil.String2Int(values[1], 0);
					int day = StringUtil.String2Int(values[2], 0);
					String monthStr = String.valueOf(month);
					if (month < 10)
						monthStr = "0" + String.valueOf(month);
					String dayStr = String.valueOf(day);
					if (day < 10)
						dayStr = "0" + String.valueOf(day);
					return monthStr + "月" + dayStr + "日";
				}
				catch (Exception exception)
				{

				}
			}
			else
			{
				String[] values1 = StringUtil.splitString(dateStr, '/');
				if (values1 != null && values1.length >= 3)
				{
					try
					{
						int month = StringUtil.String2Int(values1[0], 0);
						int day = StringUtil.String2Int(values1[1], 0);
						String monthStr = String.valueOf(month);
						if (month < 10)
							monthStr = "0" + String.valueOf(month);
						String dayStr = String.valueOf(day);
						if (day < 10)
							dayStr = "0" + String.valueOf(day);
						return monthStr + "月" + dayStr + "日";
					}
					catch (Exception exception)
					{

					}
				}
			}
		}
		return s;
	}

	/*
	 * 解析时间格式，存储为int
	 */
	private void parseDate(String dateStr)
	{
		// Text of up to 10 characters is read as a date only. Longer text with a space is read as
		// a date and then a time. Anything else is parsed as epoch milliseconds, and
		// Long.parseLong throws NumberFormatException for non-digit text.
		if (dateStr != null && dateStr.length() > 0)
		{
			if (dateStr.length() <= 10)
			{
				parseDay(dateStr);
			}
			else if (dateStr.indexOf(" ") > 0)
			{
				String[] dateArr = StringUtil.splitString(dateStr, " ");
				if (dateArr != null && dateArr.length >= 2)
				{
					// A date part longer than 10 characters is skipped, so year, month and day
					// stay zero while the time is still read.
					if (dateArr[0] != null && dateArr[0].length() <= 10)
						parseDay(dateArr[0]);
					if (dateArr[1] != null)
						parseTime(dateArr[1]);
				}
			}
			else
			{
				Date d = new Date(Long.parseLong(dateStr));
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH) + 1;
				day = c.get(Calendar.DAY_OF_MONTH);
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
				millisecond = c.get(Calendar.MILLISECOND);
			}
		}
	}

	private void parseDay(String dateStr)
	{
		String[] dateArr = null;
		// '/' is checked before '-'. Either way the parts are read as year, month, day, and a
		// count other than three leaves the fields unchanged.
		if (dateStr.indexOf("/") > 0)
			dateArr = StringUtil.splitString(dateStr, "/");
		else if (dateStr.indexOf("-") > 0)
			dateArr = StringUtil.splitString(dateStr, "-");
		if (dateArr != null && dateArr.length == 3)
		{
			year = StringUtil.String2Int(dateArr[0], 0);
			month = StringUtil.String2Int(dateArr[1], 0);
			day = StringUtil.String2Int(dateArr[2], 0);
		}
	}

	private void parseTime(String timeStr)
	{
		// Two parts set the hour and minute, a third sets the second, and further parts are
		// ignored.
		if (timeStr.indexOf(":") > 0)
		{
			String[] dateArr = StringUtil.splitString(timeStr, ":");
			if (dateArr != null)
			{
				if (dateArr.length >= 2)
				{
					hour = StringUtil.String2Int(dateArr[0], 0);
					minute = StringUtil.String2Int(dateArr[1], 0);
				}
				if (dateArr.length >= 3)
				{
					second = StringUtil.String2Int(dateArr[2], 0);
				}
			}
		}
	}

	/**
	 * Compares only hour, minute and second and ignores the date, so the result can be negative.
	 * For example, 10:00:05 against 09:59:50 gives 3600 - 3540 - 45 = 15.
	 */
	public static int DiffSecond(DateUtil date1, DateUtil date2)
	{
		return (date1.hour - date2.hour) * 3600 + (date1.minute - date2.minute) * 60 + (date1.second - date2.second);
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	public static String getCurrentDate()
	{
		// Fourteen digits on a 24-hour clock, year first, with no separators.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	/**
	 * 获取2个查询日期 
	 * 
	 * @return
	 */
	public static String[] getStart_endDate()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		long nowMills = System.currentTimeMillis(); 
		Date endDate = new Date(nowMills);
		Calendar calendar = Calendar.getInstance();   
	    calendar.setTime(endDate); 
	    calendar.add(Calendar.MONTH,-3);
	    Date startDate = calendar.getTime();   //三个月前的日期
	    String endDatestr = formatter.format(endDate);
	    String startDatestr = formatter.format(startDate);
	    String str[] = new String[2];
	    str[0] = startDatestr;
	    str[1] = endDatestr;
		return str;
	}

	public static String getyyyyMMdd(long mills)
	{
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(mills);
		return formatter.format(curDate);
	}
	
	public static String getyyyyMMddHHmmss(long mills)
	{
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(mills);
		return formatter.format(curDate);
	}


	public static void main(String args[])
	{
        // Prints a fixed millisecond value in getDateStr's format as a manual check.
        String datestr = getDateStr(1398677697493L);
        System.out.println(datestr);
	}
	
	public static String getDateStr(long millis)
	{
		Date endDate = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(endDate); 
	}

	/**
	 * 获取启动至今的时间---以毫秒为单位
	 * 
	 * @return
	 */
	public static long getNowTime()
	{
		long now = System.currentTimeMillis();
		// Elapsed milliseconds since the stored start time.
		return now - getStartTime();
	}

	/**
	 * 获取启动时间
	 * 
	 * @return
	 */
	public static long getStartTime()
	{
		return startTime;
	}

	/**
	 * 设置启动时间
	 * 
	 * @param startTim
	 */
	public static void setStartTime(long startTim)
	{
		startTime = startTim;
	}

	public static long getLastTime()
	{
		return lastTime;
	}

	/**
	 * 设置最后时间
	 * 
	 * @param lastTime
	 */
	public static void setLastTime(long lastTime)
	{
		DateUtil.lastTime = lastTime;
	}
	
	/**
	 * Parses both strings as "yyyy-MM-dd HH:mm:ss". It returns 1 when DATE1 is later, 2 when it is
	 * earlier and 0 when they are equal, and it prints a console message for 1 and 2. It returns
	 * -1 when either string fails to parse.
	 */
	public static int compare_date(String DATE1, String DATE2)
	  {

	      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	      int i = -1;
	      try
	      {
	          Date dt1 = df.parse(DATE1);
	          Date dt2 = df.parse(DATE2);
	          if (dt1.getTime() > dt2.getTime())
	          {
	              System.out.println("dt1 在dt2前");
	              i =  1;
	          }
	          else if (dt1.getTime() < dt2.getTime())
	          {
	              System.out.println("dt1在dt2后");
	              i = 2;
	          }
	          else if(dt1.getTime() == dt2.getTime())
	          {
	        	  i =  0;
	          }
	      }
	      catch (Exception exception)
	      {
	          exception.printStackTrace();
	      }
	      return i;
	  }
	
	/**
	 * Changes the Calendar passed in: it moves back six days, then steps forward once per entry,
	 * so the caller's Calendar ends one day after where it started. Entry 0 is six days back and
	 * entry 6 is the starting day, each as yyyy-MM-dd.
	 */
	public static String[] getSevenDateDayStr(Calendar now)
  	{
		String result[] = new String[7];
		
		now.add(Calendar.DATE, -6);	//	当前日期推前6天
		for (int i = 0; i < 7; i++)
		{
			int year = now.get(Calendar.YEAR);
			int month = now.get(Calendar.MONTH) + 1;
			int day = now.get(Calendar.DAY_OF_MONTH);
			
			String time = year + "";
			if(month < 10)
				time += "-0" + month;
			else
				time += "-" + month;
			
			if(day < 10)
				time += "-0" + day;
			else
				time += "-" + day;
			
			result[i] = time;
			
			// Steps by a fixed 86,400,000 milliseconds instead of Calendar.add.
			now.setTime(new Date(now.getTime().getTime() + 24 * 3600 * 1000));// 一天的毫秒数
		}
		return result;
  	}
			
	/**
	 * Formats to minute precision in the default time zone.
	 */
	public static String getyyyyMMddHHmm(long mills)
	{

	 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   Date curDate = new Date(mills);
	   return sdf.format(curDate);
	  
	  
	
	  
	  }
}

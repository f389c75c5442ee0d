/*
 * Splits millisecond spans into countdown fields and computes the time left until the next
 * midnight in UTC+8.
 */
package com.jalnebex.service.utils;

import java.util.HashMap;
import java.util.Map;

public class DateUtils {
	public static final String DATE_TAG = "DATA";
	public static final String HOUR_TAG = "HOUR";
	public static final String MINUTE_TAG = "MINUTE";
	public static final String SECOND_TAG = "SECOND";
	
	/**
	 * 将剩余毫秒数转换为天、时、分、秒
	 * @param limitTime 单位为毫秒
	 * @return 以DATE_TAG、HOUR_TAG、MINUTE_TAG、SECOND_TAG为键的时间Map
	 */
	public static final Map<String, Long> trancCountdownDate(long limitTime) {
		// Each field takes what remains after the larger units. For example, 90061000 ms gives 1
		// day, 1 hour, 1 minute and 1 second. Negative input yields negative fields.
		long date = limitTime / (1000 * 3600 * 24L);
		long hour = ((limitTime % (1000 * 3600 * 24L)) / (1000 * 3600));
		long minute = (((limitTime % (1000 * 3600 * 24L)) % (1000 * 3600)) / (1000 * 60));
		long second = ((((limitTime % (1000 * 3600 * 24L)) % (1000 * 3600)) % (1000 * 60)) / 1000);
		
		Map<String, Long> result = new HashMap<String, Long>();
		result.put(DATE_TAG, date);
		result.put(HOUR_TAG, hour);
		result.put(MINUTE_TAG, minute);
		result.put(SECOND_TAG, second);
		
		return result;
	}
	
	/**
	 * 距离下一个零点（东八区）的剩余毫秒数
	 */
	public static final long limitTimeByDay() {
		// Adding eight hours moves day boundaries to UTC+8 midnight. Because of the +1, at exactly
		// midnight a full 86400000 ms is returned, never 0.
		long currTime = System.currentTimeMillis() + 8 * 3600 * 1000;
		long zeroTime = (currTime / (1000 * 3600 * 24L) + 1) * (1000 * 3600 * 24L);
		
		return zeroTime - currTime;
	}
}

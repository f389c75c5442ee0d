package com.jalnebex.service.utils;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void countdownSplitsMillisecondsIntoDaysHoursMinutesSeconds() {
        Map<String, Long> time = DateUtils.trancCountdownDate(2 * 86400000L + 90061000L + 999);
        assertEquals(Long.valueOf(3), time.get(DateUtils.DATE_TAG));
        assertEquals(Long.valueOf(1), time.get(DateUtils.HOUR_TAG));
        assertEquals(Long.valueOf(1), time.get(DateUtils.MINUTE_TAG));
        assertEquals(Long.valueOf(1), time.get(DateUtils.SECOND_TAG));
        assertEquals(Long.valueOf(0), DateUtils.trancCountdownDate(999).get(DateUtils.SECOND_TAG));
    }

    @Test
    public void limitRunsToTheNextMidnightInChina() {
        long before = System.currentTimeMillis();
        long limit = DateUtils.limitTimeByDay();
        long midnight = (before + 8 * 3600000L) / 86400000L * 86400000L + 86400000L - 8 * 3600000L;
        assertTrue(limit > 0 && limit <= 86400000L);
        assertTrue(Math.abs(before + limit - midnight) < 1000);
    }
}

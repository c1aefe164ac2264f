package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void nullOrEmptyCoversTheTypesItsCallersPass() {
        assertTrue(StringUtils.nullOrEmpty(null));
        assertTrue(StringUtils.nullOrEmpty(""));
        assertFalse(StringUtils.nullOrEmpty(" "));
        assertTrue(StringUtils.nullOrEmpty(new Bundle()));
        Bundle bundle = new Bundle();
        bundle.putString("res", "x");
        assertFalse(StringUtils.nullOrEmpty(bundle));
        assertTrue(StringUtils.nullOrEmpty(new ArrayList<String>()));
        assertFalse(StringUtils.nullOrEmpty(Collections.singletonList("a")));
        assertFalse(StringUtils.nullOrEmpty(0));
    }

    @Test
    public void dateTimeRoundTripsThroughItsText() {
        long millis = DateTimeUtils.StringToDate("2026-12-17 08:30:05").getTime();
        assertEquals("2026-12-17 08:30:05", DateTimeUtils.DateTimeToString(millis));
        assertEquals(millis + 1000, DateTimeUtils.StringToDate(DateTimeUtils.DateTimeToString(millis + 1000)).getTime());
        assertNull(DateTimeUtils.StringToDate("17/12/2026"));
    }
}

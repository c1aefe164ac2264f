package com.example.misrobot.futuredoctor.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static BaseApplication restart() throws Exception {
        BaseApplication app = new BaseApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        return app;
    }

    @Test
    public void settingsAreKeptAcrossANewApplication() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        assertNull(app.getBasicConfInfo());
        assertArrayEquals(new String[]{"", "", ""}, app.getHistoryUserInfo());
        assertEquals(BaseApplication.DEFAULT_CENTER_URL, app.getCenterURL());

        app.setBasicConfInfo("{\"paramvalue\":\"一院\",\"param1\":\"http://exam.example\",\"param2\":\"8080\"}");
        app.setCenterURL("http://127.0.0.1:9000/");
        app.setMQServerIP("127.0.0.1");
        app.setEquipmentNo("E-7");
        app.setHistoryUserInfo(new String[]{"zhang", "pw", "一院"});

        BaseApplication restarted = restart();
        assertEquals("http://exam.example:8080/", restarted.getBasicUrl());
        assertEquals("http://127.0.0.1:9000/", restarted.getCenterURL());
        assertEquals("127.0.0.1", restarted.getMQServerIP());
        assertEquals("E-7", restarted.getEquipmentNo());
        assertArrayEquals(new String[]{"zhang", "pw", "一院"}, restarted.getHistoryUserInfo());
    }

    @Test
    public void baseUrlLeavesOutAMissingPort() {
        BaseApplication app = BaseApplication.getInstance();
        assertEquals("", app.getBasicUrl());
        app.setBasicConfInfo("{\"param1\":\"https://exam.example\",\"param2\":\"\"}");
        assertEquals("https://exam.example/", app.getBasicUrl());
    }
}

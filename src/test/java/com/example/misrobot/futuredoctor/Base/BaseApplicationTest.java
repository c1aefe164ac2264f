/*
 * Checks how the application singleton derives its base URL from a JSON config string: empty
 * before any config is set, and the host plus a trailing slash when the port value is empty.
 */
package com.example.misrobot.futuredoctor.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void baseUrlLeavesOutAMissingPort() {
        BaseApplication app = BaseApplication.getInstance();
        assertEquals("", app.getBasicUrl());
        app.setBasicConfInfo("{\"param1\":\"https://exam.example\",\"param2\":\"\"}");
        assertEquals("https://exam.example/", app.getBasicUrl());
    }
}

package com.alroren.lockmanager;

import com.alroren.lockmanager.common.AppCacheInfo;
import com.alroren.lockmanager.views.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginJobsTest extends JobTestBase {

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        MainActivity main = login(PHONE, PASSWORD);
        assertEquals("张三", AppCacheInfo.getInstance().getMember().getUserName());
    }
}

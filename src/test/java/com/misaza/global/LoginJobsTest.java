package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

public class LoginJobsTest extends SdkTestBase {
    @Test
    public void startLoginAsTouristReachesListenerWithUidAndToken() {
        Intent result = loginAsTourist();
        assertEquals(0, result.getIntExtra("state", -9));
        assertEquals(0, result.getIntExtra("userType", -9));
        assertFalse(result.getStringExtra("uid").isEmpty());
        assertFalse(result.getStringExtra("token").isEmpty());
    }
}

package com.norvitra.littlestarschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norvitra.littlestarschool.activity.LoginActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void emptyFormShowsFieldErrorsAndSendsNothing() throws Exception {
        giveDeviceId(DEVICE);
        LoginActivity login = launch(null);
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> true);
        assertNotNull(((EditText) login.findViewById(R.id.et_name)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_mob)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", serverLog());
    }
}

package com.valnetec.ar.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnetec.ar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void signInAnswersWhetherTheServerKnowsTheFacebookAccount() {
        Application app = Host.install();

        assertTrue(Services.doesFacebookExist(app, "100001", "token"));
        assertFalse(Services.doesFacebookExist(app, "999999", "token"));
    }
}

/*
 * Checks Services.doesFacebookExist against StandInServer's answer for a Facebook id, and that
 * refused attempts are retried until one gets through.
 */
package com.valnetec.ar.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnetec.ar.Host;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void signInAnswersWhetherTheServerKnowsTheFacebookAccount() {
        Application app = Host.install();

        assertTrue(Services.doesFacebookExist(app, "100001", "token"));
        // An id the server does not know gives false rather than an error.
        assertFalse(Services.doesFacebookExist(app, "999999", "token"));
    }

    @Test
    public void aRefusedAttemptIsRetriedUntilTheServerAnswers() throws Exception {
        Application app = Host.install();
        StandInServer.failNext(2);

        // Each refused attempt gives its connection back, so the third one gets a connection.
        assertTrue(CompletableFuture.supplyAsync(() -> Services.doesFacebookExist(app, "100001", "token"))
                .get(30, TimeUnit.SECONDS));
    }
}

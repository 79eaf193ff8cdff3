/*
 * Fixture shared by the Robolectric tests. install prepares the simulated device and returns the
 * application. waitFor keeps running the main looper while background work finishes.
 */
package com.valnetec.ar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The part of a device that Robolectric leaves to the test: the app is installed signed, with the
 * permissions its manifest asks granted, and its servers answer (the stand-in server).
 */
public final class Host {

    private Host() {
    }

    public static Application install() {
        // The server is started if needed and then reset, so each test starts from the same
        // accounts and lives, whatever ran before.
        StandInServer.ensureStarted();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Any signature will do as long as one is present, so code that reads the app's signatures
        // finds one.
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        return app;
    }

    /** Runs the main looper until the condition holds (background work answers on it). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 20 s. Each round runs every task already due on the main looper, checks the
        // condition, then sleeps 20 ms so worker threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the pause fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}

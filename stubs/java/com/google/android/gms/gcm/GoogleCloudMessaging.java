package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging: register gives this installation a
 * registration id for the senders asked, the same one for as long as the process lives.
 */
public class GoogleCloudMessaging {

    /**
     * Stands for the device's own identity towards the push service.
     */
    private static final String DEVICE_KEY = UUID.randomUUID().toString();

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns a hexadecimal id derived from the package, the senders and the device key.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        try {
            // Computed locally with no network, so it returns at once; the library's register asks
            // Google's servers and blocks until they answer.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String source = mPackageName + "|" + String.join(",", senderIds) + "|" + DEVICE_KEY;
            StringBuilder id = new StringBuilder();
            for (byte b : digest.digest(source.getBytes(StandardCharsets.UTF_8))) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

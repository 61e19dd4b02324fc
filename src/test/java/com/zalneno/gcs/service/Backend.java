package com.zalneno.gcs.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.utils.ShareUtils;

import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.Store;

/** The backend stand-in for the tests: started once, reset to its seed, and waiting for its answers. */
public final class Backend {
    private Backend() {
    }

    /** Starts the stand-in (once) and puts its data back to the seed. */
    public static Store reset() {
        BackendServer.start();
        BackendServer.reset();
        return BackendServer.store();
    }

    /** Runs the main looper until the condition holds: answers arrive on it from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves what a login saves for a seeded customer, with a token the stand-in issued. */
    public static void signIn(String userId) {
        Store store = BackendServer.store();
        JsonObject c;
        String token;
        synchronized (store) {
            c = store.customers.get(userId);
            token = store.token(userId);
        }
        ShareUtils.setString(DigitalApp.context, "access_token", token);
        for (String key : new String[]{"userId", "phonenumber", "acount", "hxPassword", "isRealname"}) {
            ShareUtils.setString(DigitalApp.context, key, c.has(key) ? c.get(key).getAsString() : null);
        }
        ShareUtils.setString(DigitalApp.context, "hasPassword", c.has("password") ? "1" : "0");
    }
}

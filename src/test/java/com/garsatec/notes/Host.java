package com.garsatec.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Does what Android does beside the app in Robolectric: runs the services it starts and the
 * main thread while background work answers.
 */
final class Host {

    private Host() {
    }

    /**
     * Creates and starts each service the app asked for, and waits until it stops itself.
     */
    static void runStartedServices() throws Exception {
        Intent next;
        // Loops until none is queued, so services started while one runs are run too.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            final Service service = Robolectric.buildService(type, next).create().startCommand(0, 1).get();
            // Service work answers on another thread; the wait ends once the service calls
            // stopSelf.
            idleUntil(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /**
     * Runs the main looper until done holds, for ten seconds at most.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 20 ms pause gives background threads time to post their results.
            Thread.sleep(20);
        }
    }
}

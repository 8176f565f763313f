package testsupport;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the main looper is PAUSED under Robolectric, so what Rx observeOn(mainThread), EventBus MAIN or Glide
 * post from a background thread runs only when the test idles it. idleUntil idles it until cond holds or ms pass, and
 * returns cond's last value.
 */
public final class Loopers {
    private Loopers() {
    }

    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }
}

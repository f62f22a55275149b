package ktc.CTC_Driver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Shared test helpers: the server stand-in, started once for the run, and waiting for the app's
 * background HTTP calls to come back to the main thread.
 */
public class App {

	public static void server() {
		// the server stand-in is started here once it exists
	}

	/** Runs the main looper until the app's requests have had time to come back. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

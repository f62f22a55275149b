package ktc.CTC_Driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;

import ctc.server.CtcServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test helpers: the server stand-in (started once for the run), MainActivity started as
 * the app starts it, and waiting for the app's HTTP calls to come back to the main thread.
 */
public class App {

	public static CtcServer server() {
		try {
			return CtcServer.start(Integer.getInteger("http.proxyPort"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
	}

	/** MainActivity as Intro starts it; with a saved login it logs in by itself. */
	public static MainActivity main() throws Exception {
		server();
		Field f = FragmentController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** MainActivity logged in with a saved account, as the auto-login at start does it. */
	public static MainActivity loggedIn(String account, String password, String phone) throws Exception {
		prefs().edit().putString("autoLogin", "true").putString("userName", account)
				.putString("passWord", password).putString("phonenum", phone).commit();
		final MainActivity main = main();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return main.isLogin();
			}
		});
		return main;
	}

	/**
	 * Runs the action with the app's requests sent to a proxy that, after reading each request,
	 * answers it with this HTTP status, or (status 0) drops the connection; then waits for them.
	 */
	public interface Action {
		void run() throws Exception;
	}

	public static void offline(final int status, Action action) throws Exception {
		final java.net.ServerSocket proxy = new java.net.ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					while (true) {
						java.net.Socket s = proxy.accept();
						java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
						int length = 0;
						for (String line; (line = in.readLine()) != null && !line.isEmpty();)
							if (line.toLowerCase().startsWith("content-length:"))
								length = Integer.parseInt(line.substring(15).trim());
						in.skipBytes(length);
						if (status != 0)
							s.getOutputStream().write(("HTTP/1.1 " + status + " Error\r\nContent-Length: 0\r\n\r\n").getBytes());
						s.close();
					}
				} catch (java.io.IOException e) {
				}
			}
		}.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			action.run();
			settle();
		} finally {
			System.setProperty("http.proxyPort", port);
			proxy.close();
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while, and until the app's HTTP requests have come back. */
	public static void settle() throws Exception {
		long start = System.currentTimeMillis();
		while (true) {
			boolean busy = requesting();
			shadowOf(Looper.getMainLooper()).idle();
			long spent = System.currentTimeMillis() - start;
			if (spent > 10000 || (spent >= 1000 && !busy && !requesting())) {
				return;
			}
			Thread.sleep(10);
		}
	}

	private static boolean requesting() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && "FinalHttp".equals(t.getName())) {
				return true;
			}
		}
		return false;
	}

	/** Clicks a view and waits for the answer. */
	public static void click(View v) throws Exception {
		assertTrue(v.performClick());
		settle();
	}

	/** Presses a dialog's button and waits for the answer. */
	public static void press(android.app.AlertDialog dialog, int which) throws Exception {
		assertTrue(dialog.getButton(which).performClick());
		settle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The shown alert dialog with this title, or null. */
	public static android.app.AlertDialog dialog(String title) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.AlertDialog && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) {
				return (android.app.AlertDialog) d;
			}
		}
		return null;
	}

	public static android.app.AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

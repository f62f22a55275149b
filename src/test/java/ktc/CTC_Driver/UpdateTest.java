/*
 * Tests the version offer and the notice dialog shown when App.main() opens the main screen.
 * Accepting the offer queues a service start; the test takes the start meant for UpdateService,
 * runs the service itself and reads the download progress text from the notification's custom
 * view. It expects the failure text with no activity started, both with a file written and with no
 * connection.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ctc.control.MainActivity;
import com.ctc.service.UpdateService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version check and update, and the newest notice at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private String notificationText() {
		// Notification id 1 is read, and its RemoteViews content is inflated into a throwaway
		// FrameLayout to get the text of notification_rate.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getNotification(1);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.notification_rate)).getText().toString();
	}

	@Test
	public void newVersionIsOfferedAndAForeignApkIsNotInstalled() throws Exception {
		MainActivity main = App.main();
		AlertDialog offer = App.dialog("发现新版本");
		assertNotNull(offer);
		App.press(offer, DialogInterface.BUTTON_POSITIVE);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// getNextStartedService takes each queued start in turn, so starts of other services are
		// skipped until UpdateService's is found.
		while (!start.getComponent().getClassName().equals(UpdateService.class.getName())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return notificationText().equals("下载失败");
			}
		});
		// The download ends in failure, and no activity is started even though a non-empty file
		// was written at the record path.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		java.io.File apk = new java.io.File(App.prefs().getString("CTC_RECORD_PATH", "") + "/CTC_Driver.apk");
		assertTrue(apk.length() > 0);

		// Run again with no connection, the service shows the same failure text.
		final Intent again = start; // no connection: told of the failure too
		App.offline(0, () -> {
			Robolectric.buildService(UpdateService.class, again).create().startCommand(0, 1);
			App.until(() -> notificationText().equals("下载失败"));
		});
	}

	@Test
	public void newestNoticeIsShownAndLeadsToTheNotices() throws Exception {
		MainActivity main = App.main();
		AlertDialog notice = App.dialog("物流通公告");
		assertEquals("本周京津冀地区货源大量增加。欢迎各位车主查看货源信息。",
				((TextView) notice.findViewById(R.id.txtNoticeMsg)).getText().toString());
		// Confirming the notice opens the notices page, named in the title bar.
		App.press(notice, DialogInterface.BUTTON_POSITIVE);
		assertEquals("公告", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}
}

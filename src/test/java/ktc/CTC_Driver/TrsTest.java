/*
 * Robolectric tests for member search and personal voice messages, the history screen and how
 * TrsService handles group pushes, plus the static helpers that TrsGroupTest imports. A push is an
 * intent carrying a map as JSON under "jsonStr", sent with sendBroadcast once startService has
 * created the service. top() replaces the running task list, which in these tests decides whether
 * a push starts a screen, goes to the open one or is only saved and notified. Recording is
 * simulated by touch events on the mic around writing bytes to the shadow recorder's output path.
 * history() reads the saved records straight from the chat database.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ctc.control.MainActivity;
import com.ctc.db.MyDBHelper;
import com.ctc.fragment.TrsFragment;
import com.ctc.service.TrsService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** Member search and voice message, the history, TrsService and the personal voice message; TrsService's routing. */
@RunWith(RobolectricTestRunner.class)
public class TrsTest {

	static void touch(View v, int action) {
		// Coordinates and times are all zero; the event carries only the action.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Holds the mic: the microphone's part (a file where the recorder writes), then lets go. */
	static void hold(View mic, Callable<MediaRecorder> recorder) throws Exception {
		touch(mic, MotionEvent.ACTION_DOWN);
		// The recorder is read through the Callable only after the press, because the screen's
		// field is read at that point and not when hold is called. The file is written before the
		// release, so it exists when the release is handled.
		speak(recorder.call());
		touch(mic, MotionEvent.ACTION_UP);
	}

	static void speak(MediaRecorder recorder) throws Exception {
		// Writes the five bytes of "voice" to the path the recorder was given, so a non-empty file
		// exists there.
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), "voice".getBytes());
	}

	/** A voice file as the app keeps it, known to the media player (1 s long). */
	static File media(String file) {
		// Files live under KTC_TRS in external storage. The MediaInfo gives a 1000 ms length and
		// no preparation delay, which is the 1 s that
		// groupVoicePushesOpenTrsGroupWhichPlaysThemInOrder idles for.
		File f = new File(Environment.getExternalStorageDirectory(), "KTC_TRS/" + file);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return f;
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Takes arguments as key, value pairs, kept in insertion order by the LinkedHashMap. An
		// odd count leaves the last key unpaired and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	static void toast(final String text) throws Exception {
		// Waits until the latest toast equals the text.
		App.until(() -> text.equals(App.toast()));
	}

	static Intent push(String action, Map<String, String> m) {
		// The map becomes a JSON object string under the "jsonStr" extra. A null action is allowed
		// and is used to build the intent for an explicit activity.
		return new Intent(action).putExtra("jsonStr", new JSONObject(m).toString());
	}

	/** A group voice push of the kept file, as the server words it. */
	static Map<String, String> groupVoice() {
		return map("voiceGroup_FileName", "TRS_welcome.mp4", "voiceGroup_strID", "1004", "voiceGroup_strName", "赵六",
				"voiceGroup_hp", "13600136004", "voiceGroup_time", "2024/06/01 10:00:00", "voiceGroup_RoomName", "石家庄车友群");
	}

	/** The saved group chat and voice records: "id|data" each. */
	static List<String> history() {
		// The SQLite expression joins id and data with "|". For example, a chat from one sender
		// reads "sender|message".
		return history("id || '|' || data");
	}

	/** The saved group chat and voice records, each as the SQL expression gives it. */
	static List<String> history(String expression) {
		List<String> l = new ArrayList<String>();
		Application app = RuntimeEnvironment.getApplication();
		// Opens the same database file at version 1 with the app's own table create string.
		MyDBHelper db = new MyDBHelper(app, "TRS_Group_Chatting.db", 1, app.getString(R.string.MyHistotyTableCreate), "");
		// The expression is put straight into the SELECT. Rows come back in idx order, and the
		// tests read index 0 as the first saved record.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT " + expression + " FROM ChattingHistoty ORDER BY idx", null);
		while (c.moveToNext())
			l.add(c.getString(0));
		// The cursor and the helper are closed before returning, so each call opens the database
		// afresh.
		c.close();
		db.close();
		return l;
	}

	/** The screen on top: one of the app's activities, or (null) another app's. */
	static void top(Class<?> activity) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		// Null stands for a launcher component from another package, so no screen of the app is on
		// top.
		t.topActivity = activity == null ? new ComponentName("com.android.launcher", "Launcher") : new ComponentName(app, activity);
		// The task list is replaced with this one task each time.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	static Application startService() throws Exception {
		App.server();
		// The service is created and started with flags 0 and start id 1; the application is
		// returned for sending broadcasts.
		Robolectric.buildService(TrsService.class).create().startCommand(0, 1);
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void searchAMemberThenCallOrSendAVoiceMessage() throws Exception {
		// An empty search gives the prompt toast and an unknown name the not-found toast. The
		// partial number "1390013" yields one row.
		MainActivity main = App.loggedIn("zhangsan", "123456", "13800138001");
		App.click(main.findViewById(R.id.btnMain3));
		final TrsFragment trs = (TrsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View search = trs.getView().findViewById(R.id.btnSearch);
		EditText hint = (EditText) trs.getView().findViewById(R.id.txtData);
		App.click(search);
		assertEquals("请输入对方的手机号码或姓名", App.toast());
		hint.setText("无此人");
		App.click(search);
		toast("抱歉，未找到相关用户，请检查输入内容或稍后再试");
		hint.setText("1390013");
		App.click(search);
		final ListView list = (ListView) trs.getView().findViewById(R.id.list);
		App.until(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		// In the row's dialog, item 0 dials the member's number and item 1 opens the voice dialog
		// with its mic.
		shadowOf(App.dialog()).clickOnItem(0);
		assertEquals("tel:13900139002", shadowOf(main).getNextStartedActivity().getDataString());
		list.performItemClick(null, 0, 0);
		shadowOf(App.dialog()).clickOnItem(1);
		hold(App.dialog().findViewById(R.id.btnMic), () -> trs.recorder);
		toast("发送成功");
		// The voice is stored for recipient 1002 with the sender's name and target id 1001, and
		// its file is among the server's uploaded files.
		Map<String, String> voice = App.server().lastVoiceMessage("1002");
		assertEquals("张三", voice.get("voice_strName"));
		assertEquals("1001", voice.get("voice_targetID"));
		assertTrue(App.server().fileNames().contains(voice.get("voice_FileName")));
	}

	@Test
	public void personalVoiceMessagePlaysRewindsAndIsAnswered() throws Exception {
		// The receiving member is 1002. The explicit intent carries the pushed voice, whose file
		// must be downloaded and then played.
		App.server();
		App.prefs().edit().putString("cwnum", "1002").commit();
		File f = media("TRS_welcome.mp4");
		Map<String, String> m = map("voice_FileName", "TRS_welcome.mp4", "voice_strName", "张三", "voice_hp", "13800138001",
				"voice_time", "2024-06-01 10:00:00", "voice_targetID", "1001", "voice_targetCode", "车主");
		final Intent start = push(null, m).setClass(RuntimeEnvironment.getApplication(), NotiServiceVoiceView.class);
		final NotiServiceVoiceView view = Robolectric.buildActivity(NotiServiceVoiceView.class, start).setup().get();
		App.until(() -> view.player != null);
		assertTrue(f.exists());
		AlertDialog pop = App.dialog();
		String text = ((TextView) pop.findViewById(R.id.lblContent)).getText().toString();
		assertTrue(text, text.contains("发送人： 张三") && text.contains("13800138001") && text.contains("2024-06-01 10:00:00"));
		assertTrue(view.player.isPlaying());
		Object first = view.player;
		// Rewind replaces the player with a new one that plays again.
		App.click(pop.findViewById(R.id.btnRewind));
		assertNotSame(first, view.player);
		assertTrue(view.player.isPlaying());

		App.click(pop.findViewById(R.id.btnReply));
		// Replying offline gives the failure toast. Replying online sends the voice to 1001 and
		// closes the screen.
		App.offline(0, () -> { // not sent: told so
			hold(App.dialog().findViewById(R.id.btnMic), () -> view.recorder);
			toast("发送失败");
		});
		hold(App.dialog().findViewById(R.id.btnMic), () -> view.recorder);
		toast("发送成功");
		assertEquals("李四", App.server().lastVoiceMessage("1001").get("voice_strName"));
		assertTrue(view.isFinishing());

		// The same intent is reused with target id "0", and a reply to that is refused with a
		// toast.
		m.put("voice_targetID", "0");
		final NotiServiceVoiceView fromService = Robolectric.buildActivity(NotiServiceVoiceView.class,
				start.putExtra("jsonStr", new JSONObject(m).toString())).setup().get();
		App.until(() -> fromService.player != null);
		App.click(App.dialog().findViewById(R.id.btnReply));
		assertEquals("您无法回复该信息 ", App.toast());
	}

	@Test
	public void groupVoicePushesOpenTrsGroupWhichPlaysThemInOrder() throws Exception {
		// With no task list set, the push starts TRS_Group, which plays the voice and saves it to
		// history.
		Application app = startService();
		media("TRS_welcome.mp4");
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, groupVoice()));
		App.settle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(TRS_Group.class.getName(), open.getComponent().getClassName());
		final TRS_Group group = Robolectric.buildActivity(TRS_Group.class, open).setup().get();
		App.until(() -> group.player != null);
		assertTrue(group.player.isPlaying());
		final TextView info = (TextView) group.findViewById(R.id.lblVoiceInfo);
		assertEquals("赵六[重听]", info.getText().toString());
		assertEquals("赵六|小组聊天[重听]\nTRS_welcome.mp4", history().get(0));
		// the next push, handed on to the open screen, plays when the first has ended
		top(TRS_Group.class);
		Map<String, String> next = groupVoice();
		next.put("voiceGroup_strName", "孙七");
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, next));
		App.settle();
		assertEquals("赵六[重听]", info.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		App.until(() -> "孙七[重听]".equals(info.getText().toString()));
	}

	@Test
	public void historyShowsTheSavedGroupChat() throws Exception {
		// With MainActivity on top, a chat push is saved, and the wake lock it takes is released
		// by the time things settle.
		MainActivity main = App.loggedIn("sunqi", "123456", "13500135005");
		Application app = startService();
		top(MainActivity.class);
		app.sendBroadcast(push(TrsService.ACTION_CHAT_GROUP, map("chatGroup_name", "北京货运交流", "chatGroup_id", "李四",
				"chatGroup_msg", "京藏高速堵车", "chatGroup_date", "2024-06-01", "chatGroup_time", "10:00:00")));
		App.settle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen woke, and was let go
		App.click(main.findViewById(R.id.btnMain5));
		TRS_History h = Robolectric.buildActivity(TRS_History.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) h.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// A history row shows room, sender, then date and time, separated by two spaces, with the
		// message below.
		assertEquals("北京货运交流  李四  2024-06-01 10:00:00", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("京藏高速堵车", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	private static String note(NotificationManager nm) {
		// Text of the first notification posted.
		return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * TrsService routes each push by the HomeKeyCheck flag, the call state, the two join switches
	 * and the screen on top.
	 */
	@Test
	public void trsServiceRoutesByJoinSwitchCallStateAndScreenOnTop() throws Exception {
		final Application app = startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// the home key left the chat on top: it is opened again with the voice pending
		top(TRS_Group_Chatting.class);
		// With HomeKeyCheck set and the chat on top, the chat screen is started again with the
		// pending flag set. No notification is posted and the wake lock is released.
		App.prefs().edit().putBoolean("HomeKeyCheck", true).commit();
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, groupVoice()));
		App.settle();
		assertEquals(TRS_Group_Chatting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(App.prefs().getBoolean("voiceGroupState_PendingIntent", false));
		assertEquals(0, shadowOf(nm).size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// in a call: downloaded, saved and notified
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, groupVoice()));
		App.until(() -> history().size() == 1);
		assertTrue(media("TRS_welcome.mp4").exists());
		assertEquals("赵六 : [聊天室] 收到语音消息", note(nm));

		// voice switched off, another app on top: saved only
		nm.cancelAll();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		App.prefs().edit().putString("TrsGourpJoin", "False").commit();
		top(null);
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, groupVoice()));
		App.until(() -> history().size() == 2);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// chat switched off, another screen on top: saved and notified
		App.prefs().edit().putString("ChatGourpJoin", "False").commit();
		top(TRS_Group.class);
		app.sendBroadcast(push(TrsService.ACTION_CHAT_GROUP, map("chatGroup_name", "石家庄车友群", "chatGroup_id", "赵六",
				"chatGroup_msg", "到了", "chatGroup_date", "2024-06-01", "chatGroup_time", "10:00:00")));
		App.settle();
		assertEquals("赵六|到了", history().get(2));
		assertEquals("赵六 : 到了", note(nm));

		guarded(app, TrsService.ACTION_CHAT_GROUP);
	}

	/** Only a sender holding the app's push permission reaches the receivers of the action, not another app. */
	static void guarded(Application app, String action) {
		// Every registered receiver that handles the action must require the JPush message
		// permission, and there must be at least one.
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.intentFilter.hasAction(action)) {
				assertEquals(Manifest.permission.JPUSH_MESSAGE, w.broadcastPermission);
				receivers++;
			}
		assertTrue(receivers > 0);
	}
}

/*
 * Robolectric tests that drive the group screen, the group list it opens, the member list and the
 * group chat against the server object from App.server(), then check that server's records, the
 * shared preferences and the saved chat history. Helpers commit the member number under "cwnum"
 * before building a group screen, create a group through the name dialog, open the list from one
 * of two join buttons and tap a row by its name. Pushes reach the screens through TrsService,
 * using TrsTest's helpers that first set which screen is on top. Results that arrive later are
 * awaited with App.until rather than read right after a click.
 */
package ktc.CTC_Driver;

import static ktc.CTC_Driver.TrsTest.history;
import static ktc.CTC_Driver.TrsTest.hold;
import static ktc.CTC_Driver.TrsTest.media;
import static ktc.CTC_Driver.TrsTest.push;
import static ktc.CTC_Driver.TrsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ctc.control.MainActivity;
import com.ctc.service.TrsService;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The TRS group, the group list, its members and the group chat; joining, deleting, the empty chat message. */
@RunWith(RobolectricTestRunner.class)
public class TrsGroupTest {

	private static TRS_Group group(String cwnum) throws Exception {
		// App.server() is called before the screen is built, and the member number is committed
		// synchronously, so the value is already stored when setup runs the activity's onCreate.
		App.server();
		App.prefs().edit().putString("cwnum", cwnum).commit();
		return Robolectric.buildActivity(TRS_Group.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void make(TRS_Group g, final String name) throws Exception {
		// Creates a group by clicking create, typing into the dialog's txtData field and pressing
		// OK. The GroupName preference only reaches the new name after the reply is handled, so
		// waiting on it marks the end of the round trip.
		App.click(g.findViewById(R.id.btnMake));
		AlertDialog d = App.dialog();
		((EditText) d.findViewById(R.id.txtData)).setText(name);
		App.press(d, DialogInterface.BUTTON_POSITIVE);
		App.until(() -> name.equals(App.prefs().getString("GroupName", "")));
	}

	private static TRS_Group_List list(TRS_Group g, int button) throws Exception {
		// Builds the list activity from the intent the group screen actually started, so it gets
		// the extras that screen put on it. It then waits for at least one row and lets pending
		// work run before returning.
		App.click(g.findViewById(button));
		final TRS_Group_List l = Robolectric.buildActivity(TRS_Group_List.class, shadowOf(g).getNextStartedActivity()).setup().get();
		App.until(() -> rows(l).getCount() > 0);
		App.settle();
		return l;
	}

	private static ListAdapter rows(TRS_Group_List l) {
		return ((ListView) l.findViewById(R.id.list)).getAdapter();
	}

	private static void tap(TRS_Group_List l, String name) throws Exception {
		int i = 0;
		// Finds the row whose IconTextItem holds the name in data field 0. The found index is
		// passed to performItemClick as both the position and the id.
		while (!name.equals(((TRS_Group_List.IconTextItem) rows(l).getItem(i)).getData(0)))
			i++;
		((ListView) l.findViewById(R.id.list)).performItemClick(null, i, i);
		App.settle();
	}

	private static void password(String pwd) throws Exception {
		// Answers the password dialog that follows a tap on a group row, typing pwd and pressing
		// OK.
		AlertDialog d = App.dialog();
		((EditText) d.findViewById(R.id.txtData)).setText(pwd);
		App.press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Covers the whole group screen. Opening the chat with no room gives a dialog. The two off
	 * switches store "False" under both join keys. btnUnUse stores "True" again and shows btnUse.
	 */
	@Test
	public void trsGroupSwitchesCreateRecordAndIncomingVoice() throws Exception {
		MainActivity main = App.loggedIn("wangwu", "123456", "13700137003");
		App.click(main.findViewById(R.id.btnMain7));
		final TRS_Group g = Robolectric.buildActivity(TRS_Group.class, shadowOf(main).getNextStartedActivity()).setup().get();
		App.click(g.findViewById(R.id.btnChatting));
		assertEquals("未找到该房间", shadowOf(App.dialog()).getMessage().toString());
		App.click(g.findViewById(R.id.btnUse_chatting));
		App.click(g.findViewById(R.id.btnUse));
		assertEquals("False", App.prefs().getString("ChatGourpJoin", ""));
		assertEquals("False", App.prefs().getString("TrsGourpJoin", ""));
		App.click(g.findViewById(R.id.btnUnUse));
		assertEquals("True", App.prefs().getString("TrsGourpJoin", ""));
		assertEquals(View.VISIBLE, g.findViewById(R.id.btnUse).getVisibility());

		App.click(g.findViewById(R.id.btnMake));
		// Confirming the create dialog with no name gives the prompt dialog instead of a group.
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入正确的房间名", shadowOf(App.dialog()).getMessage().toString());
		make(g, "冀鲁车队");
		// The server's groupIdx for the member must equal the GroupIDX preference. GroupAdmin
		// becomes the creator's own number, 1003.
		final String idx = App.server().member("wangwu").get("groupIdx");
		assertEquals(idx, App.prefs().getString("GroupIDX", ""));
		assertEquals("1003", App.prefs().getString("GroupAdmin", ""));
		assertEquals("聊天室名称 >冀鲁车队", text(g, R.id.lblGroupName));

		File recording = new File(Environment.getExternalStorageDirectory(), "KTC_Driver/TRSSendMessage.mp4");
		// The first hold runs under App.offline, so the upload fails and the recording stays on
		// disk. The second hold succeeds, the server gets the voice and the file is deleted.
		App.offline(500, () -> hold(g.findViewById(R.id.btnMic), () -> g.recorder));
		assertTrue(recording.exists()); // refused by the server: kept, and nothing more sent
		hold(g.findViewById(R.id.btnMic), () -> g.recorder);
		App.until(() -> App.server().lastGroupVoice(idx) != null);
		assertFalse(recording.exists());
		Map<String, String> voice = App.server().lastGroupVoice(idx);
		assertEquals("王五", voice.get("voiceGroup_strName"));

		// the server's push of it, handed on by TrsService to this screen on top
		Application app = TrsTest.startService();
		// With TRS_Group set as the top screen, the service hands the push to the open screen,
		// which is built already as g.
		TrsTest.top(TRS_Group.class);
		// Registers the pushed file with the media player shadow so it has a length and can play.
		media(voice.get("voiceGroup_FileName"));
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, voice));
		App.until(() -> g.player != null);
		assertEquals("王五[重听]", text(g, R.id.lblVoiceInfo));
		// The pushed voice is saved as the sender's name in id and, in data, a label and then the
		// file name on a second line. The room column holds the group's name.
		assertEquals("王五|小组聊天[重听]\n" + voice.get("voiceGroup_FileName"), history().get(0));
		assertEquals("冀鲁车队", history("room").get(0));
		Object first = g.player;
		// Tapping the info label replays the voice with a new player, not the first one.
		App.click(g.findViewById(R.id.lblVoiceInfo));
		assertNotSame(first, g.player);
		assertTrue(g.player.isPlaying());

		((SeekBar) g.findViewById(R.id.mSeekBar)).setProgress(3);
		assertEquals("音量>>3", text(g, R.id.lblVolumn));
	}

	@Test
	public void joinAListedGroupAndShowIt() throws Exception {
		// Member 1005 on a device that reports no mobile network and a connected Wi-Fi one. The
		// group list still loads its three rows there.
		TRS_Group g = group("1005");
		// a Wi-Fi-only device: no mobile network at all
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final TRS_Group_List l = list(g, R.id.btnJoin1);
		assertEquals(3, rows(l).getCount());
		((EditText) l.findViewById(R.id.txtData)).setText("无此小组"); // no match: no rows left
		// A search text that matches no group empties the list. "长途" leaves exactly one row.
		App.click(l.findViewById(R.id.btnSearch));
		App.until(() -> rows(l).getCount() == 0);
		((EditText) l.findViewById(R.id.txtData)).setText("长途");
		App.click(l.findViewById(R.id.btnSearch));
		App.until(() -> rows(l).getCount() == 1);
		tap(l, "全国长途车队");
		// Tapping the row joins directly, with no password dialog. The list finishes with
		// RESULT_OK and the server records groupIdx "3" for the member.
		App.until(() -> l.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertEquals("3", App.server().member("sunqi").get("groupIdx"));
		assertEquals("全国长途车队", App.prefs().getString("GroupName", ""));
		// Hands the list's result back to the group screen, which then shows the joined group's
		// name.
		shadowOf(g).receiveResult(l.getIntent(), Activity.RESULT_OK, shadowOf(l).getResultIntent());
		assertEquals("聊天室名称 >全国长途车队", text(g, R.id.lblGroupName));
	}

	@Test
	public void groupMembers() throws Exception {
		// Group preferences are committed before the screen is built, so the count label reads
		// GroupSum "2".
		App.prefs().edit().putString("GroupIDX", "1").putString("GroupName", "北京货运交流").putString("GroupSum", "2").commit();
		TRS_Group g = group("1002");
		assertEquals("加入人数 >2 名", text(g, R.id.lblGroupCount));
		App.click(g.findViewById(R.id.lblGroupCount));
		final TRS_Group_Member_List m = Robolectric.buildActivity(TRS_Group_Member_List.class, shadowOf(g).getNextStartedActivity()).setup().get();
		final ListAdapter rows = ((ListView) m.findViewById(R.id.list)).getAdapter();
		App.until(() -> rows.getCount() > 0);
		boolean found = false;
		for (int i = 0; i < rows.getCount(); i++)
			found |= "李四  (1002)".equals(rows.getItem(i));
		assertTrue(found);
		assertEquals("小组成员 (" + rows.getCount() + ")", text(m, R.id.lblData));
	}

	@Test
	public void groupChatSendReceiveReplayRecordAndDelete() throws Exception {
		// Seeds membership of group 4. Sending a message adds one bubble and makes it the server's
		// last chat message for that group.
		App.prefs().edit().putString("GroupIDX", "4").putString("GroupName", "石家庄车友群").commit();
		TRS_Group g = group("1001");
		App.click(g.findViewById(R.id.btnChatting));
		final TRS_Group_Chatting c = Robolectric.buildActivity(TRS_Group_Chatting.class, shadowOf(g).getNextStartedActivity()).setup().get();
		final LinearLayout chat = (LinearLayout) c.findViewById(R.id.chat_layout);
		((EditText) c.findViewById(R.id.editchat)).setText("今天装车 #2");
		App.click(c.findViewById(R.id.Sendchatbtn));
		App.until(() -> chat.getChildCount() == 1);
		List<Map<String, String>> sent = App.server().chatMessages("4");
		assertEquals("今天装车 #2", sent.get(sent.size() - 1).get("chatGroup_msg"));
		assertEquals("今天装车 #2", ((TextView) chat.getChildAt(0).findViewById(R.id.mychat_tv)).getText().toString());

		// a chat and a voice pushed to the group, handed on by TrsService to this screen on top
		Application app = TrsTest.startService();
		// The chat screen's receiver for its own action must require the push permission.
		TrsTest.guarded(app, TRS_Group_Chatting.ReceiveChat_Acution);
		TrsTest.top(TRS_Group_Chatting.class);
		app.sendBroadcast(push(TrsService.ACTION_CHAT_GROUP, TrsTest.map("chatGroup_name", "石家庄车友群", "chatGroup_id", "赵六",
				"chatGroup_msg", "收到", "chatGroup_date", "2024-06-01", "chatGroup_time", "10:00:00")));
		media("TRS_welcome.mp4");
		// A voice whose file the server does not have is skipped. Only the chat and the second
		// voice reach the history and the screen.
		Map<String, String> gone = TrsTest.groupVoice(); // a file the server no longer has: skipped
		gone.put("voiceGroup_FileName", "TRS_gone.mp4");
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, gone));
		app.sendBroadcast(push(TrsService.ACTION_TRS_GROUP, TrsTest.groupVoice()));
		App.until(() -> c.player != null);
		// The member's own sent message is saved with an empty id, so its record starts with the
		// separator.
		assertEquals("[|今天装车 #2, 赵六|收到, 赵六|小组聊天[重听]\nTRS_welcome.mp4]", history().toString());
		Object first = c.player;
		// Bubble 2 is the voice, after the own message at 0 and the received chat at 1. Tapping it
		// replays with a new player.
		App.click(chat.getChildAt(2).findViewById(R.id.otherchat_tv));
		assertNotSame(first, c.player);
		assertTrue(c.player.isPlaying());

		// a volume key held past 30 s: sent by itself
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Writes the recording file without a mic release, so only the time limit ends the
		// recording.
		TrsTest.speak(c.recorder);
		// Advances the main looper 31 s, past the 30 s limit. The recording is sent on its own
		// with a toast, then confirmed by the success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("录音时间过长，已自动发送", App.toast());
		toast("发送成功");
		assertEquals("张三", App.server().lastGroupVoice("4").get("voiceGroup_strName"));

		// opened again: the history under its date and room headers; then deleted from the menu
		TRS_Group_Chatting again = Robolectric.buildActivity(TRS_Group_Chatting.class).setup().get();
		View mine = ((LinearLayout) again.findViewById(R.id.chat_layout)).getChildAt(0);
		assertEquals(sent.get(sent.size() - 1).get("chatGroup_date"), ((TextView) mine.findViewById(R.id.mydate_tv)).getText().toString());
		assertEquals("石家庄车友群", ((TextView) mine.findViewById(R.id.myroom_tv)).getText().toString());
		// Deleting from the menu and confirming the dialog empties the saved history and finishes
		// the screen.
		shadowOf(again).clickMenuItem(R.id.chatting_data_delete);
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(history().isEmpty());
		assertTrue(again.isFinishing());
	}

	@Test
	public void joinAnswersWrongPasswordFailureAndJoined() throws Exception {
		// Member 1006 first creates a group of its own, so there is one it can delete while the
		// list is open.
		final TRS_Group g = group("1006");
		make(g, "临时#1车队");
		final TRS_Group_List l = list(g, R.id.btnJoin2);
		tap(l, "广东冷链车队");
		// A wrong password gives the error toast and does not join.
		password("0000");
		toast("密码错误");

		// the group is gone before the tap: "0"
		App.click(g.findViewById(R.id.btnDeleteGroup));
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
		App.until(() -> g.isFinishing());
		tap(l, "临时#1车队");
		assertEquals("加入小组失败", App.toast());
		assertEquals("0", App.server().member("zhouba").get("groupIdx"));

		tap(l, "广东冷链车队");
		// The right password joins group 5. The list finishes with the group's name in its result
		// intent, and GroupAdmin reads 1006.
		password("12#34");
		App.until(() -> l.isFinishing());
		assertEquals("5", App.server().member("zhouba").get("groupIdx"));
		assertEquals("广东冷链车队", shadowOf(l).getResultIntent().getStringExtra("GroupName"));
		assertEquals("1006", App.prefs().getString("GroupAdmin", ""));
	}

	@Test
	public void onlyTheAdminDeletesTheGroup() throws Exception {
		// GroupAdmin is 1001 but the member is 1004, so delete is refused with a toast and the
		// server keeps the member in group 4.
		App.prefs().edit().putString("GroupIDX", "4").putString("GroupName", "石家庄车友群").putString("GroupAdmin", "1001").commit();
		final TRS_Group g = group("1004");
		App.click(g.findViewById(R.id.btnDeleteGroup));
		assertEquals("只有创建者才可以删除", App.toast());
		assertEquals("4", App.server().member("zhaoliu").get("groupIdx"));

		// Once the member has created its own group, delete shows the confirm dialog. Confirming
		// resets the server's groupIdx to "0" and GroupName to "未参加", and closes the screen.
		make(g, "保定车友");
		App.click(g.findViewById(R.id.btnDeleteGroup));
		assertEquals("删除小组", shadowOf(App.dialog()).getTitle().toString());
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
		App.until(() -> g.isFinishing());
		assertEquals("0", App.server().member("zhaoliu").get("groupIdx"));
		assertEquals("未参加", App.prefs().getString("GroupName", ""));
		assertTrue(g.isFinishing());
	}

	@Test
	public void anEmptyChatMessageIsNotSent() throws Exception {
		App.prefs().edit().putString("GroupIDX", "4").putString("GroupName", "石家庄车友群").commit();
		group("1001");
		TRS_Group_Chatting c = Robolectric.buildActivity(TRS_Group_Chatting.class).setup().get();
		int before = App.server().chatMessages("4").size();
		// Both the empty text and text made only of spaces and a newline are refused with the
		// prompt toast. The send button stays enabled, nothing reaches the server and no bubble is
		// added.
		for (String empty : new String[] { "", " \n " }) {
			((EditText) c.findViewById(R.id.editchat)).setText(empty);
			App.click(c.findViewById(R.id.Sendchatbtn));
			assertEquals("请输入要发送的内容", App.toast());
			assertTrue(c.findViewById(R.id.Sendchatbtn).isEnabled());
		}
		assertEquals(before, App.server().chatMessages("4").size());
		assertEquals(0, ((LinearLayout) c.findViewById(R.id.chat_layout)).getChildCount());
	}
}

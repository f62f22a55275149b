/*
 * Robolectric tests drive the cargo page, the read-aloud page and the saved-cargo page through
 * MainActivity, with App's test server adding postings and recording what each user saved. The
 * helpers reach the fragment FragmentController currently shows, read its list as CarordObject
 * carordnums, tap rows, pull the list down and pause and resume the activity. Each test logs in
 * (or stays logged out), clicks a home button, then checks titles, rows, dialogs, toasts and
 * server state. Timed refreshes and speech are moved on by idling the main looper rather than by
 * waiting in real time.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.CarordObject;
import com.ctc.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The cargo list, cargo read aloud and saved cargo, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CargoTest {

	/**
	 * Milliseconds in a day, 86,400,000. The 24L makes the product a long, so the later 60 * DAY
	 * (5,184,000,000) does not overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Looked up again on every call, so after a click that switches fragments it returns the new
	 * page's view.
	 */
	private static View page(MainActivity main) {
		return FragmentController.getInstance(main).currentFragment.mFragment.getView();
	}

	/**
	 * Casts whatever R.id.list is on the current page, so it fails on a page that has no such
	 * ListView.
	 */
	private static ListView list(MainActivity main) {
		return (ListView) page(main).findViewById(R.id.list);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The carordnums the list shows, top first. */
	private static List<String> rows(MainActivity main) {
		// The adapter is fetched again on each pass, so the result reflects the list at the moment
		// of the call; every item must be a CarordObject or the cast fails.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list(main).getAdapter().getCount(); i++)
			l.add(((CarordObject) list(main).getAdapter().getItem(i)).getCarordnum());
		return l;
	}

	/** Taps a row of the page's list and returns the dialog it opens. */
	private static AlertDialog tap(MainActivity main, int position) throws Exception {
		// Compares the latest dialog by identity before and after the click, so a tap that only
		// shows a toast (not logged in) returns null rather than a stale dialog.
		AlertDialog before = App.dialog();
		ListView list = list(main);
		shadowOf(list).performItemClick(position);
		App.settle();
		return App.dialog() == before ? null : App.dialog();
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	/** Pulls the list down, as a finger does. */
	private static void pull(MainActivity main) throws Exception {
		View pull = page(main).findViewById(R.id.refresh_root);
		// Down at y 50, move to y 80, up at y 200, all at x 100: a downward drag of 150 pixels.
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 80 }, { MotionEvent.ACTION_UP, 200 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		App.settle();
	}

	/** The app leaves the screen and comes back to it. */
	private static void pauseAndResume(MainActivity main) throws Exception {
		// Pause then resume through the instrumentation, in that order, as when the user leaves
		// the screen and returns.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		App.settle();
	}

	private static void advance(long ms) throws Exception {
		// Runs the main-looper tasks due within ms, so handlers posted with a delay fire without
		// real waiting.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		App.settle();
	}

	@Test
	public void cargoListShowsTheNewestAndSavesOne() throws Exception {
		MainActivity main = App.loggedIn("sunqi", "123456", "13500135005");
		App.click(main.findViewById(R.id.btnMain1));
		assertEquals("货物信息", text(main.getWindow().getDecorView(), R.id.tv_title));
		// The first page holds ten postings.
		assertEquals(10, rows(main).size());
		String num = App.server().addPosting("河北", "邢台", "天津", "和平", "13811100003X031986001111", "货源：邢台发天津 钢材30吨");
		App.offline(0, () -> pull(main)); // a failed refresh ends, so the next pull works
		pull(main); // pulled down: the newer ones come
		// Postings get consecutive numbers, so the one added before num is num - 1; both must lead
		// the list after the pull.
		assertEquals(Arrays.asList(num, String.valueOf(Long.parseLong(num) - 1)), rows(main).subList(0, 2));
		AlertDialog detail = tap(main, 0); // a paid member: straight to the detail
		View d = detail.getWindow().getDecorView();
		assertEquals("出发地:河北邢台", text(d, R.id.txtLoacity));
		assertEquals("货源：邢台发天津 钢材30吨", text(d, R.id.txtEtc));
		App.click(d.findViewById(R.id.btnCall));
		// The posting's phone field is "13811100003X031986001111", but only the part before the X
		// is dialed.
		assertEquals("tel:13811100003", shadowOf(main).getNextStartedActivity().getDataString());
		App.press(detail, DialogInterface.BUTTON_POSITIVE); // 收藏
		assertTrue(App.toast().startsWith("收藏信息成功"));
		assertTrue(App.server().savedCargo("sunqi").contains(num));
	}

	@Test
	public void tapOrVoiceNeedLoginThenMembership() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMain1));
		// Logged out, a tap opens no dialog; the toast asks for login and the side menu is shown
		// instead.
		assertEquals(null, tap(main, 0));
		assertEquals("请您先登录“物流通”", App.toast());
		assertTrue(main.findViewById(R.id.right_menu_frame).isShown());

		main = App.loggedIn("lisi", "123456", "13900139002"); // 准会员, free period
		App.click(main.findViewById(R.id.btnMain1));
		AlertDialog told = tap(main, 0);
		// A member in the free period is told of it first; accepting opens the detail of the
		// tapped row.
		assertTrue(shadowOf(told).getMessage().toString().contains("免费使用24小时"));
		App.press(told, DialogInterface.BUTTON_POSITIVE);
		assertEquals("出发地:" + ((CarordObject) list(main).getAdapter().getItem(0)).getLoacity(), text(App.dialog().getWindow().getDecorView(), R.id.txtLoacity));

		// Each row holds a user name, that user's phone, and the dialog title expected once
		// membership has ended.
		String[][] ended = { { "wangwu", "13700137003", "加入正式会员" }, { "zhaoliu", "13600136004", "请继续缴费" } };
		for (String[] m : ended) {
			main = App.loggedIn(m[0], "123456", m[1]);
			App.click(main.findViewById(R.id.btnMain1));
			AlertDialog d = tap(main, 0);
			assertEquals(m[2], title(d));
			App.press(d, DialogInterface.BUTTON_NEGATIVE);
			// The latest dialog is still the membership one, so declining opened no detail.
			assertTrue(App.dialog() == d); // no detail
			// The read-aloud button is refused with the same title, and the page stays on the
			// cargo list.
			App.click(page(main).findViewById(R.id.btnTTS));
			assertEquals(m[2], title(App.dialog()));
			assertEquals("货物信息", text(main.getWindow().getDecorView(), R.id.tv_title));
		}
	}

	@Test
	public void listPagesNewerAndOlderAndRefreshesOnlyAtTheTop() throws Exception {
		String first = App.server().addPosting("河北", "沧州", "山东", "德州", "13811100001", "货源：沧州发德州 玻璃10吨");
		long n = Long.parseLong(first);
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMain1));
		ListView list = list(main);
		assertEquals(10, rows(main).size());
		assertEquals(first, rows(main).get(0));

		// Bringing the tenth row into view loads ten older postings. Numbers fall by one per row,
		// so row 19 is n - 19.
		list.setSelection(9); // the end of the list asks for the older page
		App.settle();
		assertEquals(20, rows(main).size());
		assertEquals(String.valueOf(n - 19), rows(main).get(19));

		String newer = App.server().addPosting("河北", "沧州", "山东", "德州", "13811100002", "车源：9.6米厢式车 沧州去德州");
		advance(3000); // scrolled down: no automatic refresh
		assertEquals(first, rows(main).get(0));
		// The list is still scrolled down, which is why the new posting did not appear.
		assertTrue(list.getFirstVisiblePosition() > 0);
		list.setSelection(0);
		App.settle();
		advance(3000); // back at the top: refreshed after the interval
		assertEquals(newer, rows(main).get(0));
		// 20 loaded rows plus the one added newer.
		assertEquals(21, rows(main).size());

		pauseAndResume(main); // left and back: still refreshed
		String newest = App.server().addPosting("河北", "沧州", "山东", "德州", "13811100003", "车源：6.8米高栏车 沧州去德州");
		advance(3000);
		assertEquals(newest, rows(main).get(0));
	}

	@Test
	public void areaWheelsSaveTheChoiceAndReload() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMain1));
		View page = page(main);
		Button from = (Button) page.findViewById(R.id.btnSearch1), to = (Button) page.findViewById(R.id.btnSearch2);
		WheelView province = (WheelView) page.findViewById(R.id.wv_province), city = (WheelView) page.findViewById(R.id.wv_city);
		App.click(from);
		assertTrue(page.findViewById(R.id.layout_choose_city).isShown());
		// Province index 3 with city index 2 sets the button to "河北唐山".
		province.setCurrentItem(3);
		city.setCurrentItem(2);
		assertEquals("河北唐山", from.getText().toString());
		// Changing the province alone shows just its name, and the city saved below is "全部".
		province.setCurrentItem(2); // another province: its city list from "全部"
		assertEquals("天津", from.getText().toString());
		App.click(page.findViewById(R.id.btn_sure_choose));
		assertFalse(page.findViewById(R.id.layout_choose_city).isShown());
		assertEquals("天津", App.prefs().getString("fromProvince", ""));
		assertEquals("全部", App.prefs().getString("fromCity", ""));
		assertTrue(App.toast().startsWith("已保存！"));
		assertEquals("天津", from.getText().toString());
		assertTrue(rows(main).size() >= 2);
		for (int i = 0; i < rows(main).size(); i++)
			assertTrue(((CarordObject) list(main).getAdapter().getItem(i)).getLoacity().startsWith("天津"));
		// Counts the CargoList log lines that request older postings (type=2) for 天津; a short list
		// must send exactly one such request.
		int older = 0; // the end of the short list asks once for older ones, not again and again
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CargoList"))
			older += l.msg.contains("Area2=天津") && l.msg.endsWith("type=2") ? 1 : 0;
		assertEquals(1, older);

		App.click(to);
		province.setCurrentItem(1);
		// Cancel keeps "全国" on the button and saves nothing; getString's default "全国" also passes
		// when the key is absent.
		App.click(page.findViewById(R.id.btn_cancle_choose));
		assertEquals("全国", to.getText().toString());
		assertEquals("全国", App.prefs().getString("toProvince", "全国"));
	}

	@Test
	public void readAloudSpeaksShowsAndFollowsTheButtons() throws Exception {
		// This user's membership is in its free period, so the read-aloud button first shows the
		// free-period dialog.
		MainActivity main = App.loggedIn("zhouba", "123456", "13300133006"); // 准会员, free period
		App.click(main.findViewById(R.id.btnMain1));
		App.click(page(main).findViewById(R.id.btnTTS));
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE); // told of the free period first
		assertEquals("朗读货物信息", text(main.getWindow().getDecorView(), R.id.tv_title));
		View page = page(main);
		// Waits until the first item has replaced the "loading..." placeholder.
		App.until(() -> !text(page, R.id.txtRegist1).equals("loading..."));
		String newest = text(page, R.id.txtRegist2);

		// About three seconds per item: after that the next, older posting is shown.
		advance(3000); // spoken: the next one
		String second = text(page, R.id.txtRegist2);
		assertFalse(second.equals(newest));
		App.click(page.findViewById(R.id.btnState)); // pause
		// While paused the button reads "开始", and five more seconds leave the item unchanged.
		assertEquals("开始", text(page, R.id.btnState));
		advance(5000);
		assertEquals(second, text(page, R.id.txtRegist2));
		App.click(page.findViewById(R.id.btnState)); // resume
		advance(3000);
		String third = text(page, R.id.txtRegist2);
		assertFalse(third.equals(second));
		// Previous and next step one item without waiting for speech.
		App.click(page.findViewById(R.id.btnFront)); // previous
		assertEquals(second, text(page, R.id.txtRegist2));
		App.click(page.findViewById(R.id.btnBack)); // next
		assertEquals(third, text(page, R.id.txtRegist2));
		pauseAndResume(main); // left and back: the speech engine speaks again
		App.click(page.findViewById(R.id.btnBack));
		String fourth = text(page, R.id.txtRegist2);
		advance(3000);
		// After the pause and resume, items still move on by time, so speech drives the list
		// again.
		assertFalse(fourth.equals(text(page, R.id.txtRegist2)));

		App.click(page.findViewById(R.id.btn_callowner));
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The call button dials the phone number shown in txtRegist3.
		assertEquals("tel:" + text(page, R.id.txtRegist3), dial.getDataString());
		App.click(page.findViewById(R.id.btnRegist));
		assertTrue(App.toast().startsWith("添加成功"));
		// Saving the same item twice is refused, and the server keeps one copy.
		App.click(page.findViewById(R.id.btnRegist));
		assertTrue(App.toast().startsWith("该货物信息已被添加"));
		assertEquals(1, App.server().savedCargo("zhouba").size());
	}

	/**
	 * The date ago milliseconds before now as yyyy-MM-dd in the default time zone; day(0) is
	 * today.
	 */
	private static String day(long ago) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ago));
	}

	@Test
	public void savedCargoShowsTheLast30DaysAndDetail() throws Exception {
		MainActivity main = App.loggedIn("zhangsan", "123456", "13800138001");
		App.click(main.findViewById(R.id.btnMain2));
		assertEquals("交易记录", text(main.getWindow().getDecorView(), R.id.tv_title));
		// The saved list opens on the last 30 days, from 30 days back to today.
		assertEquals(day(30 * DAY), text(page(main), R.id.txtSDate));
		assertEquals(day(0), text(page(main), R.id.txtEDate));
		assertTrue(rows(main).containsAll(Arrays.asList("880026", "880019")));
		// 880003 lies outside that default range.
		assertFalse(rows(main).contains("880003"));
		AlertDialog detail = tap(main, rows(main).indexOf("880019"));
		assertEquals("出发地:河北保定", text(detail.getWindow().getDecorView(), R.id.txtLoacity));
		// In the saved list the positive button deletes rather than saves.
		assertEquals("删除", detail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	/** Picks a date in the dialog the date field opens. */
	private static void pick(MainActivity main, int field, long ago) throws Exception {
		App.click(page(main).findViewById(field));
		// The date field opens a DatePickerDialog, taken as the latest dialog. Calendar.MONTH is
		// zero-based, as updateDate expects.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() - ago);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		App.press(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void savedCargoDateRangeDeleteAndClear() throws Exception {
		MainActivity main = App.loggedIn("zhangsan", "123456", "13800138001");
		App.click(main.findViewById(R.id.btnMain2));
		// An end date 35 days back falls before the start 30 days back, so nothing is listed and
		// the empty toast shows.
		pick(main, R.id.txtEDate, 35 * DAY);
		assertEquals(day(35 * DAY), text(page(main), R.id.txtEDate));
		assertEquals(0, rows(main).size());
		assertEquals("暂无收藏信息,请到货物信息中添加", App.toast());
		// A range from 60 to 35 days back holds only 880003.
		pick(main, R.id.txtSDate, 60 * DAY);
		assertEquals(Arrays.asList("880003"), rows(main));

		App.press(tap(main, 0), DialogInterface.BUTTON_POSITIVE); // 删除
		assertEquals("记录已删除", App.toast());
		assertEquals(0, rows(main).size());
		assertFalse(App.server().savedCargo("zhangsan").contains("880003"));

		// From 60 to 2 days back, with 880003 gone, only 880010 is left.
		pick(main, R.id.txtEDate, 2 * DAY);
		assertEquals(Arrays.asList("880010"), rows(main));
		App.click(page(main).findViewById(R.id.btnConfig)); // 清空 asks first
		App.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("记录已清空！", App.toast());
		assertEquals(0, rows(main).size());
		List<String> saved = App.server().savedCargo("zhangsan");
		assertFalse(saved.contains("880010"));
		// Clearing removes only the records in the chosen range; 880019 and 880026 fall outside it
		// and remain.
		assertTrue(saved.contains("880019") && saved.contains("880026"));
	}
}

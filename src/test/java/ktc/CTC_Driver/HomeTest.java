/*
 * Tests of the home screen: which buttons need login, which pages they open, dialing the service
 * line, handing the login to the owner app, and back navigation. The last test builds a
 * FragmentController with no activity and checks the order in which popFragment returns pages
 * after each push.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen and navigation, and FragmentController's back stack. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private String title(MainActivity main) {
		// Reads the page title from the shared header.
		return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void homeButtonsOpenTheirPagesOrAskForLogin() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMainBot1));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.ctc_phone), dial.getDataString());

		// Each of these buttons needs login: it shows the toast and opens the side menu, and
		// showContent closes the menu before the next click.
		for (int id : new int[] { R.id.btnMain2, R.id.btnMain3, R.id.btnMain5, R.id.btnMain7, R.id.btnMain9 }) {
			App.click(main.findViewById(id));
			assertEquals("请您先登录“物流通”", App.toast());
			assertTrue(main.findViewById(R.id.right_menu_frame).isShown());
			main.showContent();
		}
		// These open without login; ids and titles are parallel arrays. Switching back to the
		// channel list after each click starts the next one from home.
		int[] ids = { R.id.btnMain1, R.id.btnMain4, R.id.btnMain6, R.id.btnMain8, R.id.btnMainBot2 };
		String[] titles = { "货物信息", "公告", "我的位置", "会员投诉", "系统设置" };
		for (int i = 0; i < ids.length; i++) {
			App.click(main.findViewById(ids[i]));
			assertEquals(titles[i], title(main));
			main.switchContent(FragmentController.getInstance(main).getChannelListFragmentModel());
			App.settle();
		}
	}

	@Test
	public void ownerAppStartsWithTheSavedLoginOrIsOffered() throws Exception {
		MainActivity main = App.loggedIn("sunqi", "123456", "13500135005");
		App.click(main.findViewById(R.id.btnMain9));
		// With no owner app installed, the button offers the download dialog, and accepting opens
		// the download URL.
		App.press(App.dialog("下载"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.url_download_apk_owner), shadowOf(main).getNextStartedActivity().getDataString());

		ComponentName owner = new ComponentName("ctc.owner", "ctc.owner.Intro");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(owner);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// MAIN with LAUNCHER and DEFAULT makes the registered activity count as the ctc.owner
		// package's launch activity.
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(owner, filter);
		App.click(main.findViewById(R.id.btnMain9));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("ctc.owner", started.getComponent().getPackageName());
		// The owner app receives the saved login and password, and this activity finishes.
		assertEquals("sunqi", started.getStringExtra("LoginID"));
		assertEquals("123456", started.getStringExtra("LoginPWD"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leftIconGoesBackAPageAndBackKeyGoesHomeOrAsksToExit() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMainBot2));
		App.click(main.findViewById(R.id.btnNotice));
		assertEquals("公告", title(main));
		App.click(main.findViewById(R.id.iv_left_icon));
		assertEquals("系统设置", title(main));
		// The left icon steps back one page to settings; the back key from there goes to home.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.settle();
		assertEquals("CTC物流通", title(main));

		// Back on the home page asks first, and accepting the "结束" dialog finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.press(App.dialog("结束"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backStackSendsCargoPagesHomeAndKeepsTheLastPage() throws Exception {
		// Constructed with null, so only the stack rules are tested, with no activity.
		FragmentController fc = new FragmentController(null);
		assertEquals("CTC物流通", fc.getChannelListFragmentModel().mTitle);
		// Popping from home returns home again.
		assertEquals("CTC物流通", fc.popFragment().mTitle);
		fc.getTrsFragmentModel();
		fc.getCargoListFragmentModel();
		// A cargo list page pops straight to home, skipping the page pushed before it.
		assertEquals("CTC物流通", fc.popFragment().mTitle);
		fc.getConfigFragmentModel();
		fc.getNoticeFragmentModel();
		// Pushing notices twice keeps one entry, so the pops give settings and then home.
		fc.getNoticeFragmentModel();
		assertEquals("系统设置", fc.popFragment().mTitle);
		assertEquals("CTC物流通", fc.popFragment().mTitle);
	}
}

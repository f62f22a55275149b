/*
 * Robolectric tests of login, logout and registration in MainActivity against the server that App
 * starts. Each test drives the screen by clicking views and pressing dialog buttons, and App waits
 * for the HTTP answers. It then checks login state, saved preferences, toasts, dialogs and the
 * server's member records. The tests rely on accounts the server knows, such as zhangsan with
 * password 123456 and phone 13800138001, and lisi under another phone.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ctc.control.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, logout and registration, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Opens the right menu from the top-right icon and checks it is shown before filling the
	 * fields. App.click waits for the login answer.
	 */
	private void login(MainActivity main, String id, String pw) throws Exception {
		App.click(main.findViewById(R.id.iv_right_icon));
		assertTrue(main.findViewById(R.id.right_menu_frame).isShown());
		((TextView) main.findViewById(R.id.txtID)).setText(id);
		((TextView) main.findViewById(R.id.txtPWD)).setText(pw);
		App.click(main.findViewById(R.id.btnLogin));
	}

	@Test
	public void loginFromRightMenuSavesTheMember() throws Exception {
		// The phone is saved first, so login goes ahead without the phone prompt tested below.
		App.prefs().edit().putString("phonenum", "13800138001").commit();
		MainActivity main = App.main();
		login(main, "zhangsan", "123456");
		assertTrue(main.isLogin());
		assertEquals("注销", ((Button) main.findViewById(R.id.iv_right_icon)).getText().toString());
		// cwnum, level and isEnd come from the server's record for zhangsan and are saved by the
		// login.
		assertEquals("1001", App.prefs().getString("cwnum", ""));
		assertEquals("正式会员", App.prefs().getString("level", ""));
		assertEquals("0", App.prefs().getString("isEnd", ""));
		assertEquals("123456", App.prefs().getString("passWord", ""));
		assertTrue(App.toast().startsWith("恭喜您登录成功"));
		Map<String, String> member = App.server().member("zhangsan");
		// Login uploads this device's JPush registration id, which is checked on the server
		// record.
		assertEquals(JPushInterface.getRegistrationID(main.getApplicationContext()), member.get("pushId"));
	}

	@Test
	public void loginAnswersWrongPasswordPhoneMismatchAndFailure() throws Exception {
		App.prefs().edit().putString("phonenum", "13800138001").commit();
		MainActivity main = App.main();
		login(main, "zhangsan", "bad");
		assertFalse(main.isLogin());
		assertTrue(App.toast().contains("用户名或密码有误"));
		// A wrong password also clears the saved phone, so the next login asks for it again.
		assertEquals("", App.prefs().getString("phonenum", "x"));

		// Sets the phone directly and calls startLogin without the menu; lisi's account is not
		// tied to this phone.
		main.phoneNum = "13800138001";
		main.startLogin("lisi", "123456");
		App.settle();
		assertFalse(main.isLogin());
		assertTrue(App.toast().contains("手机号码与账号不匹配"));

		main.phoneNum = "13800138001";
		// Status 0 makes the proxy drop each connection, so the request fails and the failure
		// toast shows.
		App.offline(0, () -> main.startLogin("zhangsan", "123456"));
		assertFalse(main.isLogin());
		assertTrue(App.toast().contains("登录失败"));
	}

	@Test
	public void loginChecksItsFieldsAndAsksForThePhoneFirst() throws Exception {
		MainActivity main = App.main();
		// A lone space counts as an empty user name.
		login(main, " ", "123456");
		assertEquals("请您输入用户名", App.toast());
		login(main, "zhangsan", "");
		assertEquals("请您输入密码", App.toast());

		// No phone is saved in this test, so login first asks for it in a dialog, and only the
		// positive press logs in and saves it.
		login(main, "zhangsan", "123456");
		assertFalse(main.isLogin());
		AlertDialog ask = App.dialog();
		assertEquals("请输入手机号:", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.txtData)).setText("13800138001");
		App.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isLogin());
		assertEquals("13800138001", App.prefs().getString("phonenum", ""));
	}

	@Test
	public void logoutAsksThenLogsOut() throws Exception {
		MainActivity main = App.loggedIn("sunqi", "123456", "13500135005");
		// The auto-login at start also fills the saved password into the field.
		assertEquals("123456", ((TextView) main.findViewById(R.id.txtPWD)).getText().toString()); // the saved login
		App.click(main.findViewById(R.id.iv_right_icon));
		AlertDialog ask = App.dialog();
		assertEquals("退出登录", shadowOf(ask).getTitle().toString());
		App.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.isLogin());
		// Logging out resets cwnum to "0".
		assertEquals("0", main.getCwnum());
		assertEquals("登录", ((Button) main.findViewById(R.id.iv_right_icon)).getText().toString());
		// A fresh start neither logs in nor shows the password, so logout must also drop the saved
		// login.
		main = App.main(); // started again: no auto-login after the logout
		assertFalse(main.isLogin());
		assertEquals("", ((TextView) main.findViewById(R.id.txtPWD)).getText().toString());
	}

	private void fill(MainActivity main, String... values) {
		// Order of the values fill takes: name, phone, account, password, plate and tonnage, the
		// same order as the toasts below. The car type field edtMember5 is set separately.
		int[] ids = { R.id.edtMember1, R.id.edtMember2, R.id.edtMember31, R.id.edtMember3, R.id.edtMember4, R.id.edtMember6 };
		for (int i = 0; i < ids.length; i++) {
			((TextView) main.findViewById(ids[i])).setText(values[i]);
		}
	}

	private MainActivity openRegistration() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.iv_right_icon));
		App.click(main.findViewById(R.id.btnRegist));
		assertEquals("会员注册", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		return main;
	}

	@Test
	public void registerMakesAnAssociateMember() throws Exception {
		MainActivity main = openRegistration();
		fill(main, "钱九", "13100131009", "qianjiu", "pw#9", "冀A99999", "25");
		App.click(main.findViewById(R.id.edtMember5));
		// Picks item 1 of the car type list; the server must then store car_types[1].
		shadowOf(App.dialog()).clickOnItem(1);
		App.click(main.findViewById(R.id.btnComplet));
		AlertDialog done = App.dialog();
		assertEquals("恭喜您，注册成功！", shadowOf(done).getTitle().toString());
		Map<String, String> member = App.server().member("qianjiu");
		// A new registration is stored as 准会员, not 正式会员 as for zhangsan.
		assertEquals("准会员", member.get("level"));
		assertEquals(main.getResources().getStringArray(R.array.car_types)[1], member.get("carType"));
		App.press(done, DialogInterface.BUTTON_POSITIVE);
		// Confirming the success dialog returns to the main title.
		assertEquals("CTC物流通", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		main.phoneNum = "13100131009";
		main.startLogin("qianjiu", "pw#9"); // the password as typed, "#" and all
		App.settle();
		assertTrue(main.isLogin());
	}

	@Test
	public void registerRefusesEmptyFieldsAndTakenAccountOrPhone() throws Exception {
		MainActivity main = openRegistration();
		String[] values = { "钱十", "13100131010", "qianshi", "pw", "冀A10101", "20" };
		String[] toasts = { "请填写您的姓名", "请填写您的手机号码", "请填写您的账号", "请填写您的密码", "请填写您的车牌号码", "请填写您的车辆吨位" };
		((TextView) main.findViewById(R.id.edtMember5)).setText("平板车");
		// Each pass blanks one field and expects that field's toast. For example, i=2 blanks the
		// account and expects "请填写您的账号", which shows the fields are checked in this order.
		for (int i = 0; i < values.length; i++) {
			String[] v = values.clone();
			v[i] = "";
			fill(main, v);
			App.click(main.findViewById(R.id.btnComplet));
			assertEquals(toasts[i], App.toast());
		}
		fill(main, values);
		((TextView) main.findViewById(R.id.edtMember5)).setText("");
		App.click(main.findViewById(R.id.btnComplet));
		assertEquals("请选择您的车辆种类", App.toast());

		((TextView) main.findViewById(R.id.edtMember5)).setText("平板车");
		// zhangsan is already registered on the server.
		fill(main, "钱十", "13100131010", "zhangsan", "pw", "冀A10101", "20");
		App.click(main.findViewById(R.id.btnComplet));
		assertTrue(App.toast().contains("该帐号已被注册"));
		// 13800138001 already belongs to zhangsan.
		fill(main, "钱十", "13800138001", "qianshi", "pw", "冀A10101", "20");
		App.click(main.findViewById(R.id.btnComplet));
		assertTrue(App.toast().contains("该手机号码已被注册"));
		// A refused registration stays on the registration page.
		assertNotNull(main.findViewById(R.id.btnComplet));
	}
}

/*
 * Tests the settings page, the notices, the complaint form, and Constant's XML helpers. Each
 * settings control writes its value to shared preferences as it changes, and the interval input
 * also sets Constant.intervalUpdate. The complaint test sends once offline and once online,
 * checking what the form keeps and what the server receives.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ctc.constant.Constant;
import com.ctc.control.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, notices and the complaint, and the settings' interval rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens the settings page from home.
	 */
	private MainActivity settings() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMainBot2));
		return main;
	}

	@Test
	public void settingsAreSavedAsTheyChange() throws Exception {
		MainActivity main = settings();
		// Turning off auto-login saves "false" and shows the unchecked button; turning off
		// auto-update hides the interval row.
		App.click(main.findViewById(R.id.btnCheck));
		assertEquals("false", App.prefs().getString("autoLogin", ""));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnUnCheck).getVisibility());
		App.click(main.findViewById(R.id.btnAuto));
		assertEquals("false", App.prefs().getString("autoUpdate", ""));
		assertEquals(View.GONE, main.findViewById(R.id.layout_config_intval).getVisibility());

		((SeekBar) main.findViewById(R.id.barTxtSize)).setProgress(6);
		assertEquals("20", App.prefs().getString("fontSizeNew", ""));
		TextView sample = (TextView) main.findViewById(R.id.txtFontEx);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, main.getResources().getDisplayMetrics()), sample.getTextSize(), 0.01);

		((RadioButton) main.findViewById(R.id.radioList3)).setChecked(true);
		assertEquals("3", App.prefs().getString("cargoListType", ""));
	}

	/**
	 * Opens the "输入间隔秒数" dialog, types into its txtData field and confirms.
	 */
	private void enterInterval(MainActivity main, String text) throws Exception {
		App.click(main.findViewById(R.id.edt_config_intval));
		AlertDialog ask = App.dialog("输入间隔秒数");
		((EditText) ask.findViewById(R.id.txtData)).setText(text);
		App.press(ask, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void intervalDropsMinusSignsAndTakesBlankAsZero() throws Exception {
		MainActivity main = settings();
		// "-5" is saved as "5"; a blank entry is saved as "0".
		enterInterval(main, "-5");
		assertEquals("5", App.prefs().getString("interval", ""));
		assertEquals(5, Constant.intervalUpdate);
		enterInterval(main, "");
		assertEquals("0", App.prefs().getString("interval", ""));
		assertEquals(0, Constant.intervalUpdate);
	}

	@Test
	public void noticesShowNormalAndPopListsWithOneGroupOpen() throws Exception {
		MainActivity main = App.main();
		App.click(main.findViewById(R.id.btnMain4));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		// Three normal notices at first.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("安全行车提醒", ((com.ctc.objects.NoticeObject) list.getExpandableListAdapter().getGroup(0)).getTitle());
		list.expandGroup(0);
		list.expandGroup(1);
		// Opening group 1 closed group 0: only one group stays open.
		assertTrue(!list.isGroupExpanded(0) && list.isGroupExpanded(1));
		App.click(main.findViewById(R.id.btnPopNotice));
		// The pop-up notice list has two groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void answersParseWithWhiteSpaceBetweenElementsAndEmptyOnes() {
		// The whitespace text between elements is skipped, and an empty element maps to "".
		Map m = Constant.DomParse("<Common>\n  <rtnValue>1</rtnValue>\n  <errorMsg></errorMsg>\n</Common>", "Common");
		assertEquals("1", m.get("rtnValue"));
		assertEquals("", m.get("errorMsg"));
		// Values of the same tag across repeated B elements are joined with commas, so an empty
		// first value gives ",n".
		m = Constant.DomParseArr("<A>\n <B><t>x</t><m></m></B>\n <B><t>y</t><m>n</m></B>\n</A>", "A", "B");
		assertEquals("x,y", m.get("t"));
		assertEquals(",n", m.get("m"));
	}

	@Test
	public void complaintIsSentThenClearedAndEmptyOneRefused() throws Exception {
		MainActivity main = App.loggedIn("sunqi", "123456", "13500135005");
		App.click(main.findViewById(R.id.btnMain8));
		// An empty complaint is refused before sending.
		App.click(main.findViewById(R.id.btnCommit));
		assertEquals("请您先输入您的宝贵意见", App.toast());
		EditText msg = (EditText) main.findViewById(R.id.edtMsg);
		msg.setText("客服 很好#1");
		// The first attempt fails offline: a failure toast shows, and the text stays in the field.
		App.offline(0, () -> App.click(main.findViewById(R.id.btnCommit))); // not sent: kept, and told so
		assertTrue(App.toast().contains("提交失败"));
		assertEquals("客服 很好#1", msg.getText().toString());
		App.click(main.findViewById(R.id.btnCommit));
		assertEquals("非常感谢，已成功提交您的宝贵意见", App.toast());
		assertEquals("", msg.getText().toString());
		Map<String, String> complaint = App.server().lastComplaint();
		// The server receives the text with its space removed, filed under sunqi's cwnum 1005.
		assertEquals("客服很好#1", complaint.get("comment"));
		assertEquals("1005", complaint.get("cwnum"));
	}
}

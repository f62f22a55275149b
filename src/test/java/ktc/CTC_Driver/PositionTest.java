/*
 * Tests the app's location state. moveTo simulates a GPS fix through LocationManager's shadow and,
 * when given an address, sets what the LocationClient's geocoder returns. The tests then check
 * CtcApplication's locData and addr, what UpdatePositionService uploads to the test server under
 * the cwnum preference, and the overlays on the my-position map.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.ctc.control.MainActivity;
import com.ctc.service.UpdatePositionService;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** My position, the position upload and the location, and the address rules. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	/** The phone reports a position, as its GPS would. */
	private void moveTo(double lat, double lon, String address) throws Exception {
		// When address is null, no geocoder result is set.
		if (address != null) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, address);
			// the address the phone's geocoder finds for the position
			java.lang.reflect.Field f = com.baidu.location.LocationClient.class.getDeclaredField("geocoder");
			f.setAccessible(true);
			shadowOf((Geocoder) f.get(app().locClient)).setFromLocation(Collections.singletonList(a));
		}
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// 30 m, checked as locData.accuracy.
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
		App.settle();
	}

	private CtcApplication app() {
		return (CtcApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void locationClientHandsOnPositionAndAddress() throws Exception {
		App.server();
		moveTo(38.04, 114.51, "河北省石家庄市长安区");
		assertEquals(38.04, app().locData.latitude, 1e-9);
		assertEquals(114.51, app().locData.longitude, 1e-9);
		assertEquals(30f, app().locData.accuracy, 1e-6);
		assertEquals("河北省石家庄市长安区", app().addr);
	}

	@Test
	public void addressWithoutTextIsUnknownAndLosesItsCommas() throws Exception {
		App.server();
		// With no address text the result is "未知位置"; commas are removed, and "," alone leaves
		// nothing, so it is unknown too.
		moveTo(39.9, 116.4, null);
		assertEquals("未知位置", app().addr);
		moveTo(39.9, 116.4, "北京市,朝阳区");
		assertEquals("北京市朝阳区", app().addr);
		moveTo(39.9, 116.4, ",");
		assertEquals("未知位置", app().addr);
	}

	@Test
	public void positionIsUploadedEveryTenMinutes() throws Exception {
		App.server();
		// Uploads are filed under the cwnum preference, here 1006.
		App.prefs().edit().putString("cwnum", "1006").commit();
		moveTo(23.13, 113.26, "广东省广州市天河区");
		// startCommand takes the flags 0 and startId 1.
		org.robolectric.android.controller.ServiceController<UpdatePositionService> service = Robolectric.buildService(UpdatePositionService.class).create().startCommand(0, 1);
		App.settle();
		Map<String, String> pos = App.server().lastPosition("1006");
		// poix holds the longitude and poiy the latitude.
		assertEquals("113.26", pos.get("poix"));
		assertEquals("23.13", pos.get("poiy"));
		assertEquals("广东省广州市天河区", pos.get("address"));
		moveTo(22.54, 114.05, "广东省深圳市福田区");
		// Ten minutes on, the next upload carries the newer fix.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		App.settle();
		assertEquals("22.54", App.server().lastPosition("1006").get("poiy"));
		service.destroy(); // stopped: no more uploads
		// After destroy a new cwnum gets no upload, so the repeating upload stopped with the
		// service.
		App.prefs().edit().putString("cwnum", "1099").commit();
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		App.settle();
		assertEquals(null, App.server().lastPosition("1099"));
	}

	@Test
	public void myPositionCentresOnTheLocationAndRefreshesEveryTwoMinutes() throws Exception {
		MainActivity main = App.main();
		// The fix is given before the page opens, so the map has one overlay at once and a second
		// after two minutes.
		moveTo(38.04, 114.51, null);
		App.click(main.findViewById(R.id.btnMain6));
		assertEquals("我的位置", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		MapView map = (MapView) main.findViewById(R.id.bmapView);
		assertEquals(1, map.getOverlays().size());
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(2, map.getOverlays().size());
	}
}

/*
 * Starts the app the way a phone's launcher does and follows it to the home screen. The launcher
 * activity comes from the package manager's launch intent, with a login attached as extras; after
 * four seconds of main looper time it must have started MainActivity and finished. The home screen
 * is then checked for its title, its buttons and the services started, and drawn to
 * target/home.png. A second test checks that pressing back during the intro starts nothing.
 */
package ktc.CTC_Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ctc.control.MainActivity;
import com.ctc.service.TrsService;
import com.ctc.service.UpdatePositionService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/**
 * The app's start and the README's start command: the launcher activity as a phone's launcher starts it,
 * then the home screen it opens, written to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensHomeScreen() throws Exception {
		App.server();
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent; its component names the activity class, which is loaded by
		// name below.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch.putExtra("LoginID", "owner1").putExtra("LoginPWD", "pw1");
		Activity intro = (Activity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The login ID from the extras is stored as userName in the "KTC_Driver" preferences (mode
		// 0 is MODE_PRIVATE).
		assertEquals("owner1", app.getSharedPreferences("KTC_Driver", 0).getString("userName", ""));

		// Four seconds of the intro's delay.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		App.settle();
		assertEquals("CTC物流通", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.iv_left_icon).getVisibility());
		assertTrue(main.findViewById(R.id.btnMain1).isShown());
		Set<String> services = new HashSet<String>();
		Intent s;
		// Each call takes one started service from the queue, returning null once it is empty.
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			services.add(s.getComponent().getClassName());
		}
		assertTrue(services.contains(UpdatePositionService.class.getName()));
		assertTrue(services.contains(TrsService.class.getName()));

		View decor = main.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view; NATIVE graphics mode makes the drawing real
		// pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory, and the target directory must exist or
		// FileOutputStream throws.
		File out = new File("target/home.png");
		FileOutputStream fos = new FileOutputStream(out);
		// PNG is lossless, so the quality 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("home screen written to " + out.getAbsolutePath());
	}

	@Test
	public void backDuringTheIntroOpensNothing() throws Exception {
		org.robolectric.android.controller.ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
		intro.get().onBackPressed();
		// Back, then the full shutdown, then the four seconds the intro would have waited: no
		// activity was started.
		intro.pause().stop().destroy();
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(null, shadowOf(intro.get()).getNextStartedActivity());
	}
}

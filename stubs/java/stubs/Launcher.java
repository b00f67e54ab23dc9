/*
 * Runs the app from SplashActivity onward, building each activity that the previous one starts,
 * and stops once a screen starts none within ten seconds of looper time.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for Android's launcher, the host that starts this app. It starts SplashActivity from
 * the launcher intent under Robolectric against the phone-service and contacts stand-ins, runs
 * the main looper, follows each activity that the app starts as the system would, prints each
 * screen's activity and info-bar text and writes a PNG of each screen under target/screens/.
 * It does the host's part only: it types and taps nothing.
 * Run: mvn -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		PhoneService service = PhoneService.start(Integer.getInteger("phonemanager.port", 0));
		System.setProperty("phonemanager.server", service.url());
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("nl.ixrorel.phonemanager", SplashActivity.class.getName());
		Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		for (int n = 1; screen != null; n++) {
			Intent next = settle(screen);
			show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			// The previous screen stays resumed, whereas Android pauses it when the next one
			// starts.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		service.stop();
	}

	/** Runs the main looper, with its clock, until the screen starts another or 10 s have passed. */
	private static Intent settle(Activity screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Implicit intents, which have no component, are skipped here, unlike Android, which
			// resolves them to a matching activity.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void show(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		View bar = root.findViewById(R.id.infoBar);
		String text = bar instanceof ViewFlipper ? texts(((ViewFlipper) bar).getCurrentView()) : "";
		System.out.println("screen: " + screen.getClass().getSimpleName() + " | info bar: " + text);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}

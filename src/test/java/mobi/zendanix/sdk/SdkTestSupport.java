package mobi.zendanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.poster.NewExitPoster;
import mobi.zendanix.sdk.poster.NewPopupPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import standin.StandInServer;

/** Shared steps for the SDK tests. */
final class SdkTestSupport {

	/**
	 * Robolectric keeps static fields between tests; this clears the posters' and the database's
	 * singletons as a new process would have them.
	 */
	static void freshProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { PopupPoster.class, NewPopupPoster.class, NewExitPoster.class }) {
			setStatic(c, "instance", null);
			setStatic(c, "hasInit", false);
		}
		for (Class<?> c : new Class<?>[] { PopupPoster.class, NewPopupPoster.class, NewExitPoster.class,
				ExitPoster.class, BannerPoster.class }) {
			setStatic(c, "curIndex", 0);
		}
		setStatic(DatabaseHelper.class, "mInstance", null);
	}

	/** Sets a static field, as a new process has it. */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs start, then idles the main looper until RAppService's broadcast says its fetch ended. */
	static void awaitData(Runnable start) throws Exception {
		final boolean[] done = { false };
		Context app = RuntimeEnvironment.getApplication();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		};
		app.registerReceiver(r, new IntentFilter("mobi.zendanix.SDK.RAppService"));
		start.run();
		long end = System.currentTimeMillis() + 20000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		app.unregisterReceiver(r);
		assertTrue("RAppService fetch did not finish", done[0]);
	}

	/** Colour at the centre of a shown drawable. */
	static int color(Drawable d) {
		android.graphics.Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Colour at the centre of the app's image as the ad server holds it. */
	static int color(RApp ra) {
		String name = ra.getImage().substring(ra.getImage().lastIndexOf('/') + 1);
		android.graphics.Bitmap b = BitmapFactory.decodeFile("stubs/data/res/" + name);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Overlay i of the activity's content (0 is the activity's own layout). */
	static ViewGroup overlay(android.app.Activity a, int i) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(i < 0 ? content.getChildCount() + i : i);
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Proves that action calls System.exit(0), without ending the JVM. */
	static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}


	interface Check {
		boolean ok() throws Exception;
	}

	/** A host activity after ZendaNixSDK.init has fetched the stand-in's lists. */
	static Activity hostWithData() throws Exception {
		freshProcess();
		StandInServer.start();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		awaitData(new Runnable() {
			@Override
			public void run() {
				ZendaNixSDK.init(host);
			}
		});
		return host;
	}


	/** Idles the main looper, where background threads post their results, until the check holds. */
	static void until(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Stops the stand-in; the proxy then points at a closed local port, so requests are refused here. */
	static void standInDown() throws Exception {
		StandInServer.stop();
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
	}

	/** Whether the screen's or service's once-a-second loop (its handler's message 0) is still queued. */
	static boolean loops(Object owner) throws Exception {
		Field f = owner.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		return ((Handler) f.get(owner)).hasMessages(0);
	}

	/** Title and text as the status bar shows them. */
	static String shown(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}
}

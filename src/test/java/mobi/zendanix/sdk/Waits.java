package mobi.zendanix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** Steps shared by the job tests. */
final class Waits {

	interface Check {
		boolean ok() throws Exception;
	}

	/** A host activity after ZendaNixSDK.init has fetched the stand-in's lists. */
	static Activity hostWithData() throws Exception {
		SdkTestSupport.freshProcess();
		StandInServer.start();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SdkTestSupport.awaitData(new Runnable() {
			@Override
			public void run() {
				ZendaNixSDK.init(host);
			}
		});
		return host;
	}

	/** Robolectric keeps classes loaded between tests; this sets a static as a new process has it. */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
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

	/** Title and text as the status bar shows them. */
	static String shown(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}
}

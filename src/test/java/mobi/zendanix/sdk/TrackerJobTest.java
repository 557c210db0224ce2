package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.awaitData;
import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.telrilin.fkcaidianshi.MainActivity;
import mobi.zendanix.sdk.track.TrackerSDK;
import mobi.zendanix.sdk.track.id.Identity;
import standin.StandInServer;

/** Resuming the game reports the device and its installed packages to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobTest {
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.freshProcess();
		SdkTestSupport.setStatic(TrackerSDK.class, "instance", null);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private static String state(Context context) throws Exception {
		Field f = TrackerSDK.class.getDeclaredField("state");
		f.setAccessible(true);
		return String.valueOf(f.get(TrackerSDK.getInstance(context)));
	}

	/** Resumes the game and waits until the tracker's answer (or failure) has come back. */
	private String resumeGame() throws Exception {
		awaitData(new Runnable() {
			@Override
			public void run() {
				game = Robolectric.buildActivity(MainActivity.class).setup().get();
			}
		});
		SdkTestSupport.until("tracker answer", new SdkTestSupport.Check() {
			@Override
			public boolean ok() throws Exception {
				return !"INITIALIZING".equals(state(game));
			}
		});
		return state(game);
	}

	@Test
	public void resumePostsDeviceIdAndPackages() throws Exception {
		StandInServer.start();
		assertEquals("INITIALIZED", resumeGame());
		JsonObject sent = JsonParser.parseString(StandInServer.lastTrackerJson()).getAsJsonObject();
		assertEquals(Identity.getIdentify(game), sent.get("device_id").getAsString());
		String packages = sent.getAsJsonArray("packages").toString();
		assertTrue(packages, packages.contains("\"packageName\":\"" + game.getPackageName() + "\""));
	}

	@Test
	public void trackerDownLeavesItNotInitialized() throws Exception {
		SdkTestSupport.standInDown();
		assertEquals("NOT_INITIALIZED", resumeGame());
	}
}

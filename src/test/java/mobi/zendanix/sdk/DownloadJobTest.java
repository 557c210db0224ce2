/*
 * Drives a gift-box download from the row tap to its outcome. tapFirstRow opens the list through
 * ZendaNixSDK.showRecommandPoster, clicks the first row's download button and returns that row's
 * RApp. runDownloadService takes the service intent that the click queued and runs one start
 * command by hand. follow then steps the main looper task by task and records each notification
 * state until the expected text appears. Download type 0 goes through DownloadService, type 1
 * opens the browser, and the autoOpen flag chooses between an install notification and starting
 * the installer straight away.
 */
package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.telrilin.fkcaidianshi.R;
import mobi.zendanix.sdk.interfaces.IntegralWall;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;
import mobi.zendanix.sdk.service.DownloadService;
import mobi.zendanix.sdk.utils.Utils;
import standin.StandInServer;

/** Gift-box rows download in the app or through the browser. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
	/**
	 * Started services and installer activities are read from this application's shadow.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = SdkTestSupport.hostWithData();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Opens the gift box, taps the first row's download button and returns that row's app. */
	private RApp tapFirstRow(int downloadType, boolean autoOpen) {
		ZendaNixSDK.showRecommandPoster(downloadType, autoOpen);
		// The SDK call queues the list activity's intent on host; setup() then runs create, start
		// and resume on it, and populateItems lays out the rows so that getChildAt(0) exists.
		Intent open = shadowOf(host).getNextStartedActivity();
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, open).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.zendanix_list_app_recommend_listview);
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.zendanix_list_item_download_button).performClick();
		// Adapter item 0 is the app behind the clicked row, so callers can check its name, id and
		// local path.
		return (RApp) lv.getAdapter().getItem(0);
	}

	/** Starts the service directly, not through the controller, whose idling would run the download's first callbacks unseen. */
	private ServiceController<DownloadService> runDownloadService() {
		Intent i = shadowOf(app).getNextStartedService();
		// The tap must have queued a DownloadService start, and any other service fails here
		// before anything is built.
		assertEquals(DownloadService.class.getName(), i.getComponent().getClassName());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, i).create();
		// startId 1 is used here; the double-tap test sends 2 to the same instance.
		service.get().onStartCommand(i, 0, 1);
		return service;
	}

	private static void assertInstaller(RApp ra, Intent install) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must open the file saved at Utils.getRecommendAppLocalPath(ra) as a file
		// URI with the APK MIME type.
		assertEquals("file://" + Utils.getRecommendAppLocalPath(ra), install.getDataString());
	}

	/** Runs main-thread work one task at a time, noting what notification id shows, until it shows text. */
	private Notification follow(int id, String text, List<String> seen) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A 20-second wall-clock limit bounds the wait, because tasks reach the looper only as
		// other threads post them.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// An idle looper means nothing has been posted yet, so the loop sleeps briefly and
			// checks again instead of failing.
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			Notification n = shadowOf(nm).getNotification(id);
			// seen is a List, so add always returns true and every state read after each task is
			// recorded, repeats included; shown joins title and text with a bar, so endsWith tests
			// only the text.
			if (n != null && seen.add(shown(n)) && shown(n).endsWith("|" + text)) {
				return n;
			}
		}
		// On timeout the message lists every state seen, which shows how far the download got.
		throw new AssertionError("no '" + text + "' after " + seen);
	}

	@Test
	public void inAppDownloadFetchesFileWithProgressAndOffersInstall() throws Exception {
		RApp ra = tapFirstRow(0, false);
		ServiceController<DownloadService> service = runDownloadService();
		List<String> seen = new ArrayList<String>();
		Notification done = follow(ra.getId(), "已下载完成，请点击安装！", seen);
		// The title carries the name, three spaces and the percentage: the first state is 0% with
		// the starting text, 100% appears while downloading, and the final state keeps 100%.
		assertEquals(ra.getName() + "   0%|获取链接，正在开始下载...", seen.get(0));
		assertTrue(seen.toString(), seen.contains(ra.getName() + "   100%|正在下载中,请稍候..."));
		assertEquals(ra.getName() + "   100%|已下载完成，请点击安装！", shown(done));

		// The saved file must equal stubs/data/res/list1.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/res/list1.apk").toPath()),
				Files.readAllBytes(new File(Utils.getRecommendAppLocalPath(ra)).toPath()));
		assertInstaller(ra, shadowOf(done.contentIntent).getSavedIntent());

		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy(); // as Android follows stopSelf: the install notification stays
		// Destroying the service must not cancel the finished notification, since it holds the
		// install intent.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ra.getId()));
	}

	@Test
	public void secondTapWhileDownloadingOpensOneInstallerAndStopsTheLoopAtDestroy() throws Exception {
		RApp ra = tapFirstRow(0, true);
		ServiceController<DownloadService> service = runDownloadService();
		// Same intent, same instance, startId 2.
		service.get().onStartCommand(service.getIntent(), 0, 2); // the same button tapped again
		SdkTestSupport.until("installer", new SdkTestSupport.Check() {
			@Override
			public boolean ok() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertInstaller(ra, shadowOf(app).getNextStartedActivity());
		// The half-second pause and the idle give a second download time to finish, so an empty
		// queue afterwards shows that both taps together started only one installer.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		service.destroy();
		// After destroy, SdkTestSupport.loops must report false for the service, so no loop
		// started by either start command runs on.
		assertFalse(SdkTestSupport.loops(service.get()));
	}

	@Test
	public void autoOpenStartsInstallerInsteadOfNotifying() throws Exception {
		RApp ra = tapFirstRow(0, true);
		runDownloadService();
		SdkTestSupport.until("installer", new SdkTestSupport.Check() {
			@Override
			public boolean ok() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertInstaller(ra, shadowOf(app).getNextStartedActivity());
		// With autoOpen the installer is started directly and no notification is left under the
		// app's id.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ra.getId()));
	}

	@Test
	public void browserDownloadOpensUrlAndAddsPoints() {
		// A one-element array lets the anonymous callback hand the reported points back to the
		// test.
		final int[] reported = { -1 };
		IntegralWallPoster.getInstance(host).init(new IntegralWall() {
			@Override
			public boolean getUpdatePoint(int getScores) {
				reported[0] = getScores;
				return true;
			}
		}, 0, false);
		// Type 1 opens the file URL in a browser, credits the app's points to the "Point"
		// preference, reports them to the callback and starts no service.
		RApp ra = tapFirstRow(1, false);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(ra.getFileUrl(), open.getDataString());
		assertEquals(ra.getPoint(), PreferenceManager.getDefaultSharedPreferences(host).getInt("Point", 0));
		assertEquals(ra.getPoint(), reported[0]);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void failedDownloadPostsFailureNotification() throws Exception {
		RApp ra = tapFirstRow(0, false);
		// StandInServer is brought down before the service runs, so the fetch fails; the failure
		// notification's intent opens the system settings.
		SdkTestSupport.standInDown();
		runDownloadService();
		Notification failed = follow(ra.getId(), "下载失败,请检查网络连接！", new ArrayList<String>());
		assertEquals("android.settings.SETTINGS", shadowOf(failed.contentIntent).getSavedIntent().getAction());
	}
}

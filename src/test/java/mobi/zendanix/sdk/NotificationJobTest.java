package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.color;
import static mobi.zendanix.sdk.SdkTestSupport.setStatic;
import static mobi.zendanix.sdk.SdkTestSupport.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.service.DownloadService;
import mobi.zendanix.sdk.service.RAppService;
import standin.StandInServer;

/** The notification-bar ads and the ad screen their tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationJobTest {
	private Activity host;
	private List<RApp> apps;

	@Before
	public void setUp() throws Exception {
		setStatic(NotificationPoster.class, "hasInit", false);
		setStatic(NotificationPoster.class, "curIndex", 0);
		host = SdkTestSupport.hostWithData();
		apps = RAppService.getNotificationApps(host);
		assertEquals(2, apps.size());
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Notification posted() {
		return shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String ad(int i) {
		return apps.get(i).getName() + "|" + apps.get(i).getDesc();
	}

	/** The posted ad shows app i and a tap opens its file URL. */
	private void assertAdOpensUrl(int i) {
		Notification n = posted();
		assertEquals(ad(i), shown(n));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(apps.get(i).getFileUrl(), tap.getDataString());
	}

	/** Starts the looping ad, taps it once it shows, and opens the ad screen the tap starts. */
	private NotificationActivity openAdScreen() throws Exception {
		NotificationPoster.getInstance(host).show(20, 0, false, false);
		idleFor(20);
		assertEquals(ad(0), shown(posted()));
		posted().contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		// NotificationActivity reads these when its class loads, which Robolectric does once for all tests
		setStatic(NotificationActivity.class, "context", NotificationPoster.getContext());
		setStatic(NotificationActivity.class, "notificationAppList", NotificationPoster.getNotificationAppList());
		return Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
	}

	@Test
	public void onceShowPostsOneAdAfterItsDelay() {
		NotificationPoster.getInstance(host).show(5, 0, false);
		idleFor(4);
		assertNull(posted());
		idleFor(1);
		assertAdOpensUrl(0);
	}

	@Test
	public void directShowPostsAtOnceAndRepeats() {
		NotificationPoster.getInstance(host).show(5, 0, true, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertAdOpensUrl(0);
		idleFor(Constant.NOTIIFICATION_TIME);
		assertAdOpensUrl(1);
	}

	@Test
	public void loopingAdOpensAdScreenThatAsksOnBackAndDownloadsOnTap() throws Exception {
		NotificationActivity screen = openAdScreen();
		View ad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(color(apps.get(0)), color(ad.getBackground()));
		screen.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(screen.isFinishing());
		ask.dismiss();

		ad.performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), i.getComponent().getClassName());
		assertEquals(apps.get(0).getFileUrl(), i.getStringExtra("mFileUrl"));
		assertEquals(4, i.getIntExtra("type", -1));
		assertTrue(screen.isFinishing());

		idleFor(Constant.NOTIIFICATION_TIME);
		assertEquals(ad(1), shown(posted()));
	}

	@Test
	public void onceShowAfterTheListShrankPostsTheFirstAd() {
		NotificationPoster.getInstance(host).show(5, 0, false);
		idleFor(5); // app 0, next is 1
		apps.remove(1); // as RAppService's refresh leaves it when the server keeps one app
		NotificationPoster.getInstance(host).show(5, 0, false);
		idleFor(5);
		assertAdOpensUrl(0);
	}
}

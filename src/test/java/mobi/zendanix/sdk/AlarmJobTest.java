/*
 * Checks the repeating notification job from the scheduled alarm through to the posted
 * notification. setUp resets PosterNotifyService's static curIndex to 0 and loads a host whose
 * saved notification list has exactly two apps, so each test can predict which app comes next.
 * assertPosted reads notification id 1 and compares it with one saved app by name, description and
 * the URL its content intent opens. The tests drive the service either by repeated start commands
 * on one instance or by building a fresh instance after the saved list changes.
 */
package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowAlarmManager;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.PosterNotifyService;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;
import standin.StandInServer;

/** The repeating alarm starts PosterNotifyService, which posts the saved apps in turn. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
	private Activity host;
	private List<RApp> apps;

	@Before
	public void setUp() throws Exception {
		// curIndex is static, so its value outlives a test within the same class loader; resetting
		// it first keeps the first post at app 0 whatever order the tests run in.
		SdkTestSupport.setStatic(PosterNotifyService.class, "curIndex", 0);
		host = SdkTestSupport.hostWithData();
		apps = RAppService.getNotificationApps(host);
		// The wrap test depends on exactly two apps: starts 1, 2 and 3 then give indexes 0, 1 and
		// back to 0.
		assertEquals(2, apps.size());
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private void assertPosted(int i) {
		// Every post is read from id 1, so a later post replaces the earlier one and only the
		// latest is checked.
		Notification n = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(apps.get(i).getName() + "|" + apps.get(i).getDesc(), shown(n));
		assertEquals(apps.get(i).getFileUrl(), shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void initSchedulesAlarmWhoseBroadcastStartsNotifyService() {
		AlarmManager am = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The interval is NOTIIFICATION_TIME seconds in milliseconds; the 1000L literal keeps the
		// multiplication in long arithmetic.
		assertEquals(Constant.NOTIIFICATION_TIME * 1000L, alarm.getIntervalMs());
		assertEquals("android.alarm.repeat.action", shadowOf(alarm.operation).getSavedIntent().getAction());

		// Sending the action the alarm's PendingIntent carries reaches the receiver without
		// waiting for the alarm, and idling the main looper delivers the broadcast.
		host.sendBroadcast(new Intent("android.alarm.repeat.action"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PosterNotifyService.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void eachStartPostsTheNextSavedAppAndWraps() {
		ServiceController<PosterNotifyService> service = Robolectric.buildService(PosterNotifyService.class).create();
		service.startCommand(0, 1);
		assertPosted(0);
		service.startCommand(0, 2);
		assertPosted(1);
		service.startCommand(0, 3);
		assertPosted(0);
	}

	@Test
	public void recreatedServicePostsFromAShorterSavedList() {
		// This first instance posts app 0 and leaves the static index at 1.
		Robolectric.buildService(PosterNotifyService.class).create().startCommand(0, 1);
		assertPosted(0);
		ReadWriteObjectUtil.writeObject("data", new ArrayList<RApp>(apps.subList(0, 1))); // an update left one app
		// A new instance now finds the stored index 1 past the end of the one-app list, and the
		// test expects app 0 to be posted rather than a failure.
		Robolectric.buildService(PosterNotifyService.class).create().startCommand(0, 1);
		assertPosted(0);
	}
}

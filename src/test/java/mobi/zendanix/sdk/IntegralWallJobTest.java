/*
 * Tests IntegralWallPoster's listing, its point balance and spending from it. Each test starts
 * from a fresh process and a bare Activity host, with the wall initialized around a callback that
 * accepts every point update. The balance lives in the default SharedPreferences under "Point",
 * which setPoint writes directly. spanWall spends from that balance, and show either opens
 * IntegralAppListActivity or, when offline with no data, asks to open network settings.
 */
package mobi.zendanix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.telrilin.fkcaidianshi.R;
import mobi.zendanix.sdk.interfaces.IntegralWall;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.IntegralWallPoster;
import standin.StandInServer;

/** The integral wall, its points and spending them. */
@RunWith(RobolectricTestRunner.class)
public class IntegralWallJobTest {
	private Activity host;
	private IntegralWallPoster wall;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.freshProcess();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		wall = IntegralWallPoster.getInstance(host).init(new IntegralWall() {
			@Override
			public boolean getUpdatePoint(int getScores) {
				return true;
			}
		}, 0, false);
	}

	private void setPoint(int point) {
		// commit writes synchronously, so the balance is in place before spanWall reads it.
		PreferenceManager.getDefaultSharedPreferences(host).edit().putInt("Point", point).commit();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showOpensWallListingAppsWithTheirPointsAndClosingReleasesIt() throws Exception {
		host = SdkTestSupport.hostWithData();
		StandInServer.stop();
		// StandInServer is stopped before show, so the listing is built without it running.
		IntegralWallPoster.getInstance(host).show();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(IntegralAppListActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<IntegralAppListActivity> screen = Robolectric.buildActivity(IntegralAppListActivity.class, open).setup();
		IntegralAppListActivity list = screen.get();
		ListView lv = (ListView) list.findViewById(R.id.zendanix_list_app_recommend_listview);
		shadowOf(lv).populateItems();
		RApp ra = (RApp) lv.getAdapter().getItem(2);
		View row = lv.getChildAt(2);
		assertEquals(ra.getName(), text(row, R.id.zendanix_list_item_title));
		// Row 2 is an app worth 30 points: the point label shows +30, and the summary appends the
		// same number after the description.
		assertEquals("+30金币", text(row, R.id.zendanix_list_item_point));
		assertEquals(ra.getDesc() + " (下载即送30金币)", text(row, R.id.zendanix_list_item_summary));
		// Opening the wall leaves IntegralWallPoster.parentView GONE.
		assertEquals(View.GONE, IntegralWallPoster.parentView.getVisibility());

		screen.pause().stop().destroy(); // before any data-update broadcast
		// As with the gift box, destroying the screen must end its loop and unregister the
		// RAppService receiver.
		assertFalse(SdkTestSupport.loops(list));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("mobi.zendanix.SDK.RAppService")));
	}

	@Test
	public void spendingChecksTheBalance() {
		setPoint(30);
		// Spending exactly the balance succeeds, leaves 0 and shows no dialog.
		assertTrue(wall.spanWall(30));
		assertEquals(0, wall.getPoint());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With 0 left, spending 10 fails, keeps the balance at 0 and shows the shortage dialog
		// instead.
		assertFalse(wall.spanWall(10));
		assertEquals(0, wall.getPoint());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您的积分不足了啦！去下载应用可以挣积分哦！", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button leads to the wall list; idling runs the work the click
		// posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IntegralAppListActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineWithoutDataOffersNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		wall.show();
		// When offline with no data, show starts no activity and opens a dialog instead, whose
		// positive button leads to the system settings action.
		assertNull(shadowOf(host).peekNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，您要打开网络连接吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
	}
}

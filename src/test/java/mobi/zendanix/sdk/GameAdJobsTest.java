/*
 * Exercises each ad as MainActivity shows it: the exit ad on back, the gift-box list, the rotating
 * banner and the delayed popup. StandInServer is started once for the class, and each test begins
 * with SdkTestSupport.freshProcess, then builds the game inside awaitData. overlay(game, n)
 * returns the container for one kind of ad, with -1 for exit, 1 for banner and 2 for popup, while
 * color matches the app an ad view shows against that app by background color. Downloads started
 * from ads carry the file URL in "mFileUrl" and a "type" extra, which is 2 for exit, 1 for banner
 * and 3 for popup.
 */
package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.assertExits;
import static mobi.zendanix.sdk.SdkTestSupport.awaitData;
import static mobi.zendanix.sdk.SdkTestSupport.color;
import static mobi.zendanix.sdk.SdkTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.telrilin.fkcaidianshi.MainActivity;
import app.telrilin.fkcaidianshi.R;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.service.RAppService;
import standin.StandInServer;

/** The ads as the game shows them: exit, gift-box list, banner, popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameAdJobsTest {
	private MainActivity game;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.freshProcess();
	}

	private void launchGame() throws Exception {
		awaitData(new Runnable() {
			@Override
			public void run() {
				game = Robolectric.buildActivity(MainActivity.class).setup().get();
			}
		});
	}

	private void idleFor(int seconds) {
		// Advancing the main looper's clock fires scheduled rotations and delays without any real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Intent nextDownload() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("mobi.zendanix.sdk.service.DownloadService", i.getComponent().getClassName());
		return i;
	}

	private void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backShowsExitAdThatDownloadsAndConfirmExits() throws Exception {
		launchGame();
		back();
		// Inside the exit shade, child 0 is the exit view, which holds the ad picture at child 0
		// and the confirm button at child 1.
		ViewGroup shade = overlay(game, -1);
		ViewGroup exitView = (ViewGroup) shade.getChildAt(0);
		assertEquals(View.VISIBLE, shade.getVisibility());
		RApp first = RAppService.getExitApps(game).get(0);
		// The first exit ad shows the first exit app.
		assertEquals(color(first), color(exitView.getBackground()));

		exitView.getChildAt(0).performClick(); // the ad picture
		Intent download = nextDownload();
		assertEquals(first.getFileUrl(), download.getStringExtra("mFileUrl"));
		assertEquals(2, download.getIntExtra("type", -1));

		final View confirm = exitView.getChildAt(1);
		assertExits(new Runnable() {
			@Override
			public void run() {
				confirm.performClick();
			}
		});
	}

	@Test
	public void backBeforeAnyDataShowsPlainDialogThatExits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and no saved data there is no app to show, so back falls back to
		// a plain AlertDialog; idling after the click runs the exit it posts.
		shadowOf(cm).setActiveNetworkInfo(null);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back must still work after the popup's 10-second moment has passed with nothing to show.
		idleFor(10); // the popup's time comes with no app to show
		back();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertExits(new Runnable() {
			@Override
			public void run() {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		});
	}

	@Test
	public void giftBoxOpensListOfServerAppsAndClosingReleasesIt() throws Exception {
		launchGame();
		game.findViewById(R.id.content_btn_lihe).performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		ActivityController<RecommendListActivity> screen = Robolectric.buildActivity(RecommendListActivity.class, open).setup();
		RecommendListActivity list = screen.get();
		ListView lv = (ListView) list.findViewById(R.id.zendanix_list_app_recommend_listview);
		shadowOf(lv).populateItems();
		// The list holds four apps, and row 2 is checked by its title and by having a loaded
		// image.
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getChildAt(2);
		assertEquals("橙角屋顶跑", ((TextView) row.findViewById(R.id.zendanix_list_item_title)).getText().toString());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.zendanix_list_item_image)).getDrawable());

		screen.pause().stop().destroy(); // the data came before the list opened, so no broadcast ends its refresh
		// After destroy, the list's loop must have stopped and no receiver may remain for the
		// RAppService broadcast.
		assertFalse(SdkTestSupport.loops(list));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("mobi.zendanix.SDK.RAppService")));
	}

	@Test
	public void bannerAtBottomRotatesDownloadsAndCloses() throws Exception {
		launchGame();
		ViewGroup banner = (ViewGroup) overlay(game, 1).getChildAt(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// The banner is anchored to the bottom of its RelativeLayout parent.
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		List<RApp> apps = RAppService.getBannerApps(game);
		assertEquals(3, apps.size());

		// After one BANNER_TIME the banner shows app 0 and after two it shows app 1, so the click
		// that follows downloads app 1 with type 1.
		idleFor(Constant.BANNER_TIME);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(color(apps.get(0)), color(banner.getBackground()));
		idleFor(Constant.BANNER_TIME);
		assertEquals(color(apps.get(1)), color(banner.getBackground()));

		banner.performClick();
		Intent download = nextDownload();
		assertEquals(apps.get(1).getFileUrl(), download.getStringExtra("mFileUrl"));
		assertEquals(1, download.getIntExtra("type", -1));

		// Child 0 of the banner is its close button, and closing sets the banner to GONE rather
		// than removing it.
		banner.getChildAt(0).performClick(); // close
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void popupAfterTenSecondsClosesAndDownloadsOnTap() throws Exception {
		launchGame();
		ViewGroup shade = overlay(game, 2);
		ViewGroup popup = (ViewGroup) shade.getChildAt(0);
		// The popup is due 10 seconds after launch: at 9 seconds it is still GONE, and at 10 it is
		// VISIBLE.
		idleFor(9);
		assertEquals(View.GONE, shade.getVisibility());
		idleFor(1);
		assertEquals(View.VISIBLE, shade.getVisibility());
		popup.getChildAt(0).performClick(); // close
		assertEquals(View.GONE, shade.getVisibility());

		// shown again at once, now with a random app of the list
		ZendaNixSDK.showPopupPoster(0, 0, -1, true);
		// A zero duration runs only what is already due, without moving the clock.
		idleFor(0);
		assertEquals(View.VISIBLE, shade.getVisibility());
		List<RApp> apps = RAppService.getPopupApps(game);
		int shown = -1;
		// Which popup app is shown is not fixed, so it is found by comparing colors; if two apps
		// shared a color, the last match would win.
		for (int i = 0; i < apps.size(); i++) {
			if (color(apps.get(i)) == color(popup.getBackground())) {
				shown = i;
			}
		}
		assertTrue(shown >= 0);
		// A tap on the popup body hides it and starts the download with type 3.
		popup.performClick();
		assertEquals(View.GONE, shade.getVisibility());
		Intent download = nextDownload();
		assertEquals(apps.get(shown).getFileUrl(), download.getStringExtra("mFileUrl"));
		assertEquals(3, download.getIntExtra("type", -1));
	}

	@Test
	public void secondGameScreenGetsTheAdsAndClosingItsBannerStopsIt() throws Exception {
		launchGame();
		MainActivity first = game;
		launchGame(); // the screen made again, as after a turn of the device
		idleFor(10);
		// After the rebuild only the newest screen shows the popup, and the first stays GONE.
		assertEquals(View.GONE, overlay(first, 2).getVisibility());
		assertEquals(View.VISIBLE, overlay(game, 2).getVisibility());

		// one banner rotation, on the new screen: app 0 at its start, then app 1
		ViewGroup banner = (ViewGroup) overlay(game, 1).getChildAt(0);
		int app1 = color(RAppService.getBannerApps(game).get(1));
		idleFor(Constant.BANNER_TIME);
		assertEquals(app1, color(banner.getBackground()));
		// Closing through BannerPoster.getInstance(game) hides the new banner, and one more
		// BANNER_TIME still shows app 1, so the rotation has stopped.
		BannerPoster.getInstance(game).close();
		assertEquals(View.GONE, overlay(game, 1).getVisibility());
		idleFor(Constant.BANNER_TIME);
		assertEquals(app1, color(banner.getBackground()));
	}

	@Test
	public void bannerAndExitAdGoOnWhenTheServerDropsApps() throws Exception {
		launchGame();
		idleFor(Constant.BANNER_TIME); // banner on app 0, next is 1
		back(); // exit ad on app 0, next is 1
		List<RApp> banners = RAppService.getBannerApps(game);
		List<RApp> exits = RAppService.getExitApps(game);
		// as RAppService's refresh leaves the lists when the server keeps one app of each
		banners.subList(1, banners.size()).clear();
		exits.subList(1, exits.size()).clear();

		idleFor(Constant.BANNER_TIME);
		ViewGroup banner = (ViewGroup) overlay(game, 1).getChildAt(0);
		assertEquals(color(banners.get(0)), color(banner.getBackground()));
		back();
		ViewGroup exitView = (ViewGroup) overlay(game, -1).getChildAt(0);
		assertEquals(color(exits.get(0)), color(exitView.getBackground()));
	}
}

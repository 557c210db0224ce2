package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.assertExits;
import static mobi.zendanix.sdk.SdkTestSupport.color;
import static mobi.zendanix.sdk.SdkTestSupport.find;
import static mobi.zendanix.sdk.SdkTestSupport.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NewBannerPoster;
import mobi.zendanix.sdk.poster.NewExitPoster;
import mobi.zendanix.sdk.poster.NewPopupPoster;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.view.ADDialog;
import mobi.zendanix.sdk.view.ExitDialog;
import mobi.zendanix.sdk.view.ExitView;
import mobi.zendanix.sdk.view.FullView;

/** The flipper banner, the ADDialog popup and the ExitDialog exit poster. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPostersTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = SdkTestSupport.hostWithData();
	}

	@Test
	public void bannerFlipsSlidesFromTheRightDownloadsAndCloses() {
		NewBannerPoster.getInstance(host).show(0, 0, NewBannerPoster.TO_LEFT, true);
		ViewFlipper flipper = find(overlay(host, -1), ViewFlipper.class);
		List<RApp> apps = RAppService.getBannerApps(host);
		assertEquals(apps.size(), flipper.getChildCount());
		assertTrue(flipper.isFlipping());
		assertTrue(flipper.getInAnimation() instanceof TranslateAnimation);
		assertEquals(1000L, flipper.getInAnimation().getDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(flipper.getFlipInterval()));
		assertEquals(1, flipper.getDisplayedChild());

		ViewGroup slide = (ViewGroup) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
		assertEquals(color(apps.get(1)), color(slide.getBackground()));
		slide.performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(apps.get(1).getFileUrl(), download.getStringExtra("mFileUrl"));
		slide.getChildAt(0).performClick(); // close
		assertEquals(View.GONE, flipper.getVisibility());
	}

	@Test
	public void popupShowsChosenAppInAdDialogAndInstallDownloadsIt() {
		NewPopupPoster.getInstance(host).show(0, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ADDialog);
		assertTrue(dialog.isShowing());
		ViewGroup shade = overlay(host, -1);
		assertEquals(View.VISIBLE, shade.getVisibility());
		FullView view = find(dialog.getWindow().getDecorView(), FullView.class);
		assertEquals(color(RAppService.getPopupApps(host).get(2)), color(view.getShowIv().getBackground()));
		view.getRightBtn().performClick(); // install
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, shade.getVisibility());
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RAppService.getPopupApps(host).get(2).getFileUrl(), download.getStringExtra("mFileUrl"));
	}

	@Test
	public void exitShowsAdInExitDialogAndConfirmExits() {
		NewExitPoster.getInstance(host).show(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		final ExitView view = find(dialog.getWindow().getDecorView(), ExitView.class);
		assertEquals(color(RAppService.getExitApps(host).get(0)), color(view.getShowIv().getBackground()));
		assertEquals("退出", view.getLeftBtn().getText().toString());
		assertExits(new Runnable() {
			@Override
			public void run() {
				view.getLeftBtn().performClick();
			}
		});
	}

	@Test
	public void popupRotationGoesOnAfterTheLastAppAndStopsWithItsActivity() {
		List<RApp> apps = RAppService.getPopupApps(host);
		NewPopupPoster.getInstance(host).show(0, 0); // the rotation, on app 0 now
		shadowOf(Looper.getMainLooper()).idle();
		NewPopupPoster.getInstance(host).show(0, 0, apps.size() - 1); // once, the last app
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant.POPUP_TIME));
		Dialog dialog = ShadowDialog.getLatestDialog();
		FullView view = find(dialog.getWindow().getDecorView(), FullView.class);
		assertEquals(color(apps.get(0)), color(view.getShowIv().getBackground()));

		host.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constant.POPUP_TIME));
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// a later screen starts it again
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		NewPopupPoster.getInstance(next).show(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, overlay(next, -1).getVisibility());
	}
}

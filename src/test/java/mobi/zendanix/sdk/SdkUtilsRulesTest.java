package mobi.zendanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.DeviceInfoHelper;
import mobi.zendanix.sdk.utils.ImageUtil;
import mobi.zendanix.sdk.utils.MetricUtil;
import mobi.zendanix.sdk.utils.NinePatchUtils;
import mobi.zendanix.sdk.utils.ReadWriteObjectUtil;
import mobi.zendanix.sdk.utils.StringUtil;

/** The SDK's small utilities and the database's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkUtilsRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static List<RApp> apps(String... names) {
		List<RApp> list = new ArrayList<RApp>();
		for (String n : names) {
			RApp ra = new RApp();
			ra.setName(n);
			list.add(ra);
		}
		return list;
	}

	@Test
	public void objectIsWrittenReadBackAndDeleted() {
		ReadWriteObjectUtil.writeObject("rules.dat", apps("one", "two"));
		List<?> back = (List<?>) ReadWriteObjectUtil.readObject("rules.dat");
		assertEquals("two", ((RApp) back.get(1)).getName());
		ReadWriteObjectUtil.deleteFile("rules.dat");
		assertNull(ReadWriteObjectUtil.readObject("rules.dat"));
	}

	@Test
	public void stringRules() {
		assertTrue(StringUtil.isEmpty(null));
		assertTrue(StringUtil.isEmpty(""));
		assertFalse(StringUtil.isEmpty(" "));
		assertEquals(12L, StringUtil.parseLong("12"));
		assertEquals(0L, StringUtil.parseLong("12a"));
		assertEquals(8, StringUtil.randomString(8).length());
		assertNull(StringUtil.randomString(0));
		assertEquals("0.5K", StringUtil.convertSpace(512));
		assertEquals("5.0M", StringUtil.convertSpace(5 * 1024 * 1024));
	}

	@Test
	public void screenSizeAndDipConversions() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, DeviceInfoHelper.getScreenResolution(app, "Width"));
		assertEquals(dm.heightPixels, DeviceInfoHelper.getScreenResolution(app, "Height"));
		assertEquals(-1, DeviceInfoHelper.getScreenResolution(app, "Depth"));
		assertEquals((int) (30 * dm.density), ImageUtil.dip2px(app, 30));
		assertEquals((int) (30 * dm.density), MetricUtil.getDip(app, 30));
	}

	@Test
	public void simCardInfoKeepsTheSubscriberIdOutOfTheLog() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		PrintStream log = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			DeviceInfoHelper.SIMCardInfo(app);
		} finally {
			System.setOut(log);
		}
		assertFalse(out.toString(), out.toString().contains("460001234567890"));
	}

	@Test
	public void assetImagesAndNinePatches() {
		assertEquals(64, ImageUtil.getBitmap(app, "cw_free.png").getWidth());
		assertNull(ImageUtil.getBitmap(app, "no_such.png"));
		assertTrue(NinePatchUtils.decodeDrawableFromAsset(app, "cw_skip_sel.9.png") instanceof NinePatchDrawable);
		assertTrue(NinePatchUtils.decodeDrawableFromAsset(app, "cw_free.png") instanceof BitmapDrawable);
	}

	@Test
	public void databaseReplacesOneTypeAndReportsHighestVersion() throws Exception {
		SdkTestSupport.freshProcess();
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		assertTrue(db.insertRecommendApp(apps("a", "b"), 1, 5));
		assertTrue(db.insertRecommendApp(apps("c"), 2, 7));
		assertTrue(db.insertRecommendApp(apps("d"), 1, 6));
		List<RApp> banner = db.getRecommendAppData(1);
		assertEquals(1, banner.size());
		assertEquals("d", banner.get(0).getName());
		assertEquals(1, banner.get(0).getAppType());
		assertEquals("c", db.getRecommendAppData(2).get(0).getName());
		assertEquals(7, db.getRecommendAppVarsion());
	}
}

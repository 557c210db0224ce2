package mobi.zendanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.RecommandPoster;
import mobi.zendanix.sdk.poster.RecommendListAdapter;

/** The list adapters' batches and downloads by id. */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterRulesTest {
	// the lists live in an activity, as in the program
	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	private static List<RApp> apps(int n) {
		List<RApp> list = new ArrayList<RApp>();
		for (int i = 1; i <= n; i++) {
			RApp ra = new RApp();
			ra.setId(i);
			ra.setName("app" + i);
			ra.setPoint(i * 10);
			ra.setFileUrl("http://www.zendanix.example/api/res/app" + i + ".apk");
			list.add(ra);
		}
		return list;
	}

	@After
	public void tearDown() {
		RecommandPoster.downloadType = 0;
	}

	@Test
	public void batchesWrapAroundTheList() {
		RecommendListAdapter adapter = new RecommendListAdapter(app);
		adapter.setData(apps(5));
		adapter.getRAs(3);
		RApp[] second = adapter.getRAs(3);
		assertEquals(4, second[0].getId());
		assertEquals(5, second[1].getId());
		assertEquals(1, second[2].getId());
		assertEquals(6, adapter.getCurRAsIndex());
		assertEquals(2, adapter.getRAIndexOffset(4));
		assertEquals(5, adapter.getRAs(9).length); // capped at the list size
	}

	@Test
	public void integralDownloadByIdStartsDownloadServiceForKnownIdOnly() {
		IntegralAppListAdapter adapter = new IntegralAppListAdapter(app);
		adapter.setData(apps(4));
		adapter.downloadAppByNid(99);
		assertNull(shadowOf(app).getNextStartedService());
		adapter.downloadAppByNid(3);
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(3, i.getIntExtra("mNid", -1));
		assertEquals("http://www.zendanix.example/api/res/app3.apk", i.getStringExtra("mFileUrl"));
	}

	@Test
	public void browserDownloadOpensFileUrlAndAddsPoints() {
		RecommandPoster.downloadType = 1;
		RecommendListAdapter adapter = new RecommendListAdapter(app);
		adapter.setData(apps(4));
		adapter.downloadAppByNid(2);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.zendanix.example/api/res/app2.apk", view.getDataString());
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(app).getInt("Point", 0));
		assertNull(shadowOf(app).getNextStartedService());
	}
}

package mobi.zendanix.sdk;

import static mobi.zendanix.sdk.SdkTestSupport.awaitData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;

/** RAppService asks with the version it holds; an up-to-date client keeps what it has. */
@RunWith(RobolectricTestRunner.class)
public class RAppServiceTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = SdkTestSupport.hostWithData();
	}

	@Test
	public void upToDateClientKeepsItsRowsAndListObjects() throws Exception {
		List<RApp> exit = RAppService.getExitApps(host);
		int firstId = exit.get(0).getId();
		assertEquals(3, DatabaseHelper.getInstance(host).getRecommendAppVarsion());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("hasInitData", false));

		awaitData(new Runnable() {
			@Override
			public void run() {
				RAppService.init(host); // asks again with version 3: nothing newer
			}
		});
		assertSame(exit, RAppService.getExitApps(host));
		assertEquals(2, exit.size());
		assertEquals(firstId, exit.get(0).getId());
	}
}

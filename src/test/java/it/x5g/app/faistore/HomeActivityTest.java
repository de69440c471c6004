package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ProvaApp {

	@Test
	public void primoAvvioApreIlBenvenutoConLUtenteDelServer() throws Exception {
		HomeActivity home = apri(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		assertEquals(1, richieste("firstlaunch"));
		String userId = pref("MyPref").getString("userId", null);
		assertTrue(api.utenti.containsKey(userId));
		assertTrue(home.isFinishing());
		assertEquals(EntryFirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(home.getActionBar());
	}
}

/*
 * Tests the launcher's home. With no user saved, the first launch asks the server for one, saves
 * its userId and moves on to onboarding; a registered user gets an applaunch request, the four
 * buttons and the promotion's background, switched to its landscape image on rotation. The push
 * registration id is saved with the app version, reused on the next launch and redone when the
 * stored version differs. Other tests cover no network, an unknown sex, a promotion notification,
 * the five share targets and the follow button with and without the Facebook app.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ProvaApp {

	@Test
	public void primoAvvioApreIlBenvenutoConLUtenteDelServer() throws Exception {
		// Fresh preferences hold no userId, so this is a first launch.
		HomeActivity home = apri(lancio());

		assertEquals(1, richieste("firstlaunch"));
		// The firstlaunch request must be a GET over HTTPS to index.php.
		assertTrue(api.richieste.stream().anyMatch(r -> r.startsWith("GET https://www.shop.example/api/index.php {op=firstlaunch")));
		String userId = pref("MyPref").getString("userId", null);
		assertTrue(api.utenti.containsKey(userId));
		assertTrue(home.isFinishing());
		assertEquals(EntryFirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avvioSuccessivoMostraLaHomeConLoSfondoDellaPromozione() throws Exception {
		utenteRegistrato("maschio");
		// The controller is kept so that the same activity can be rotated later with
		// configurationChange.
		ActivityController<HomeActivity> controllo = Robolectric.buildActivity(HomeActivity.class, lancio()).setup();
		HomeActivity home = controllo.get();

		assertEquals(1, richieste("applaunch"));
		assertFalse(home.isFinishing());
		for (int id : new int[] { R.id.imagePromozioni, R.id.imagePuntiVendita, R.id.imageConsiglia, R.id.imageSeguici })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar).getVisibility());
		// In portrait the home downloads promotion 1's background; after the switch to landscape
		// it asks for the _landscape variant of the same image.
		assertTrue(api.richieste.contains("GET http://www.shop.example/api/immagini/promo/1.jpg {}"));
		assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.imageSfondo)).getDrawable()).getBitmap());

		Configuration orizzontale = new Configuration(home.getResources().getConfiguration());
		orizzontale.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controllo.configurationChange(orizzontale);
		assertTrue(api.richieste.contains("GET http://www.shop.example/api/immagini/promo/1_landscape.jpg {}"));
	}

	@Test
	public void registrazionePushInviataSalvataERiusata() throws Exception {
		apri(lancio());
		// The registration id and the app version are saved in preferences named HomeActivity, and
		// the server maps the id to "1".
		String regId = pref("HomeActivity").getString(HomeActivity.PROPERTY_REG_ID, "");
		assertFalse(regId.isEmpty());
		assertEquals(1, pref("HomeActivity").getInt("appVersion", 0));
		assertEquals("1", api.dispositivi.get(regId));
		assertTrue(api.richieste.stream().anyMatch(r -> r.startsWith("POST https://www.shop.example/api/android/registerAndroid.php")));

		// On a second launch the saved id and the same version mean no new registration, while the
		// applaunch request carries the id as deviceToken.
		api.richieste.clear();
		apri(lancio());
		assertEquals(0, api.richieste.stream().filter(r -> r.contains("registerAndroid")).count());
		assertEquals(1, api.richieste.stream().filter(r -> r.contains("op=applaunch") && r.contains("deviceToken=" + regId)).count());
	}

	@Test
	public void registrazioneDiUnAltraVersioneSiRifa() throws Exception {
		// A saved id with appVersion 0 no longer matches version 1, so registration runs again and
		// replaces "vecchio".
		pref("HomeActivity").edit().putString(HomeActivity.PROPERTY_REG_ID, "vecchio").putInt("appVersion", 0).commit();
		apri(lancio());

		assertNotEquals("vecchio", pref("HomeActivity").getString(HomeActivity.PROPERTY_REG_ID, ""));
		assertEquals(1, api.richieste.stream().filter(r -> r.contains("registerAndroid")).count());
	}

	@Test
	public void senzaReteAvvisaENonChiedeNulla() throws Exception {
		senzaRete();
		apri(lancio());

		assertEquals("Nessuna connessione attiva!", ShadowToast.getTextOfLatestToast());
		// Only index.php requests are checked here; other requests are not counted.
		assertEquals(0, api.richieste.stream().filter(r -> r.contains("index.php")).count());
	}

	@Test
	public void sessoSconosciutoRimandaAlBenvenuto() throws Exception {
		// A sex other than "maschio" or "femmina" sends the user back to the first onboarding
		// screen and closes the home.
		utenteRegistrato("altro");
		HomeActivity home = apri(lancio());

		assertTrue(home.isFinishing());
		assertEquals(EntryFirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificaDiPromozioneApreLaGriglia() throws Exception {
		utenteRegistrato("femmina");
		// A launch from a promotion notification goes straight to the product grid.
		apri(lancio().putExtra("fromNotification", true).putExtra("type", "promo"));

		assertEquals(GridProdottiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void consigliaOffreCinqueDestinazioni() throws Exception {
		utenteRegistrato("maschio");
		HomeActivity home = apri(lancio());
		home.findViewById(R.id.imageConsiglia).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The five items, in order: Facebook app, tweet page, WhatsApp chooser, text/html chooser,
		// SMS.
		assertEquals(5, dialogo.getListView().getAdapter().getCount());

		shadowOf(dialogo).clickOnItem(0);
		assertEquals("com.facebook.katana", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		shadowOf(dialogo).clickOnItem(1);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet"));
		shadowOf(dialogo).clickOnItem(2);
		Intent scelta = shadowOf(app).getNextStartedActivity();
		// Items 2 and 3 start choosers, so the real intent is read from EXTRA_INTENT.
		assertEquals("com.whatsapp", scelta.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
		shadowOf(dialogo).clickOnItem(3);
		scelta = shadowOf(app).getNextStartedActivity();
		assertEquals("text/html", scelta.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		shadowOf(dialogo).clickOnItem(4);
		assertEquals("smsto:", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void seguiciApreIlProfiloFacebookOLaPaginaWeb() throws Exception {
		utenteRegistrato("maschio");
		HomeActivity home = apri(lancio());
		home.findViewById(R.id.imageSeguici).performClick();
		assertEquals("fb://profile/123456789012345", shadowOf(app).getNextStartedActivity().getDataString());

		// Once only a browser can take intents, the same button opens the https page.
		soloBrowser();
		home.findViewById(R.id.imageSeguici).performClick();
		assertEquals("https://www.facebook.com/examplepage", shadowOf(app).getNextStartedActivity().getDataString());
	}
}

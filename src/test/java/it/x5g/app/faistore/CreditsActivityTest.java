/*
 * Tests the credits screen opened from the home's options menu, in the same JVM as the API server
 * of ProvaApp. Each button must open its page or intent and, where it has one, send exactly one
 * request with its op; Facebook falls back to the web page when only a browser can take intents,
 * and offline a toast appears, nothing is requested and the site still opens.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest extends ProvaApp {

	/**
	 * Pops the next intent the app started and returns its data URI; each call takes one intent,
	 * so calls must follow the order of the clicks.
	 */
	private static String aperto() {
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	@Test
	public void infoDalMenuDellaHomeConLeSueAzioni() throws Exception {
		utenteRegistrato("maschio");
		HomeActivity home = apri(lancio());
		// A PopupMenu only supplies a real Menu for the home to inflate its items into.
		Menu menu = new PopupMenu(home, null).getMenu();
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.action_info_settings));
		CreditsActivity info = prossima();
		assertEquals(1, richieste("info"));

		info.findViewById(R.id.buttonSito).performClick();
		assertEquals(1, richieste("sitofai"));
		assertEquals("http://www.catalog-app.example", aperto());
		info.findViewById(R.id.buttonX5g).performClick();
		assertEquals(1, richieste("sitox5g"));
		assertEquals("http://www.dev-studio.example/home", aperto());
		info.findViewById(R.id.buttonFacebook).performClick();
		assertEquals("fb://profile/000000000000000", aperto());
		info.findViewById(R.id.buttonEmail).performClick();
		assertEquals(1, richieste("sendmailfai"));
		// The email button starts a chooser, so the mail intent is the one wrapped in
		// EXTRA_INTENT.
		Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@catalog-app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// All index.php requests seen so far must be GETs over HTTPS.
		assertTrue(api.richieste.stream().filter(r -> r.contains("index.php")).allMatch(r -> r.startsWith("GET https://")));

		info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(info.isFinishing());
		// The up button must finish the screen with fade_up_in as its enter animation.
		assertEquals(R.anim.fade_up_in, shadowOf(info).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void facebookSenzaAppApreLaPaginaWeb() throws Exception {
		// With only a browser installed the fb scheme finds no activity, so the button opens the
		// https page instead.
		soloBrowser();
		apri(new Intent(app, CreditsActivity.class)).findViewById(R.id.buttonFacebook).performClick();
		assertEquals("https://www.facebook.com/catalogpage", aperto());
	}

	@Test
	public void senzaReteAvvisaNonChiedeEApreIlSito() throws Exception {
		senzaRete();
		apri(new Intent(app, CreditsActivity.class)).findViewById(R.id.buttonSito).performClick();

		assertEquals("Nessuna connessione attiva!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api.richieste.size());
		assertEquals("http://www.catalog-app.example", aperto());
	}
}

/*
 * Runs the onboarding from the launcher: with no user saved, the home sends the user to the first
 * screen, then to the second, whose answers go to the home and from there to the server's profile
 * record. A second test checks that confirming with no sex chosen shows a toast, keeps the screen
 * open and starts nothing.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntrySecondActivityTest extends ProvaApp {

	@Test
	public void profiloDelBenvenutoInviatoDallaHome() throws Exception {
		apri(lancio());
		EntryFirstActivity primo = prossima();
		primo.findViewById(R.id.buttonAvanti).performClick();
		assertTrue(primo.isFinishing());
		EntrySecondActivity secondo = prossima();
		// Clicking the radio button checks it inside radioSesso, which is what callHome reads.
		secondo.findViewById(R.id.radioFemmina).performClick();
		((Spinner) secondo.findViewById(R.id.spinnerEta)).setSelection(2);
		((Spinner) secondo.findViewById(R.id.spinnerProvincia)).setSelection(
				Arrays.asList(app.getResources().getStringArray(R.array.province)).indexOf("MI"));
		secondo.findViewById(R.id.buttonConferma).performClick();

		assertTrue(secondo.isFinishing());
		assertEquals("femmina", pref("MyPref").getString("sesso", null));
		HomeActivity home = prossima();
		assertEquals(1, richieste("saveprofile"));
		// The server keeps profiles keyed by the userId that the first launch saved in MyPref.
		Map<String, String> profilo = api.utenti.get(pref("MyPref").getString("userId", null));
		assertEquals("femmina", profilo.get("sesso"));
		assertEquals("25-34", profilo.get("eta"));
		assertEquals("MI", profilo.get("provincia"));
		// callHome writes "ok" here; once the home has sent the profile the flag reads "n.n.".
		assertEquals("n.n.", pref("MyPref").getString("swProfiling", null));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imagePromozioni).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar).getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.imageSfondo)).getDrawable()).getBitmap());
	}

	@Test
	public void senzaSessoNonSiProsegue() throws Exception {
		// Opened directly, no radio button is checked, so getCheckedRadioButtonId returns NO_ID.
		EntrySecondActivity secondo = apri(new android.content.Intent(app, EntrySecondActivity.class));
		secondo.findViewById(R.id.buttonConferma).performClick();

		assertEquals("Seleziona il sesso.", ShadowToast.getTextOfLatestToast());
		assertFalse(secondo.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

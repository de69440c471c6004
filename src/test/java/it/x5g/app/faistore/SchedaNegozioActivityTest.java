/*
 * Robolectric tests of the store detail screen, opened either by tapping a row of the store list
 * or straight from an intent that carries a store id, phone and site as package-prefixed extras.
 * They check the shown fields, the email, site and phone actions, and the favourite star, whose
 * dialog answer is stored both in the MyPref preferences and in the server's preferiti map. They
 * also check that the call-state listener is dropped on destroy and that going offline shows a
 * toast without sending any request.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchedaNegozioActivityTest extends ProvaApp {

	/**
	 * Clicks the row at index riga, building its view from the list's own adapter, and returns the
	 * activity that prossima yields after that click.
	 */
	private static SchedaNegozioActivity apriDallaLista(ListPuntiVenditaActivity lista, int riga) throws Exception {
		ListView listView = lista.findViewById(R.id.listViewRivenditori);
		listView.performItemClick(listView.getAdapter().getView(riga, null, listView), riga, 0);
		return prossima();
	}

	private static String testo(SchedaNegozioActivity scheda, int id) {
		return ((TextView) scheda.findViewById(id)).getText().toString();
	}

	@Test
	public void schedaDelNegozioConLeSueAzioniEIlPreferito() throws Exception {
		// Reuses the list test's setup; the store at index 3 here and the favourite at index 0
		// further down depend on it.
		ListPuntiVenditaActivityTest.inCentroAMilano();
		utenteRegistrato("maschio");
		// The tap on the stores image starts the list, which is then built from the exact intent
		// that was started.
		apri(lancio()).findViewById(R.id.imagePuntiVendita).performClick();
		ActivityController<ListPuntiVenditaActivity> lista = Robolectric.buildActivity(ListPuntiVenditaActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		SchedaNegozioActivity scheda = apriDallaLista(lista.get(), 3);

		assertEquals("Demo Shop Legnano", testo(scheda, R.id.TextViewNome));
		assertEquals("Via Roma 1", testo(scheda, R.id.textViewAddress));
		assertEquals("Legnano (MI)", testo(scheda, R.id.textViewPlace));
		assertEquals("0331 444444", testo(scheda, R.id.TextViewPhone));
		assertEquals("legnano@shop.example", testo(scheda, R.id.TextViewEmail));
		assertEquals("www.shop.example/legnano", testo(scheda, R.id.TextViewSite));
		// The map loads a place URL built from the store's coordinates, with the space between
		// latitude and longitude encoded as %20.
		assertEquals("https://www.google.it/maps/place/45.596%208.919",
				shadowOf((WebView) scheda.findViewById(R.id.webView)).getLastLoadedUrl());
		// Showing the store logs exactly one "rivenditore" event, carrying the store's id "4".
		assertEquals(1, api.eventi.stream().filter(e -> "rivenditore".equals(e.get("op")) && "4".equals(e.get("id"))).count());

		scheda.findViewById(R.id.TextViewEmail).performClick();
		assertEquals(1, richieste("sendmail"));
		// Email goes through a chooser, so the real send intent is nested under EXTRA_INTENT.
		Intent scelta = shadowOf(app).getNextStartedActivity();
		assertArrayEquals(new String[] { "legnano@shop.example" },
				scelta.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL));
		scheda.findViewById(R.id.imageViewSito).performClick();
		assertEquals(1, richieste("sito"));
		assertEquals("http://www.shop.example/legnano", shadowOf(app).getNextStartedActivity().getDataString());
		scheda.findViewById(R.id.TextViewPhone).performClick();
		assertEquals("tel:0331 444444", shadowOf(app).getNextStartedActivity().getDataString());

		// A PopupMenu supplies an empty Menu to inflate into, because the test drives the options
		// menu by hand.
		Menu menu = new PopupMenu(scheda, null).getMenu();
		scheda.onCreateOptionsMenu(menu);
		MenuItem stella = menu.findItem(R.id.action_preferito);
		scheda.onOptionsItemSelected(stella);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's posted work finish before the stored values are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4", pref("MyPref").getString("rivenditorePreferito", null));
		// The server keys favourites by user id, here "7".
		assertEquals("4", api.preferiti.get("7"));
		assertEquals(R.drawable.stella_bianca, shadowOf(stella.getIcon()).getCreatedFromResId());

		scheda.onBackPressed();
		// Pausing and resuming the list makes it show the new favourite first, with a leading
		// space in its title.
		lista.pause().resume();
		assertEquals(" Demo Shop Legnano", ((TextView) ((ListView) lista.get().findViewById(R.id.listViewRivenditori))
				.getAdapter().getView(0, null, null).findViewById(R.id.textViewTitle)).getText());

		scheda.onOptionsItemSelected(stella);
		// Saying no on the current favourite clears it: the preference becomes "n.n." and the
		// server entry goes away.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("n.n.", pref("MyPref").getString("rivenditorePreferito", null));
		assertNull(api.preferiti.get("7"));
		assertEquals(R.drawable.stella_blu, shadowOf(stella.getIcon()).getCreatedFromResId());
	}

	/**
	 * Every extra key is prefixed with the package name, and the store id is always "2".
	 */
	private static Intent perScheda(String telefono, String sito) {
		String pkg = app.getPackageName();
		return new Intent(app, SchedaNegozioActivity.class).putExtra(pkg + ".myIdRivenditore", "2")
				.putExtra(pkg + ".myPhone", telefono).putExtra(pkg + ".mySitoAddress", sito);
	}

	private static SchedaNegozioActivity scheda(String telefono, String sito) throws Exception {
		return apri(perScheda(telefono, sito));
	}

	@Test
	public void noSulPreferitoDiUnAltroNegozioLoLascia() throws Exception {
		utenteRegistrato("maschio");
		// The favourite is store 8, not store 2, so answering no must leave it alone and send no
		// "nonpreferito" request.
		pref("MyPref").edit().putString("rivenditorePreferito", "8").commit();
		SchedaNegozioActivity scheda = scheda("", "");
		Menu menu = new PopupMenu(scheda, null).getMenu();
		scheda.onCreateOptionsMenu(menu);
		scheda.onOptionsItemSelected(menu.findItem(R.id.action_preferito));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("8", pref("MyPref").getString("rivenditorePreferito", null));
		assertEquals(0, richieste("nonpreferito"));
	}

	@Test
	public void chiusaNonAscoltaPiuLeChiamate() throws Exception {
		ActivityController<SchedaNegozioActivity> scheda = Robolectric.buildActivity(SchedaNegozioActivity.class, perScheda("", "")).setup();
		ShadowTelephonyManager telefono = shadowOf(scheda.get().getSystemService(TelephonyManager.class));
		// Setup registers for call-state events and destroy unregisters them.
		assertEquals(PhoneStateListener.LISTEN_CALL_STATE, telefono.getEventFlags());
		scheda.destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, telefono.getEventFlags());
	}

	@Test
	public void telefonoDoppioChiamaIlPrimo() throws Exception {
		// Given two numbers joined by '/', only the first one is dialled.
		scheda("02 1234567/02 7654321", "").findViewById(R.id.TextViewPhone).performClick();
		assertEquals("tel:02 1234567", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void sitoNonDisponibileNonApreNulla() throws Exception {
		// With the placeholder site text, the tap is still reported to the server but nothing is
		// opened.
		scheda("", "Sito non disponibile.").findViewById(R.id.imageViewSito).performClick();
		assertEquals(1, richieste("sito"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void senzaReteAvvisaENonChiedeNulla() throws Exception {
		senzaRete();
		scheda("", "").findViewById(R.id.TextViewEmail).performClick();

		assertEquals("Nessuna connessione attiva!", ShadowToast.getTextOfLatestToast());
		// Offline, the email tap shows the toast and no request reaches the server at all.
		assertEquals(0, api.richieste.size());
	}
}

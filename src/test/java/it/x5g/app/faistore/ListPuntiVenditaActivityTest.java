/*
 * Tests the list of stores opened from the home's stores image. With the device placed in Milan,
 * rows go by distance, the favourite store is pinned first with a red star and no distance, a
 * province dialog narrows the list and the geolocation action brings back the nearest stores. A
 * province with no stores shows a message, no location leaves the list empty after the request,
 * and offline only a toast appears with no request.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListPuntiVenditaActivityTest extends ProvaApp {

	/** The device is in Milan, with its GPS on. */
	static void inCentroAMilano() {
		// The GPS provider is enabled and given a last known location, which the activity reads
		// when it opens.
		LocationManager posizione = app.getSystemService(LocationManager.class);
		Location milano = new Location(LocationManager.GPS_PROVIDER);
		milano.setLatitude(45.4642);
		milano.setLongitude(9.19);
		shadowOf(posizione).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(posizione).setLastKnownLocation(LocationManager.GPS_PROVIDER, milano);
	}

	static ListPuntiVenditaActivity apriDallaHome() throws Exception {
		utenteRegistrato("maschio");
		HomeActivity home = apri(lancio());
		home.findViewById(R.id.imagePuntiVendita).performClick();
		return prossima();
	}

	private static List<String> righe(ListPuntiVenditaActivity lista) {
		ListAdapter adapter = ((ListView) lista.findViewById(R.id.listViewRivenditori)).getAdapter();
		List<String> righe = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is flattened to "title |subtitle", so the whole list can be compared as a
			// list of strings.
			View riga = adapter.getView(i, null, null);
			righe.add(((TextView) riga.findViewById(R.id.textViewTitle)).getText() + " |"
					+ ((TextView) riga.findViewById(R.id.textViewSubTitle)).getText());
		}
		return righe;
	}

	@Test
	public void negoziPerDistanzaConIlPreferitoEIlFiltroPerProvincia() throws Exception {
		inCentroAMilano();
		// With favourite "8" saved, the first row is Torino with no distance, and its star is
		// stella_rossa.
		pref("MyPref").edit().putString("rivenditorePreferito", "8").commit();
		ListPuntiVenditaActivity lista = apriDallaHome();

		assertEquals(1, richieste("rivenditori"));
		assertEquals(Arrays.asList(" Demo Shop Torino | Torino (TO) - Piemonte",
				" Demo Shop Milano Centro | 0 km - Milano (MI) - Lombardia",
				" Demo Shop Sesto | 8 km - Sesto San Giovanni (MI) - Lombardia",
				" Demo Shop Rho | 14 km - Rho (MI) - Lombardia",
				" Demo Shop Legnano | 26 km - Legnano (MI) - Lombardia"), righe(lista));
		ListView listView = lista.findViewById(R.id.listViewRivenditori);
		ImageView stella = listView.getAdapter().getView(0, null, null).findViewById(R.id.imageViewStella);
		assertEquals(R.drawable.stella_rossa, shadowOf(stella.getDrawable()).getCreatedFromResId());

		// The dialog lists three provinces with "RM" at index 1; after choosing it the favourite
		// stays first, followed by the Rome stores with their distance from Milan.
		lista.chooseProvincia(null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialogo.getListView().getAdapter().getCount());
		assertEquals("RM", dialogo.getListView().getAdapter().getItem(1));
		shadowOf(dialogo).clickOnItem(1);
		assertEquals(Arrays.asList(" Demo Shop Torino | Torino (TO) - Piemonte",
				" Demo Shop Roma Termini | 477 km - Roma (RM) - Lazio",
				" Demo Shop Ostia | 484 km - Roma (RM) - Lazio",
				" Demo Shop Tivoli | 485 km - Tivoli (RM) - Lazio"), righe(lista));

		PopupMenu menu = new PopupMenu(lista, listView);
		lista.onCreateOptionsMenu(menu.getMenu());
		// The geolocation action drops the province filter and shows five rows again.
		lista.onOptionsItemSelected(menu.getMenu().findItem(R.id.action_geoloc));
		assertEquals(5, righe(lista).size());
	}

	@Test
	public void provinciaSenzaNegoziLoDice() throws Exception {
		inCentroAMilano();
		ListPuntiVenditaActivity lista = apriDallaHome();
		// Setting filter and calling PopulateList directly; no store is in "AO", so there are no
		// rows and the message is shown.
		lista.filter = "AO";
		lista.PopulateList();

		assertEquals(0, righe(lista).size());
		assertEquals("Nessun negozio in questa provincia", ((TextView) lista.findViewById(R.id.textViewNessunNegozio)).getText());
	}

	@Test
	public void senzaLocalizzazioneLaListaRestaVuota() throws Exception {
		LocationManager posizione = app.getSystemService(LocationManager.class);
		// With both providers off, the stores are still requested but no row is built.
		shadowOf(posizione).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(posizione).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ListPuntiVenditaActivity lista = apriDallaHome();

		assertEquals(1, richieste("rivenditori"));
		assertEquals(0, righe(lista).size());
	}

	@Test
	public void senzaReteAvvisaENonChiedeNulla() throws Exception {
		inCentroAMilano();
		senzaRete();
		apri(new Intent(app, ListPuntiVenditaActivity.class));

		assertEquals("Nessuna connessione attiva!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api.richieste.size());
	}
}

/*
 * Tests the grid of products opened from the home's promotions image. The grid asks once for
 * promotion 1, shows its name as title, binds each laid-out cell to its product name and an image
 * that is downloaded into the cache folder of the promotion and then reused without a new
 * download. A recycled cell must show its new product's image, a click opens the product screen
 * with that product, offline only a toast appears, and a promotion passed in as an extra is shown
 * without asking for it again.
 */
package it.x5g.app.faistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridProdottiActivityTest extends ProvaApp {

	/**
	 * A registered user keeps the home open, so the promotions image can be clicked and the grid
	 * is the next started activity.
	 */
	private GridProdottiActivity apriDallaHome() throws Exception {
		utenteRegistrato("maschio");
		HomeActivity home = apri(lancio());
		home.findViewById(R.id.imagePromozioni).performClick();
		return prossima();
	}

	private static long immaginiScaricate() {
		// Counts downloads of promotion 1's product images by the path of their URL.
		return api.richieste.stream().filter(r -> r.contains("/api/immagini/prodotti/lista/1/")).count();
	}

	@Test
	public void grigliaDellaPromozioneConImmaginiInCache() throws Exception {
		GridProdottiActivity griglia = apriDallaHome();

		assertEquals(1, api.richieste.stream().filter(r -> r.startsWith("GET https://www.shop.example/api/index.php {op=promozione") && r.contains("getPromo=1")).count());
		assertEquals("Offerte della casa", griglia.getTitle());
		GridView celle = griglia.findViewById(R.id.gridView1);
		// The adapter holds four products, while only two cells are laid out as children of the
		// grid.
		assertEquals(4, celle.getAdapter().getCount());
		String[] nomi = { "Caffettiera", "Tostapane" };
		assertEquals(nomi.length, celle.getChildCount());
		for (int i = 0; i < nomi.length; i++) {
			assertEquals(nomi[i], ((TextView) celle.getChildAt(i).findViewById(R.id.grid_item_label)).getText());
			assertNotNull(((BitmapDrawable) ((ImageView) celle.getChildAt(i).findViewById(R.id.grid_item_image)).getDrawable()).getBitmap());
		}
		assertEquals(nomi.length, immaginiScaricate());
		// The second cell's image is written to the cache at catalog-app/1/2.jpg.
		assertTrue(new File(app.getCacheDir(), "catalog-app/1/2.jpg").isFile());

		// After clearing the log, a second opening finds every laid-out image in the cache, so no
		// download is made.
		api.richieste.clear();
		apriDallaHome();
		assertEquals(0, immaginiScaricate());
	}

	@Test
	public void cellaRiusataMostraLImmagineDelSuoNuovoProdotto() throws Exception {
		GridView celle = apriDallaHome().findViewById(R.id.gridView1);
		// A cell built for position 2 is rebound to position 0; after the main looper runs its
		// pending work, the image must come from 1.jpg and not from a late load for position 2.
		View cella = celle.getAdapter().getView(2, null, celle);
		celle.getAdapter().getView(0, cella, celle);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap immagine = ((BitmapDrawable) ((ImageView) cella.findViewById(R.id.grid_item_image)).getDrawable()).getBitmap();
		assertEquals(new File(app.getCacheDir(), "catalog-app/1/1.jpg").getPath(), shadowOf(immagine).getCreatedFromPath());
	}

	@Test
	public void cellaApreIlSuoProdotto() throws Exception {
		GridProdottiActivity griglia = apriDallaHome();
		GridView celle = griglia.findViewById(R.id.gridView1);
		// Position 1 is the second cell; the product screen must get its id "102", its name and
		// the promotion's start and end dates.
		celle.performItemClick(celle.getChildAt(1), 1, 0);
		ProdottoActivity prodotto = prossima();

		assertEquals("102", prodotto.getIntent().getStringExtra(app.getPackageName() + ".idProdotto"));
		assertEquals("Offerte della casa", prodotto.getTitle());
		assertEquals("Tostapane", ((TextView) prodotto.findViewById(R.id.grid_item_label)).getText());
		assertNotNull(((BitmapDrawable) ((ImageView) prodotto.findViewById(R.id.grid_item_image)).getDrawable()).getBitmap());
		assertEquals("Dal 2015-01-01 al 2099-12-31", ((TextView) prodotto.findViewById(R.id.textViewDate)).getText());
	}

	@Test
	public void senzaReteAvvisaENonChiedeNulla() throws Exception {
		senzaRete();
		apri(new Intent(app, GridProdottiActivity.class));

		assertEquals("Nessuna connessione attiva!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api.richieste.size());
	}

	@Test
	public void promozioneGiaRicevutaSiMostraSubitoSenzaChiederla() throws Exception {
		// A promotion with a single product, passed as myStringResult.
		String json = "{\"promozione\":{\"id\":\"1\",\"nome\":\"Offerte della casa\",\"partenza\":\"2015-01-01\","
				+ "\"scadenza\":\"2099-12-31\",\"prodotti\":[{\"id\":\"101\",\"nome\":\"Caffettiera\",\"progressivo\":\"1\"}]}}";
		String pkg = app.getPackageName();
		GridProdottiActivity griglia = apri(new Intent(app, GridProdottiActivity.class).putExtra(pkg + ".myStringResult", json)
				.putExtra(pkg + ".myNomePromo", "Offerte della casa").putExtra(pkg + ".myIdPromo", "1"));

		assertEquals(1, ((GridView) griglia.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals(View.INVISIBLE, griglia.findViewById(R.id.progressBarGrid).getVisibility());
		// The activity still sends one "promozione" request, but no request fetches the promotion
		// itself.
		assertEquals(1, richieste("promozione"));
		assertEquals(0, api.richieste.stream().filter(r -> r.contains("getPromo")).count());
	}
}

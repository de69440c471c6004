/*
 * The start: runs the app as Android would, under Robolectric, against the API stand-in. The
 * activity of the manifest's MAIN/LAUNCHER entry is resolved through the PackageManager and
 * started; its requests finish, and each activity it starts is followed in turn. The screen it
 * reaches is printed (activity, title, visible texts) and saved as target/avvio.png.
 * Run: mvn -q test -Dtest=Avvio
 */
package it.x5g.app.faistore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio extends ProvaApp {

	@Test
	public void avvia() throws Exception {
		Activity schermo = apri(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (Intent prossimo; (prossimo = shadowOf(app).getNextStartedActivity()) != null;)
			schermo = apri(prossimo);

		System.out.println("schermo: " + schermo.getClass().getSimpleName() + ", titolo: " + schermo.getTitle());
		View radice = schermo.getWindow().getDecorView();
		stampaTesti(radice);
		Bitmap immagine = Bitmap.createBitmap(radice.getWidth(), radice.getHeight(), Bitmap.Config.ARGB_8888);
		radice.draw(new Canvas(immagine));
		try (FileOutputStream png = new FileOutputStream("target/avvio.png")) {
			immagine.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("immagine: target/avvio.png");
	}

	private static void stampaTesti(View vista) {
		if (vista.getVisibility() != View.VISIBLE)
			return;
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
			System.out.println("testo: " + ((TextView) vista).getText());
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				stampaTesti(((ViewGroup) vista).getChildAt(i));
	}
}

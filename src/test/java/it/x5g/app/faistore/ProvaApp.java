package it.x5g.app.faistore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import api.ServerApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the API stand-in in this JVM, tasks run at once, activities followed. */
public abstract class ProvaApp {
	protected static ServerApi api;
	protected static Application app;

	@BeforeClass
	public static void avviaApi() throws Exception {
		api = ServerApi.avvia();
	}

	@Before
	public void preparaApp() {
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		api.richieste.clear();
	}

	/** Starts the activity the intent names, as Android would, through its whole start. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T apri(Intent intent) throws Exception {
		Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** The launcher's intent, from the manifest through the PackageManager. */
	protected static Intent lancio() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** A user who has already done the onboarding. */
	protected static void utenteRegistrato(String sesso) {
		pref("MyPref").edit().putString("userId", "7").putString("sesso", sesso).commit();
	}

	/** Starts the activity the app asked for last. */
	protected static <T extends Activity> T prossima() throws Exception {
		return apri(shadowOf(app).getNextStartedActivity());
	}

	protected static SharedPreferences pref(String nome) {
		return app.getSharedPreferences(nome, Context.MODE_PRIVATE);
	}

	protected static void senzaRete() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Only a browser is installed: other intents find no activity. */
	protected static void soloBrowser() {
		ComponentName browser = new ComponentName("browser.prova", "browser.prova.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addDataScheme("http");
		filtro.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filtro);
		shadowOf(app).checkActivities(true);
	}

	/** The requests the stand-in saw with this op. */
	protected static long richieste(String op) {
		return api.richieste.stream().filter(r -> r.contains("op=" + op + ",") || r.contains("op=" + op + "}")).count();
	}
}

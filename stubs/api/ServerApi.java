/*
 * Stand-in for the app's web API and image server, on the JDK's HttpServer (http, port 80) and
 * HttpsServer (https, port 443) at 127.0.0.2, where the hosts file stubs/hosts sends the hosts the
 * sources name. It answers from its data folder (promozioni.json, rivenditori.json and the images
 * under immagini/: stubs/data, or the folder in the setting api.dati) and from what it has been
 * told: users with their profiles, device registrations, favourite stores and events, kept while
 * it runs. The https side uses the certificate of the JVM's trust store (stubs/api.p12). Each
 * request is printed as one line, with its scheme, and kept in richieste.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi implements HttpHandler {
	public static final String INDIRIZZO = "127.0.0.2";
	private static ServerApi avviato;

	private final File dati;
	private final JSONArray promozioni;
	private final JSONArray rivenditori;
	public final List<String> richieste = Collections.synchronizedList(new ArrayList<String>());
	/** id utente -> parametri del primo avvio e del profilo (sesso, eta, provincia) */
	public final Map<String, Map<String, String>> utenti = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
	/** deviceToken -> appVersion */
	public final Map<String, String> dispositivi = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** id utente -> id del negozio preferito */
	public final Map<String, String> preferiti = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final List<Map<String, String>> eventi = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Starts the stand-in once for this class loader and returns it. */
	public static synchronized ServerApi avvia() throws Exception {
		if (avviato == null) {
			avviato = new ServerApi(new File(System.getProperty("api.dati", "stubs/data")));
			avviato.ascolta();
		}
		return avviato;
	}

	ServerApi(File dati) throws IOException, JSONException {
		this.dati = dati;
		promozioni = new JSONArray(leggi("promozioni.json"));
		rivenditori = new JSONArray(leggi("rivenditori.json"));
	}

	private String leggi(String nome) throws IOException {
		return new String(Files.readAllBytes(new File(dati, nome).toPath()), StandardCharsets.UTF_8);
	}

	private void ascolta() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(INDIRIZZO, 80), 0);
		http.createContext("/", this);
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore chiavi = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			chiavi.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chiavi, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// An engine made now sets up the JDK's TLS classes before the Android host puts its own
		// security provider first, which they can't start with.
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(INDIRIZZO, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.start();
	}

	@Override
	public void handle(HttpExchange scambio) throws IOException {
		String percorso = scambio.getRequestURI().getPath();
		Map<String, String> parametri = new LinkedHashMap<String, String>();
		String query = scambio.getRequestURI().getRawQuery();
		if (query != null) {
			for (String coppia : query.split("&")) {
				int uguale = coppia.indexOf('=');
				if (uguale > 0)
					parametri.put(coppia.substring(0, uguale), URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
			}
		}
		String riga = scambio.getRequestMethod() + (scambio instanceof HttpsExchange ? " https://" : " http://")
				+ scambio.getRequestHeaders().getFirst("Host") + percorso + " " + parametri;
		System.out.println("api: " + riga);
		richieste.add(riga);

		int stato = 200;
		String tipo = "application/json; charset=UTF-8";
		byte[] corpo;
		try {
			if (percorso.startsWith("/api/immagini/")) {
				File immagine = new File(dati, percorso.substring("/api/".length()));
				tipo = "image/jpeg";
				if (immagine.isFile()) {
					corpo = Files.readAllBytes(immagine.toPath());
				} else {
					stato = 404;
					corpo = new byte[0];
				}
			} else if (percorso.equals("/api/android/registerAndroid.php")) {
				dispositivi.put(parametri.get("deviceToken"), parametri.get("appVersion"));
				corpo = "{\"esito\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			} else if (percorso.equals("/api/index.php")) {
				corpo = rispondi(parametri).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				stato = 404;
				corpo = new byte[0];
			}
		} catch (JSONException e) {
			stato = 500;
			corpo = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		scambio.getResponseHeaders().set("Content-Type", tipo);
		scambio.sendResponseHeaders(stato, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = scambio.getResponseBody()) {
			out.write(corpo);
		}
	}

	private JSONObject rispondi(Map<String, String> parametri) throws JSONException {
		String op = String.valueOf(parametri.get("op"));
		String userid = parametri.get("userid");
		switch (op) {
		case "firstlaunch":
			synchronized (utenti) {
				userid = String.valueOf(utenti.size() + 1);
				utenti.put(userid, new LinkedHashMap<String, String>(parametri));
			}
			return utente(userid);
		case "saveprofile":
			Map<String, String> profilo = new LinkedHashMap<String, String>();
			profilo.put("sesso", parametri.get("sesso"));
			profilo.put("eta", parametri.get("eta"));
			profilo.put("provincia", parametri.get("provincia"));
			synchronized (utenti) {
				if (!utenti.containsKey(userid))
					utenti.put(userid, new LinkedHashMap<String, String>());
				utenti.get(userid).putAll(profilo);
			}
			return utente(userid);
		case "applaunch":
			return utente(userid);
		case "promozione":
			JSONObject promozione = promozione(parametri.get("id"));
			return new JSONObject().put("promozione", promozione == null ? JSONObject.NULL : promozione);
		case "rivenditori":
			TreeSet<String> nomi = new TreeSet<String>();
			for (int i = 0; i < rivenditori.length(); i++)
				nomi.add(rivenditori.getJSONObject(i).getString("provincia"));
			JSONArray province = new JSONArray();
			for (String nome : nomi)
				province.put(new JSONObject().put("provincia", nome));
			return new JSONObject().put("province", province).put("rivenditori", rivenditori);
		case "preferito":
			preferiti.put(userid, parametri.get("id"));
			break;
		case "nonpreferito":
			preferiti.remove(userid);
			break;
		default:
			eventi.add(parametri);
		}
		return new JSONObject().put("esito", "ok");
	}

	private JSONObject utente(String userid) throws JSONException {
		JSONObject promozione = promozione(null);
		return new JSONObject().put("user", new JSONObject().put("id", userid))
				.put("idpromo", promozione == null ? JSONObject.NULL : promozione.getString("id"));
	}

	/** The promotion with this id, or else the one whose dates include today. */
	private JSONObject promozione(String id) throws JSONException {
		String oggi = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONObject corrente = null;
		for (int i = 0; i < promozioni.length(); i++) {
			JSONObject promozione = promozioni.getJSONObject(i);
			if (promozione.getString("id").equals(id))
				return promozione;
			if (promozione.getString("partenza").compareTo(oggi) <= 0 && promozione.getString("scadenza").compareTo(oggi) >= 0)
				corrente = promozione;
		}
		return corrente;
	}
}

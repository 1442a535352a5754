/*
 * Static helpers that read and drive the same state the app uses. prefs() opens the package-named
 * preferences file that the activities share. adsShown counts showAd lines logged under the
 * StartAppAd tag in Robolectric's ShadowLog. serveOffers and awaitDownload work as a pair to feed
 * a launch's background fetch and wait for its result.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the app's preferences, the ads that the stand-ins log, an offers server. */
class TestSupport {

	static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	static long adsShown() {
		// The count covers the whole test's log, so callers compare before and after; ads logged
		// under any other tag are not counted.
		return ShadowLog.getLogsForTag("StartAppAd").stream().filter(item -> item.msg.equals("showAd")).count();
	}

	/** The class name of the activity that activity started next. */
	static String nextStarted(Activity activity) {
		// If nothing was started, getNextStartedActivity gives null and this throws, failing the
		// test.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Serves body as the offers JSON on this machine and points OfferWall.offersUrl at it. */
	static HttpServer serveOffers(String body) throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is the byte count, not the char count, so multibyte characters in body
			// are framed correctly.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		OfferWall.offersUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/offers.json";
		return server;
	}

	/** Waits for the launch's background offer fetch to write "download". */
	static void awaitDownload() throws InterruptedException {
		// Polls at most 400 times at 25 ms, about 10 s, idling the main looper each time so the
		// work the fetch hands to the main thread can run; on timeout it returns without failing.
		for (int i = 0; i < 400 && !prefs().contains("download"); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

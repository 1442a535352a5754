/*
 * Robolectric tests of the offers path, from fetch to display. Each launch fetches from a local
 * HttpServer that TestSupport.serveOffers starts, and awaitDownload waits until the background
 * fetch has written the download flag. The stored preferences are then checked directly or through
 * OfferWall and Fullscreen. Failures come from blanking or removing one field, or from stopping
 * the server before a launch.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.adsShown;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.awaitDownload;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.nextStarted;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.prefs;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.serveOffers;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	private static JSONObject sampleOffers() throws Exception {
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds stubs/offers.json.
		return new JSONObject(Files.readString(Path.of("stubs/offers.json")));
	}

	/** Launches the home screen with the server serving offers, and waits for the fetch. */
	private static StartingActivity launchServing(JSONObject offers) throws Exception {
		HttpServer server = serveOffers(offers.toString());
		try {
			StartingActivity home = Robolectric.buildActivity(StartingActivity.class).setup().get();
			awaitDownload();
			return home;
		} finally {
			// Stopping in finally frees the port even when setup or the wait throws; by then
			// awaitDownload has seen the flag or given up.
			server.stop(0);
		}
	}

	@Test
	public void launchStoresEveryFetchedOffer() throws Exception {
		JSONObject offers = sampleOffers();
		launchServing(offers);
		assertTrue(prefs().getBoolean("download", false));
		// All four key arrays must be stored under the same keys and with the same strings as in
		// the JSON.
		for (String[] keys : new String[][] {OfferWall.titleKeys, OfferWall.descriptionKeys, OfferWall.idKeys, OfferWall.urlKeys}) {
			for (String key : keys) {
				assertEquals(offers.getString(key), prefs().getString(key, null));
			}
		}
	}

	@Test
	public void emptyOrMissingFieldOrServerDownFailsTheDownload() throws Exception {
		// One empty url among the twelve fields rejects the whole download: the flag becomes
		// false, and nothing is stored, not even the valid first title.
		JSONObject offers = sampleOffers().put(OfferWall.urlKeys[2], "");
		launchServing(offers);
		assertFalse(prefs().getBoolean("download", true));
		assertNull(prefs().getString(OfferWall.titleKeys[0], null));

		// Clearing matters because launches share one preferences file, and awaitDownload returns
		// as soon as any download flag exists.
		prefs().edit().clear().commit();
		offers = sampleOffers();
		// A missing field fails just as an empty one does.
		offers.remove(OfferWall.idKeys[1]);
		launchServing(offers);
		assertFalse(prefs().getBoolean("download", true));

		prefs().edit().clear().commit();
		// Started and then stopped at once, so offersUrl points at a closed port; the connection
		// fails, and fetchJson turns that into null.
		serveOffers("{}").stop(0);
		Robolectric.buildActivity(StartingActivity.class).setup();
		awaitDownload();
		assertFalse(prefs().getBoolean("download", true));
	}

	@Test
	public void offerWallListsOffersAndOpensTappedOne() throws Exception {
		launchServing(sampleOffers());
		OfferWall wall = Robolectric.buildActivity(OfferWall.class).setup().get();
		ListView list = wall.findViewById(R.id.offers);
		// Three rows, one per titleKeys entry, each holding the title, a line break and the
		// description.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Sample offer two\nThe second sample offer.", list.getAdapter().getItem(1));
		// Row 1 resolves through urlKeys[1] to the second offer's url.
		shadowOf(list).performItemClick(1);
		assertEquals("https://example.org/offer/two", shadowOf(wall).getNextStartedActivity().getDataString());
	}

	@Test
	public void fullscreenShowsFirstOfferAndOpensIt() throws Exception {
		launchServing(sampleOffers());
		Fullscreen offer = Robolectric.buildActivity(Fullscreen.class).setup().get();
		assertEquals("Sample offer one", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		assertEquals("The first sample offer.", ((TextView) offer.findViewById(R.id.description)).getText().toString());
		offer.findViewById(R.id.open).performClick();
		assertEquals("https://example.org/offer/one", shadowOf(offer).getNextStartedActivity().getDataString());
		offer.findViewById(R.id.close).performClick();
		// close only calls finish, which is what isFinishing reflects.
		assertTrue(offer.isFinishing());
	}

	@Test
	public void rotationGivesOfferWallAndFullscreenOnlyWhenDownloadedAndNotInstalled() throws Exception {
		// Fetched on the first launch, so the later ones have the download.
		launchServing(sampleOffers());
		// At index 1 the launch opens OfferWall; the next launch opens Fullscreen without the
		// index being reset, so each launch moved it on by one.
		StartingActivity.offerIndex = 1;
		assertEquals(OfferWall.class.getName(), nextStarted(launchServing(sampleOffers())));
		assertEquals(Fullscreen.class.getName(), nextStarted(launchServing(sampleOffers())));

		PackageInfo installed = new PackageInfo();
		installed.packageName = sampleOffers().getString(OfferWall.idKeys[0]);
		// Installing the first offer's package makes isInstalled true for it, so at index 2 the
		// launch starts nothing and shows an ad instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		StartingActivity.offerIndex = 2;
		long ads = adsShown();
		assertNull(shadowOf(launchServing(sampleOffers())).getNextStartedActivity());
		assertEquals(ads + 1, adsShown());

		serveOffers("{}").stop(0);
		for (int index = 1; index <= 2; index++) {
			// The flag is forced false before each launch, so the rotation sees no download
			// whether or not the failing background fetch has finished; slots 1 and 2 then both
			// fall back to an ad.
			prefs().edit().putBoolean("download", false).commit();
			StartingActivity.offerIndex = index;
			ads = adsShown();
			StartingActivity home = Robolectric.buildActivity(StartingActivity.class).setup().get();
			assertNull(shadowOf(home).getNextStartedActivity());
			assertEquals(ads + 1, adsShown());
		}
	}

	@Test
	public void smokeScreenShowsOneOfferAfterEightSeconds() throws Exception {
		launchServing(sampleOffers());
		SmokeActivity smoke = Robolectric.buildActivity(SmokeActivity.class).setup().get();
		// Idling 7900 ms and then 100 ms pins the delay to exactly 8 seconds: nothing starts
		// before it, and one offer starts at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
		assertNull(shadowOf(smoke).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String offer = nextStarted(smoke);
		// Either offer screen is accepted, since the test does not fix which one the smoke screen
		// picks.
		assertTrue(offer, offer.equals(OfferWall.class.getName()) || offer.equals(Fullscreen.class.getName()));
		// Only one offer per smoke screen: no second start is queued.
		assertNull(shadowOf(smoke).getNextStartedActivity());
	}
}

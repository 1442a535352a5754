/*
 * Robolectric tests of the home screen and what it reaches: the launcher entry, the buttons and
 * icon rows, the instructions dialog from the button and from every menu, sharing, store links,
 * the per-launch rating, more-apps and ad rotation, and the live wallpaper binding. setup() runs
 * the whole create-to-resume sequence, so any dialog a launch opens already exists when the
 * asserts run. StartingActivity.offerIndex is a static field, so each test that depends on the
 * rotation sets it before the launch. Ads are counted before and after a step, so only the change
 * is checked.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.adsShown;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final String packageName = RuntimeEnvironment.getApplication().getPackageName();

	private static StartingActivity launch() {
		// setup() drives create, start, resume and visible, so the launch logic has fully run on
		// return.
		return Robolectric.buildActivity(StartingActivity.class).setup().get();
	}

	/** Presses a dialog's button and lets its click message run. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// A dialog button passes its listener call through a message on the main looper, and
		// Robolectric's paused looper holds that message until idle() runs it; without this the ad
		// count would not yet change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherOpensHomeScreenWithButtonsAndIconRows() {
		// Resolves MAIN/LAUNCHER within this package only, so it checks which activity the
		// manifest makes the launch entry.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(StartingActivity.class.getName(), launcher.activityInfo.name);

		StartingActivity home = launch();
		for (int id : new int[] {R.id.start, R.id.instructions, R.id.share, R.id.settings}) {
			assertTrue(home.findViewById(id).isShown());
		}
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ads)).getChildCount());
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.ads2)).getChildCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ads3)).getChildCount());
		// The first launch shows no offer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void instructionsFromButtonAndEveryMenuShowAnAd() {
		StartingActivity home = launch();
		home.findViewById(R.id.instructions).performClick();
		pressInstructionsOk();
		for (Activity withMenu : new Activity[] {home, Robolectric.buildActivity(SettingsActivity.class).setup().get(),
				Robolectric.buildActivity(SmokeActivity.class).setup().get()}) {
			// true means the activity handled action_settings; each of the three menus must open
			// the INSTRUCTIONS dialog for the helper below to pass.
			assertTrue(shadowOf(withMenu).clickMenuItem(R.id.action_settings));
			// SmokeActivity's shows an offer, which without a fetched download is an ad too.
			pressInstructionsOk();
		}
	}

	private static void pressInstructionsOk() {
		// getLatestAlertDialog gives the last dialog shown, so the title check makes sure it is
		// the instructions and not an older one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INSTRUCTIONS", shadowOf(dialog).getTitle());
		// Earlier steps in the same test may already have logged ads, hence the relative count.
		long ads = adsShown();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(ads + 1, adsShown());
	}

	@Test
	public void shareOpensChooserWithStoreLink() {
		StartingActivity home = launch();
		home.findViewById(R.id.share).performClick();
		// getNextStartedActivity removes and returns the oldest recorded start, here the chooser
		// from the share click.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("market://details?id=" + packageName, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void iconOpensStorePageOrAnAdWithoutStore() {
		StartingActivity home = launch();
		LinearLayout secondRow = home.findViewById(R.id.ads2);
		// Without activity checks Robolectric records any start, so the first click yields the
		// store intent for packageNames[4].
		secondRow.getChildAt(1).performClick();
		assertEquals("market://details?id=" + home.packageNames[4], shadowOf(home).getNextStartedActivity().getDataString());

		// With checks on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent, and no store is installed, so the second click falls back to an ad.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		long ads = adsShown();
		secondRow.getChildAt(1).performClick();
		assertEquals(ads + 1, adsShown());
	}

	@Test
	public void laterLaunchesAskRatingThenMoreAppsThenShowAnAd() {
		launch();
		// The first launch showed nothing; pinning offerIndex before each later launch picks the
		// rotation slot, and with rateDoneKey unset both 0 and 3 bring the rating question.
		StartingActivity.offerIndex = 0;
		StartingActivity home = launch();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Question", shadowOf(rate).getTitle());
		long ads = adsShown();
		press(rate, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ads + 1, adsShown());
		// Declining shows an ad but records nothing, so the question comes back on the next
		// launch.
		assertFalse(prefs().contains(home.rateDoneKey));

		StartingActivity.offerIndex = 3;
		home = launch();
		rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Question", shadowOf(rate).getTitle());
		press(rate, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean(home.rateDoneKey, false));
		assertEquals("market://details?id=" + packageName, shadowOf(home).getNextStartedActivity().getDataString());

		// Once rating is done, slot 0 asks about more apps instead.
		StartingActivity.offerIndex = 0;
		home = launch();
		AlertDialog moreApps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More apps", shadowOf(moreApps).getTitle());
		press(moreApps, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean(home.moreAppsDoneKey, false));
		assertEquals("market://search?q=pub:SelleLix", shadowOf(home).getNextStartedActivity().getDataString());

		// With both questions done, slot 0 falls through to an ad: no new dialog appears, which
		// assertSame checks, and the launch moves offerIndex from 0 to 1.
		StartingActivity.offerIndex = 0;
		ads = adsShown();
		launch();
		assertSame(moreApps, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ads + 1, adsShown());
		assertEquals(1, StartingActivity.offerIndex);
	}

	@Test
	public void systemBindsWallpaperServiceAndGetsAnEngine() {
		PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(packageName);
		// GET_META_DATA is needed for loadXmlMetaData below to find the wallpaper XML declared
		// under SERVICE_META_DATA.
		ResolveInfo resolved = packageManager.resolveService(bind, PackageManager.GET_META_DATA);
		assertEquals(WallpaperForTattoo.class.getName(), resolved.serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, resolved.serviceInfo.permission);
		assertNotNull(resolved.serviceInfo.loadXmlMetaData(packageManager, WallpaperService.SERVICE_META_DATA));

		// setupService runs onCreate first, as the system would before binding.
		WallpaperForTattoo service = Robolectric.setupService(WallpaperForTattoo.class);
		assertNotNull(service.onBind(bind));
		assertNotNull(service.onCreateEngine());
	}
}

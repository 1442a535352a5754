/*
 * Holds the static table of preference keys that the fetch, this list and Fullscreen all share,
 * plus the offers url, which TestSupport repoints at its own server. onCreate builds one row per
 * titleKeys entry from the stored title and description, so the key arrays fix the list's length
 * rather than the fetch. A tap maps the row position straight back into urlKeys. isInstalled
 * checks an offer's package names against the package manager.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the offers that StartingActivity fetched; tapping one opens its url.
 */
public class OfferWall extends Activity {

	/** Where StartingActivity fetches the offers JSON; by default the offers server on this machine. */
	static String offersUrl = "http://127.0.0.1:8080/offers.json";
	/**
	 * An entry for each offer, all of one length: the offers JSON holds the offers under these keys,
	 * and the preferences store them under the same keys.
	 */
	static String[] titleKeys = {"title0", "title1", "title2"};
	static String[] descriptionKeys = {"description0", "description1", "description2"};
	/**
	 * Every array must be as long as titleKeys, since onCreate indexes the others with positions
	 * bounded by titleKeys.length.
	 */
	static String[] idKeys = {"ids0", "ids1", "ids2"};
	static String[] urlKeys = {"url0", "url1", "url2"};

	/**
	 * @param ids an offer's package names, comma-separated
	 * @return whether one of them is installed
	 */
	static boolean isInstalled(String ids, Context context) {
		// Returns at the first name the package manager knows. For "a, b" with only b installed, a
		// throws NameNotFoundException, which is swallowed, and b then returns true. Spaces around
		// each name are trimmed.
		for (String id : ids.split(",")) {
			try {
				context.getPackageManager().getPackageInfo(id.trim(), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_wall);
		final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		String[] offers = new String[titleKeys.length];
		for (int i = 0; i < offers.length; i++) {
			// A missing title or description reads as an empty string, so an offer that was never
			// stored gives a row holding only a line break.
			offers[i] = prefs.getString(titleKeys[i], "") + "\n" + prefs.getString(descriptionKeys[i], "");
		}
		ListView list = (ListView) findViewById(R.id.offers);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, offers));
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the array index, because the adapter keeps the offers in key order.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString(urlKeys[position], ""))));
			}
		});
	}
}

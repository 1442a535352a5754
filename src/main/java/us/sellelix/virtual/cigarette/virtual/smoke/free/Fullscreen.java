/*
 * Reads the offer stored under index 0 of OfferWall's key arrays from the package-named
 * preferences, and fetches nothing itself. An offer that was never stored shows empty texts. One
 * button hands that offer's url to whatever activity handles ACTION_VIEW, and the other only
 * finishes.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the first fetched offer full screen, with a button that opens its url and one that closes.
 */
public class Fullscreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws, so the title bar
		// is dropped first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen);
		final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		((TextView) findViewById(R.id.title)).setText(prefs.getString(OfferWall.titleKeys[0], ""));
		((TextView) findViewById(R.id.description)).setText(prefs.getString(OfferWall.descriptionKeys[0], ""));
		findViewById(R.id.open).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The url is read at click time, not in onCreate, so a value stored after the
				// screen opened is the one that opens.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString(OfferWall.urlKeys[0], ""))));
			}
		});
		findViewById(R.id.close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Edits two saved settings: a speed kept as an int, and a hints flag that SmokeActivity reads.
 * Both live in the private preferences file named after the package. onCreate loads them into a
 * seek bar and a check box. Save writes them back and opens StartingActivity, Restore only resets
 * the controls, and Dismiss leaves without writing. Each button, and the menu dialog's confirm
 * button, first calls showAds, which chooses between the Appnext interstitial and a StartApp ad.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class SettingsActivity extends Activity {

	Context context=this;
	SeekBar speedBar;
	CheckBox hintsCheckBox;
	Button saveButton;
	Button restoreButton;
	Button dismissButton;
	SharedPreferences prefs;
	private StartAppAd startAppAd = new StartAppAd(SettingsActivity.this);
	Interstitial interstitialAd;
	
	/**
	 * Below API 14 only the StartApp ad is used, because onCreate creates interstitialAd only on
	 * API 14 and up. On newer devices a loaded interstitial is shown. Otherwise the StartApp ad is
	 * shown and both are asked to load again, so a later call may find an interstitial ready.
	 */
	private void showAds()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		if (interstitialAd.isAdLoaded()) {
		    interstitialAd.showAd();
		    interstitialAd.loadAd();
		}
		else {
			startAppAd.showAd();
			startAppAd.loadAd();
			interstitialAd.loadAd();
		}
		}else{
			startAppAd.showAd();
        	startAppAd.loadAd();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_settings);
		// The interstitial and its error callback exist only on API 14 and up. When loading fails,
		// the callback shows and reloads a StartApp ad in its place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		interstitialAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
		interstitialAd.loadAd();
		
		interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
            
                // error loading the Ad
            	startAppAd.showAd(); // show the ad
        		startAppAd.loadAd();
            }
        });
		}
		
		
		// SmokeActivity and StartingActivity open the same package-named file, so keys such as
		// hints are shared between the screens.
		prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		
		
		
		int defaultSpeed=1;
		// With no saved speed, the default of 1 puts the bar at progress 0.
		int speed=prefs.getInt("speed",defaultSpeed);
	
		speedBar = (SeekBar) findViewById(R.id.seekBar1);
		// The bar runs 0..20 and shows the speed less one; Save stores progress plus one, so speeds
		// 1..21 are written.
		speedBar.setMax(20);
		speedBar.setProgress(speed-1);
		
		hintsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		boolean defaultHints=true;
		boolean hints=prefs.getBoolean("hints",defaultHints);
		
		hintsCheckBox.setChecked(hints);
		
		
		saveButton= (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAds();
				// commit writes synchronously, so the new values are stored before
				// StartingActivity is started.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("hints", hintsCheckBox.isChecked());
				// Store an integer in the shared preferences
		         editor.putInt("speed", speedBar.getProgress()+1);

		         // Commit the edits!
		         editor.commit();
		         
				// A new StartingActivity is started. Its onCreate runs again, so once smoked is
				// set it also shows the next offer.
				startActivity(new Intent(getApplicationContext(),StartingActivity.class));
				finish();
			}
		});
		
		restoreButton=(Button) findViewById(R.id.restore);
		restoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAds();
				// Only the controls change; nothing is written until Save, which then stores the
				// default speed.
				hintsCheckBox.setChecked(true);
				speedBar.setProgress(defaultSpeed-1);
				
			}
		});
		
		dismissButton=(Button) findViewById(R.id.dismiss);
		dismissButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dismiss leaves the preferences untouched, so any changes made to the bar or the
				// box are dropped.
				showAds();
				startActivity(new Intent(getApplicationContext(),StartingActivity.class));
				finish();
			}
		});
	     
	     
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The instructions dialog cannot be cancelled. The user has to press the confirm
			// button, which shows an ad.
			new AlertDialog.Builder(context)
			.setTitle("INSTRUCTIONS")
			.setMessage("This is cigarette simulator. Get one and start smoking by blowing on the microphone!")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	showAds();
			    }
			 })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(false)
			.show();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

}

/*
 * Turns blowing into the microphone into a smoke effect. While the activity is visible, a
 * SoundLevelMeter records and a handler polls its level every tickDelay milliseconds. It starts
 * CapturePreview's smoke when the level passes threshold and stops it otherwise. onResume starts
 * this loop once, guarded by running, and onStop cancels it and releases the recorder. Separately,
 * one offer is scheduled eight seconds after creation. It picks at random between the offer wall
 * and a full-screen promotion, and each falls back to an ad when no offers were downloaded.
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
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class SmokeActivity extends Activity {

	private SoundLevelMeter recorder;
	private boolean running = false;
	/**
	 * Compared with getLevel, which is the peak amplitude divided by 2700, so smoking needs a peak
	 * above 13500. A peak of 16200 gives 6.0 and smokes; 13500 gives exactly 5.0 and does not.
	 */
	private int threshold = 5;
	private Handler handler = new Handler();
	private Handler offerHandler = new Handler();
	Context context=this;
	CapturePreview capturePreview;
	private StartAppAd startAppAd = new StartAppAd(SmokeActivity.this);
	Interstitial interstitialAd;
	/**
	 * Poll interval in milliseconds. getLevel reports the peak since its previous call, so each
	 * tick covers roughly the last 30 ms of sound.
	 */
	private static int tickDelay=30;
	SharedPreferences prefs;
	
	@Override
	public void onResume() {
		super.onResume();

		// The flag keeps a second loop from starting if onResume runs while the meter is already
		// running; stopMeter clears it.
		if (!running) {
			running = true;
			try {
				startMeter();
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping here releases the microphone whenever the activity is hidden, and the next
		// onResume starts it again.
		stopMeter();
	}

	private Runnable startRunnable = new Runnable() {
		public void run() {
			startMeter();
		}
	};

	private Runnable tickRunnable = new Runnable() {
		public void run() {
			// The effect is set on every tick, so start or stop repeats for as long as the level
			// stays on one side of the threshold.
			if (recorder.getLevel() > threshold) {
				startSmokeEffect();
			} else {
				stopSmokeEffect();
			}
			// Reposting itself keeps the loop alive until stopMeter removes it. handler was
			// created on the main thread, so ticks run on the UI thread.
			handler.postDelayed(tickRunnable, tickDelay);
			
		}
	};

	private void startMeter() {
		recorder.startRecording();
		// recorder is built in onCreate, which runs before the first onResume, so it exists here.
		handler.postDelayed(tickRunnable, tickDelay);
	}

	private void stopMeter() {
		handler.removeCallbacks(startRunnable);
		handler.removeCallbacks(tickRunnable);
		recorder.stopRecording();
		running = false;
	}

	private void startSmokeEffect() {
		capturePreview.startSmoking();
	}

	private void stopSmokeEffect() {
		capturePreview.stopSmoking();
		
	}
	
	private void showAd() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitialAd.isAdLoaded()) {
				interstitialAd.showAd();
				interstitialAd.loadAd();
			} else {
				startAppAd.showAd();
				startAppAd.loadAd();
				interstitialAd.loadAd();
			}
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}

	}

	int puffCount=0;
	boolean pendingAd=false;
	
	/**
	 * nextBoolean gives an even chance of the offer wall or the full-screen path.
	 */
	private void showRandomOffer()
	{
		Random rand = new Random();
		boolean giveOfferWall=rand.nextBoolean();
		if (giveOfferWall)
		{
			showOfferWall();
		}else
		{
			showFullScreenAd();
		}
	}
	
	public void showOfferWall()
	{
		Log.v(getPackageName(),"GiveOfferWall");
		// StartingActivity's fetch task writes download. False, which is also the default before
		// any fetch finishes, means no offer data was stored.
		if(prefs.getBoolean("download", false))
		{
			Log.v(getPackageName(),"OfferWall start");
			startActivity(new Intent(getApplicationContext(),OfferWall.class));
		}else
		{
			showAd();
			//no offerwall as download unsuccessful
		}
	}
	
	public void showFullScreenAd()
	{
		Log.v(getPackageName(),"GiveFullScreen");
		if(prefs.getBoolean("download", false))
		{
			// Only the first offer's id string is checked. The full-screen screen opens only if
			// that string is non-empty and OfferWall.isInstalled returns false for it; otherwise a
			// plain ad is shown.
			String ids=prefs.getString(OfferWall.idKeys[0], "");
			if(OfferWall.isInstalled(ids, getApplicationContext())||ids.equals(""))
			{
				showAd();
			}else
			{
				Log.v(getPackageName(),"FullScreen start");
				startActivity(new Intent(getApplicationContext(),Fullscreen.class));
			}
		}else
		{
			showAd();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		setContentView(R.layout.activity_smoke);
		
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
		prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		
		capturePreview = (CapturePreview) findViewById(R.id.cap);

		// Creating the meter does not open the microphone; that happens in startMeter, called from
		// onResume.
		recorder = new SoundLevelMeter();
		if(prefs.getBoolean("hints", true))
		{
			Toast.makeText(getApplicationContext(),"Please blow into the microphone at the bottom of your phone", Toast.LENGTH_LONG).show();

		}
		
		// One offer 8 s (8*1000 ms) after creation; it is posted on its own Handler, so stopMeter
		// does not cancel it, but onDestroy does.
		offerHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        
		    	showRandomOffer();
		    	
		    }
		}, 8*1000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing offerHandler keeps the delayed offer from running if the activity is destroyed
		// within the eight seconds.
		offerHandler.removeCallbacksAndMessages(null);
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
			new AlertDialog.Builder(context)
			.setTitle("INSTRUCTIONS")
			.setMessage("Blow into the microphone to smoke a cigarette")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	// Confirming the instructions dialog triggers the same random offer choice as
			    	// the timed one.
			    	showRandomOffer();
			    	
			    }
			 })
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

}

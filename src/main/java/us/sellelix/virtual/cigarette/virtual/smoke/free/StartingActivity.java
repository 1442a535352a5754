/*
 * Home screen that leads to cigarette picking, settings, sharing and a grid of promoted apps, and
 * that drives the app's offer rotation. onCreate starts OfferFetchTask, which downloads offer data
 * on a background thread, checks every entry, and stores the entries and a download flag in the
 * shared preferences file. showOfferWall and showFullScreenAd read that flag later. From the
 * second creation on, as tracked by the smoked key, each onCreate calls showNextOffer. That method
 * cycles through a rate or more-apps dialog, the offer wall and the full-screen offer, using the
 * static offerIndex.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends Activity {
	
	
	Button startButton;
	Button instructionsButton;
	Button shareButton;
	Button settingsButton;
	LinearLayout adsLayout;
	LinearLayout ads2Layout;
	LinearLayout ads3Layout;
	LinearLayout adsInfoLayout;
	/**
	 * Icons pair with the store package names in packageNames by index, so both arrays must keep
	 * the same length and order.
	 */
	int[] iconResIds={R.drawable.tattoo, R.drawable.thermo,R.drawable.zoom, R.drawable.announcer, R.drawable.flashcall, R.drawable.flashlight, R.drawable.breathalyzer, R.drawable.weed,R.drawable.fakecall, R.drawable.addgirl};
	String[] packageNames={"us.sellelix.tattoo.simulator.free.tattoos", "us.free.digital.thermometer.measure.temperature.electronic","us.bigzoom.camera.megazoom.sellelix.free","us.free.caller.name.announcer.announce.sms","us.flash.alert.flashalerts.calls.sms","us.handy.flashlight.free.led.flash", "us.breathalyzer.alcohol.tester.joke.breathalyser","us.sellelix.virtual.marijuana.weed.smoke.free", "us.sellelix.fake.phone.call.incoming.caller", "us.sellelix.addgirlstophotos.free"};
	Context context=this;
	/**
	 * Keys recording that the rate and more-apps dialogs were accepted; once a key is set, its
	 * dialog is skipped for good.
	 */
	String rateDoneKey="Ahvd";
	String moreAppsDoneKey="Bsedf";
	SharedPreferences prefs;
	/**
	 * Static, so the rotation continues across new instances of this activity in one process. It
	 * starts at a random one of the three offers, 0 to 2, each time the process starts.
	 */
	static int offerIndex = new Random().nextInt(3);
	private StartAppAd startAppAd = new StartAppAd(StartingActivity.this);
	Interstitial interstitialAd;
	
	private void showAd()
	{
		
		// Same choice as in the other screens: a loaded interstitial on API 14 and up, otherwise a
		// StartApp ad with both reloaded. Below API 14, interstitialAd is null and is never
		// touched.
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

	/**
	 * offerIndex modulo 3 picks the offer. 0 shows the rate dialog until rated, then the more-apps
	 * dialog until accepted, then a plain ad; 1 shows the offer wall; 2 shows the full-screen
	 * offer. Starting from 1, three calls give the wall, the full screen, then the rate dialog.
	 */
	private void showNextOffer()
	{
		//show rate dialog
		if(offerIndex%3==0){
		// Check if user already rated app
			if (!prefs.getBoolean(rateDoneKey, false)) {
				showRateDialog();
			}else if (!prefs.getBoolean(moreAppsDoneKey, false)) {//show more apps dialog
				showMoreAppsDialog();
			}else
			{//show fullscreen ad		
				showAd();
			}
		}else if(offerIndex%3==1)//show offer wall
		{//offerwall
			showOfferWall();
		}else//show interstitials;
		{
			showFullScreenAd();
		}
		// The increment runs after the choice, so the next call moves on even when this one fell
		// back to an ad.
		offerIndex++;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_starting);
		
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
		
		
		OfferFetchTask offerFetchTask=new OfferFetchTask();
		// The task runs asynchronously. The download flag read by showNextOffer later in this same
		// onCreate may still hold the value stored by an earlier run.
		offerFetchTask.execute("");
		
		startButton = (Button) findViewById(R.id.start);
		instructionsButton = (Button) findViewById(R.id.instructions);
		shareButton=(Button) findViewById(R.id.share);
		adsLayout=(LinearLayout) findViewById(R.id.ads);
		ads2Layout=(LinearLayout) findViewById(R.id.ads2);
		ads3Layout=(LinearLayout) findViewById(R.id.ads3);
		adsInfoLayout=(LinearLayout) findViewById(R.id.adsInfo);
		settingsButton=(Button)findViewById(R.id.settings);
		
		
		for(int i = 0; i < iconResIds.length; i++)
		{
		    ImageView icon = new ImageView(this);
		    icon.setImageResource(iconResIds[i]);
		    // Width 0 with weight 1 shares each row's width equally among its icons; the height is
		    // a fixed 170 pixels.
		    LayoutParams params = new LayoutParams(0, 170, 1.0f);
		    icon.setLayoutParams(params);
		    // A final copy of the loop index lets each click listener open its own package.
		    final int index=i;
		    icon.setOnClickListener(new OnClickListener() {
				

				@Override
				public void onClick(View arg0) {
					try{
					Intent viewIntent =
					new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+packageNames[index]));
					startActivity(viewIntent);
					}catch(Exception e){
					// When no app can handle the market link, startActivity throws and an ad is
					// shown instead.
					showAd();
					}
						
		
				}
			});// your click listener
		    // Rows split on packageNames.length. With 10 names, 10/3 is 3 and 10*2/3 is 6, so
		    // indices 0 to 2 go to the first row, 3 to 6 to the second and 7 to 9 to the third.
		    if(i<packageNames.length/3)
		    adsLayout.addView(icon);
		    else if (i>=packageNames.length/3&&i<=packageNames.length*2/3)
		    ads2Layout.addView(icon);
		    else
		    ads3Layout.addView(icon);
		}
		
		startButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),PickCigaretteActivity.class));
				
				
			}
		});
		
		instructionsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
				.setTitle("INSTRUCTIONS")
				.setMessage("This is a virtual cigarette. You can smoke it for free wherever you want!\n\nHow to use it?\n1. Slide up your finger to pick a cigarette from the pack\n2. Blow into the microphone to smoke a cigarette \n\nIt looks like a real cigarette smoking!")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				    	showAd();
				    		    	
				    }
				 })
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
				
			}
		});
		
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					String shareBody = "market://details?id="+context.getPackageName();
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					// The shared text is a market link to this app's own package. If the chooser
					// fails to open, an ad is shown instead.
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
					}catch(Exception e){
					showAd();
					}
			}
		});
		
		settingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
				
			}
		});
		
		
		//check if user had already smoked. so that other offers can come afterwards
		if(prefs.getBoolean("smoked", false))
		{//user had already smoked.. so do the next offer
			// The first run only marks smoked below, so no offer appears on first launch. Every
			// later creation, including those started from SettingsActivity, shows the next offer.
			showNextOffer();	
		}
		// commit writes synchronously, so the flag is stored before any later creation checks it.
		prefs.edit().putBoolean("smoked", true).commit();
		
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
			.setMessage("This is cigarette simulator. Get one and start smoking by blowing on the microphone!")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	showAd();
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
	
	public void showRateDialog()
	{
		new AlertDialog.Builder(context)
		.setTitle("Question")
		.setCancelable(false)
		.setMessage("Can you help us and rate this app?")
		.setNegativeButton("no", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	showAd();
		    }
		 })
		.setPositiveButton("RATE!", new DialogInterface.OnClickListener() {
		    // The rated flag is stored after the attempt even when the market could not be opened,
		    // so pressing RATE ends the rate dialog either way. Pressing no stores nothing, and
		    // the dialog returns on a later rotation.
		    public void onClick(DialogInterface dialog, int which) { 
		    	// open the market to rate and already rated
		    	try {
		    	    Intent intent = new Intent(Intent.ACTION_VIEW);
		    	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		    	    context.startActivity(intent);
		    	} catch (Exception e) {
		    	    showAd();
		    	}
		    	SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean(rateDoneKey, true);
			    editor.commit();
		    	
		    }
		 })
		.show();
	}
	
	public void showMoreAppsDialog()
	{
		new AlertDialog.Builder(context)
		.setTitle("More apps")
		.setCancelable(false)
		.setMessage("Install other cool apps!")
		.setNegativeButton("no", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	showAd();
		    }
		 })
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    // As with rating, the flag is set whether or not the search opened. Pressing no leaves
		    // it unset.
		    public void onClick(DialogInterface dialog, int which) { 
		    	// open the publisher's apps in the market
		    	try{
					Intent viewIntent =
					new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:SelleLix"));
					startActivity(viewIntent);
					}catch(Exception e){
					showAd();
					}
		    	SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean(moreAppsDoneKey, true);
			    editor.commit();
		    	
		    }
		 })
		.show();
	}

	/**
	 * Runs fetchOffers off the main thread, then records its outcome as the download flag in
	 * onPostExecute on the main thread.
	 */
	private class OfferFetchTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... strings) {
			return fetchOffers(strings);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			    saveDownloadResult(result);
		}
		
		protected Boolean fetchOffers(String... strings) {
			Boolean result = false;
			JSONObject json = new OfferJsonFetcher().fetchJson(OfferWall.offersUrl);
			if (json != null) {// json may be null if fetching failed
				try {
					SharedPreferences.Editor editor = prefs.edit();
					// any missing value fails the whole download, nothing is stored
					for (int i = 0; i < OfferWall.titleKeys.length; i++) {

						// getString throws JSONException when the key is absent, and the catch
						// below turns that into false. Only values that are present and non-empty
						// pass.
						String title = json.getString(OfferWall.titleKeys[i]);
						if (title !=null && !title.equals("")) {

							editor.putString(OfferWall.titleKeys[i], title);
						} else {
							return false;
						}

						String desc = json.getString(OfferWall.descriptionKeys[i]);
						if (desc !=null&& !desc.equals("")) {
							editor.putString(OfferWall.descriptionKeys[i], desc);
						} else {
							return false;
						}

						String ids = json.getString(OfferWall.idKeys[i]);
						if (ids !=null&& !ids.equals("")) {
							editor.putString(OfferWall.idKeys[i], ids);
						} else {
							return false;
						}

						String urls = json.getString(OfferWall.urlKeys[i]);
						if (urls !=null&& !urls.equals("")) {
							editor.putString(OfferWall.urlKeys[i], urls);
						} else {
							return false;
						}

					}
					// The editor is committed only after all four values of every offer index
					// pass. A failed fetch therefore leaves any earlier stored offer values as
					// they were.
					editor.commit();
					result = true;

				} catch (JSONException e) {
					result = false;
				}
			}
			return result;
		}
		
		protected void saveDownloadResult(Boolean result)
		{
			// result is true only when every offer value was stored. False from any failure hides
			// the offer screens until a later fetch succeeds.
			prefs.edit().putBoolean("download", result).commit();
			super.onPostExecute(result);
		}
	}


	
	public void showOfferWall()
	{
		Log.v(getPackageName(),"GiveOfferWall");
		// Same behaviour as in SmokeActivity: the offer wall opens only after a successful
		// download, otherwise an ad is shown.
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
			// Only the first offer's ids are checked. An empty string, or an app that
			// OfferWall.isInstalled reports as present, falls back to a plain ad.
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

}

// Plain stand-in for the StartApp ad service, which is not rebuilt here: no ad is ever loaded,
// and each shown ad or splash is only written to the log.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.i("StartAppAd", "showSplash");
	}

	public void loadAd() {
	}

	public void showAd() {
		Log.i("StartAppAd", "showAd");
	}
}

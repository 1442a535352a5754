// Plain stand-in for the StartApp ad service's set-up, which is not rebuilt here: it does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}

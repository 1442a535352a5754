/*
 * Reads a swipe on the pack in two steps through the downY field: ACTION_DOWN records where the
 * finger landed, and ACTION_UP measures how far it rose from there before starting SmokeActivity.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the pack; a finger slid up on it takes a cigarette and opens the smoke screen.
 */
public class PickCigaretteActivity extends Activity {

	float downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pick_cigarette);

		findViewById(R.id.pack).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// At density 1 the threshold is 50 px: down at 150 and up at 20 rises 130 and
				// starts the smoke screen, while up at 148 rises only 2 and does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only the vertical start is kept; sideways movement plays no part.
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& downY - event.getY() > 50 * getResources().getDisplayMetrics().density) {
					// A slide of at least 50 dp upwards, not a tap.
					startActivity(new Intent(getApplicationContext(), SmokeActivity.class));
				}
				// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture, and
				// so the ACTION_UP, coming to this listener.
				return true;
			}
		});
	}
}

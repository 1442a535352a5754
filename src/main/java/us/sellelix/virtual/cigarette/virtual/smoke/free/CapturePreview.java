/*
 * A custom view whose drawing depends on two fields that callers change: burnt grows by the stored
 * speed on each startSmoking call, and smoking switches the smoke drawable on or off. Both calls
 * end in invalidate, so onDraw runs again with the new state. SmokeTest reads burnt and smoking
 * directly, which is why they are package-private.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the cigarette standing in the lower half of the view. Each startSmoking call burns it
 * down by the speed from Settings and shows smoke above its tip; stopSmoking hides the smoke.
 */
public class CapturePreview extends View {

	private Drawable cigarette;
	private Drawable smoke;
	/** Read once, from the "speed" that SettingsActivity stores. */
	private int speed;
	int burnt = 0;
	boolean smoking = false;

	public CapturePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		cigarette = context.getResources().getDrawable(R.drawable.cigarette);
		smoke = context.getResources().getDrawable(R.drawable.smoke);
		// With no saved value the speed is 1, so each startSmoking call burns one pixel of the
		// cigarette.
		speed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("speed", 1);
	}

	public void startSmoking() {
		smoking = true;
		burnt += speed;
		invalidate();
	}

	public void stopSmoking() {
		smoking = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The cigarette's full length is half the view's height; the burnt part leaves from its tip.
		int tip = height / 2 + Math.min(burnt, height / 2);
		// With height 800 and width 480, burnt 10 gives tip 410, so the cigarette spans 224 to 256
		// across and 410 to 800 down. The smoke spans 160 to 320 across and 250 to 410 down. Any
		// burnt of 400 or more pins tip to 800, which leaves a cigarette of zero height.
		cigarette.setBounds(width / 2 - width / 30, tip, width / 2 + width / 30, height);
		cigarette.draw(canvas);
		if (smoking) {
			smoke.setBounds(width / 2 - width / 6, tip - width / 3, width / 2 + width / 6, tip);
			smoke.draw(canvas);
		}
	}
}

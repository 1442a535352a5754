/*
 * Robolectric tests of smoking: the slide gesture, microphone-driven smoke and burning, microphone
 * failures, and the settings screen that sets burn speed and hints. Microphone replaces
 * MediaRecorder's shadow for every test in the class, so its amplitude and failure switches are
 * static, shared across tests, and reset after each one. blow() advances the main looper by 30 ms
 * so that a level check runs with the amplitude just set. The asserted burnt values show exactly
 * one check per blow.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.nextStarted;
import static us.sellelix.virtual.cigarette.virtual.smoke.free.TestSupport.prefs;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmokeTest.Microphone.class)
public class SmokeTest {

	/** The microphone's peak amplitude, and its failures, set by the test. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static so the test body can set it without a handle to the shadow instance that
		 * Robolectric creates for each recorder.
		 */
		static int amplitude;
		static boolean busy, noData;
		/**
		 * Kept per recorder, so getMaxAmplitude throws unless start ran since the last stop.
		 */
		private boolean recording;

		@Implementation
		protected void start() {
			if (busy) throw new IllegalStateException("microphone busy");
			recording = true;
		}

		@Implementation
		protected void stop() {
			recording = false;
			// recording is cleared before the throw, so a failed stop still leaves this recorder
			// not recording.
			if (noData) throw new RuntimeException("stop called before any data");
		}

		@Implementation
		protected int getMaxAmplitude() {
			if (!recording) throw new IllegalStateException("not recording");
			return amplitude;
		}
	}

	@After
	public void freeMicrophone() {
		Microphone.busy = Microphone.noData = false;
	}

	/** Sets the microphone's peak and lets one level check run. */
	private static void blow(int amplitude) {
		Microphone.amplitude = amplitude;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
	}

	private static void touch(View view, int action, float y) {
		// Down time, event time and x are fixed, because the pack's listener reads only the action
		// and y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	@Test
	public void slideUpOnPackOpensSmokeScreenButTapDoesNot() {
		StartingActivity home = Robolectric.buildActivity(StartingActivity.class).setup().get();
		home.findViewById(R.id.start).performClick();
		assertEquals(PickCigaretteActivity.class.getName(), nextStarted(home));

		PickCigaretteActivity pick = Robolectric.buildActivity(PickCigaretteActivity.class).setup().get();
		View pack = pick.findViewById(R.id.pack);
		touch(pack, MotionEvent.ACTION_DOWN, 150);
		// Rising from 150 to 148 is 2 px, far under the 50 dp slide, so nothing starts; from 150
		// to 20 it is 130 px, which clears it.
		touch(pack, MotionEvent.ACTION_UP, 148);
		assertNull(shadowOf(pick).getNextStartedActivity());
		touch(pack, MotionEvent.ACTION_DOWN, 150);
		touch(pack, MotionEvent.ACTION_UP, 20);
		assertEquals(SmokeActivity.class.getName(), nextStarted(pick));
	}

	@Test
	public void blowingAbovePeakOf13500SmokesAndBurnsBelowStops() {
		SmokeActivity smoke = Robolectric.buildActivity(SmokeActivity.class).setup().get();
		// Hints default to on, so the first smoke screen shows this toast.
		assertEquals("Please blow into the microphone at the bottom of your phone", ShadowToast.getTextOfLatestToast());
		CapturePreview cigarette = smoke.findViewById(R.id.cap);
		// 13600 is above the 13500 limit, so smoking starts and burnt grows by the default speed
		// of 1.
		blow(13600);
		assertTrue(cigarette.smoking);
		assertEquals(1, cigarette.burnt);
		// At exactly 13500 smoking stops and burnt stays at 1, so the limit itself counts as not
		// blowing.
		blow(13500);
		assertFalse(cigarette.smoking);
		assertEquals(1, cigarette.burnt);
	}

	@Test
	public void busyMicrophoneOrFailedStopGivesNoSmokeUntilResumeListensAgain() {
		Microphone.busy = true;
		ActivityController<SmokeActivity> controller = Robolectric.buildActivity(SmokeActivity.class).setup();
		CapturePreview cigarette = controller.get().findViewById(R.id.cap);
		// start threw, so no level is read, and even a loud blow leaves smoking false.
		blow(20000);
		assertFalse(cigarette.smoking);

		Microphone.busy = false;
		// Cycling through pause and resume runs onResume again, which listens anew now that busy
		// is off.
		controller.pause().stop().restart().resume();
		blow(20000);
		assertTrue(cigarette.smoking);

		Microphone.noData = true;
		// stop throws during this pause, and the exception must not escape the lifecycle calls.
		controller.pause().stop().restart().resume();
		blow(20000);
		assertTrue(cigarette.smoking);
	}

	@Test
	public void savedSettingsComeBackAndSetHintsAndBurnSpeed() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SeekBar speed = settings.findViewById(R.id.seekBar1);
		CheckBox hints = settings.findViewById(R.id.checkBox1);
		assertEquals(0, speed.getProgress());
		speed.setProgress(4);
		hints.setChecked(false);
		settings.findViewById(R.id.save).performClick();
		// Progress 4 saves as speed 5: the stored speed is progress plus one, so progress 0 means
		// speed 1.
		assertEquals(5, prefs().getInt("speed", 0));
		assertEquals(StartingActivity.class.getName(), nextStarted(settings));
		assertTrue(settings.isFinishing());

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Reopening reads the stored values back, speed 5 as progress 4 and hints off as
		// unchecked.
		assertEquals(4, ((SeekBar) settings.findViewById(R.id.seekBar1)).getProgress());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());

		SmokeActivity smoke = Robolectric.buildActivity(SmokeActivity.class).setup().get();
		// With hints off no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());
		blow(20000);
		blow(20000);
		// Two blows at speed 5 give burnt 10.
		assertEquals(10, ((CapturePreview) smoke.findViewById(R.id.cap)).burnt);
	}

	@Test
	public void restoreResetsControlsAndDismissGoesHomeWritingNothing() {
		prefs().edit().putInt("speed", 7).putBoolean("hints", false).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SeekBar speed = settings.findViewById(R.id.seekBar1);
		CheckBox hints = settings.findViewById(R.id.checkBox1);
		// A stored speed of 7 shows as progress 6.
		assertEquals(6, speed.getProgress());
		settings.findViewById(R.id.restore).performClick();
		// restore resets the controls to their defaults without writing them.
		assertEquals(0, speed.getProgress());
		assertTrue(hints.isChecked());
		settings.findViewById(R.id.dismiss).performClick();
		// dismiss returns home and leaves the stored values as they were.
		assertEquals(7, prefs().getInt("speed", 0));
		assertFalse(prefs().getBoolean("hints", true));
		assertEquals(StartingActivity.class.getName(), nextStarted(settings));
		assertTrue(settings.isFinishing());
	}
}

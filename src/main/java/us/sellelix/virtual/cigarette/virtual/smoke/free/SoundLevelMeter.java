package us.sellelix.virtual.cigarette.virtual.smoke.free;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundLevelMeter {

	private MediaRecorder recorder = null;
	private double amplitude = 0;

	/*
	 * Creates a new recorder instance and connects it to the device mic,
	 * falling back to other output formats and encoders if setup fails.
	 */
	public void startRecording() {
		// A call while a recorder exists does nothing, so repeated starts keep one recorder.
		if (recorder == null) {	
			 
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// Only the amplitude is read, so the recorded audio itself is discarded.
				recorder.setOutputFile("/dev/null");
				// A failed prepare is only printed; start() then throws and control moves to the
				// next format.
				try {
					recorder.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				recorder.start();
			}catch(Exception e)
			{
				// Fallbacks are MPEG_4 with AAC, then MPEG_4 with AMR_NB; each failed recorder is released.
				if (recorder != null) recorder.release();
				try{
				
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setOutputFile("/dev/null");
				try {
					recorder.prepare();
				} catch (Exception e1) {
					e.printStackTrace();
				}
				recorder.start();			
				}catch(Exception e2)
				{
					if (recorder != null) recorder.release();
					try{
						
						recorder = new MediaRecorder();
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						recorder.setOutputFile("/dev/null");
						try {
							recorder.prepare();
						} catch (Exception e2_1) {
							e.printStackTrace();
						}
						recorder.start();			
						}
					catch(Exception e3)
					{
						// No format started: the recorder is dropped, so getLevel gives 0 and the next
						// start tries again.
						if (recorder != null) recorder.release();
						recorder = null;
					}
					
				}
			}
			amplitude = 0;
		}
	}

	/*
	 * Stops the recording and releases the recorder. An error while stopping
	 * still releases it, so the next start makes a new one.
	 */
	public void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception ex) {
			recorder.release();
			recorder = null;
		}
	}

	/*
	 * Returns the largest amplitude sampled since the last call to this method,
	 * divided by 2700.
	 * 
	 * @return the scaled largest amplitude since the last call, or 0 when there
	 * is no recorder.
	 */
	public double getLevel() {
		if (recorder != null) {
			// getMaxAmplitude gives 0..32767, so the level ranges about 0..12.1; a peak of 13500
			// gives 5.0.
			amplitude = recorder.getMaxAmplitude() / 2700.0;
		}
		else
			return 0;

		return amplitude;
	}

}

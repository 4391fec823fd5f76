// Stand-in for the Nokia sound class that no registry serves. Sound is a device: this plays the
// WAV bytes through the JDK's javax.sound.sampled, and throws where the machine has no audio line.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private Clip clip;

	// type 5 is WAV, the only format the game hands in.
	public Sound(byte[] data, int type) throws Exception {
		// The type is ignored here; Nokia's Sound also plays tone data.
		clip = AudioSystem.getClip();
		clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
	}

	public void play(int loops) {
		clip.stop();
		clip.setFramePosition(0);
		clip.loop(loops - 1);
	}

	public int getState() {
		return clip.isRunning() ? SOUND_PLAYING : SOUND_STOPPED;
	}
}

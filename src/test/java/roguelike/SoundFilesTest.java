/*
 * Checks that each of the eight sound files loads as a resource next to SoundManager and that Java
 * Sound decodes it with a positive frame count.
 */
package roguelike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class SoundFilesTest {

	// Every sound SoundManager preloads and Hero, GameModel and Projectile play, by the same path
	@Test
	public void everySoundTheGamePlaysIsAResourceThatJavaSoundDecodes() throws Exception {
		String[] names = {"move.wav", "hit.wav", "pick up.wav", "swap.wav", "fire burn.wav", "fire throw.wav", "spark.wav", "dash.wav"};
		for (String name : names) {
			assertNotNull(name, SoundManager.class.getResourceAsStream("data/audio/" + name));
			AudioInputStream in = AudioSystem.getAudioInputStream(SoundManager.class.getResourceAsStream("data/audio/" + name));
			// getFrameLength returns -1 when the length is unknown, which this check also rejects.
			assertTrue(name, in.getFrameLength() > 0);
			in.close();
		}
	}
}

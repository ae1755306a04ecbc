/*
 * Lazily creates a single shared sound player. preloadSounds loads a fixed list of wav files from
 * the classpath into open Clips, keyed by file name. playSound rewinds and starts a clip on a new
 * thread. A file that fails to load is logged and skipped, and any error during playback is only
 * printed.
 */
package roguelike;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundManager {
    /**
     * This path has no leading slash, so getResourceAsStream resolves it relative to the roguelike
     * package.
     */
    private static final String dir = "data/audio/";
    private static SoundManager sharedManager;
    public static SoundManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new SoundManager();
        }
        return sharedManager;
    }

    private Map<String,Clip> sounds;

    public void preloadSounds() {
        // The map is created only here, so a playSound call before preloading hits a null map; the
        // error is caught and logged.
        sounds = new HashMap();
        String[] files = {
            "move.wav",
            "hit.wav",
            "pick up.wav",
            "swap.wav",
            "fire burn.wav",
            "fire throw.wav",
            "spark.wav",
            "dash.wav"
        };
        for (String sound : files) {
            Clip clip = null;
            // Try-with-resources closes the stream once the clip has opened it.
            try (AudioInputStream inputStream = AudioSystem.getAudioInputStream(SoundManager.class.getResourceAsStream(dir + sound))) {
                clip = AudioSystem.getClip();
                clip.open(inputStream);
                sounds.put(sound, clip);
            } catch(Exception e) {if (clip != null) clip.close(); System.err.println(e.getMessage());}
        }
    }

    public void playSound(final String name) {
        // Every call starts a thread, and replaying a name rewinds the one shared clip rather than
        // overlapping it.
        new Thread(new Runnable() {
            public void run() {
                try {
                Clip clip = sounds.get(name);
                clip.setFramePosition(0);
                clip.start();
                } catch (Exception e) {System.err.println(e.getMessage());}
            }
        }).start();
    }

}

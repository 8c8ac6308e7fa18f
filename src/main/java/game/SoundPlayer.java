/*
 * Plays short sound effects through the Nokia Sound API, reusing one static Sound object for every
 * effect. initSound must create that object before playTone can work. Each play call reloads the
 * object with a tone sequence in FORMAT_TONE and plays it once. enabled gates both creation and
 * playback and is switched by disable and enable; enable also recreates the Sound.
 */
package game;

import com.nokia.mid.sound.Sound;

public class SoundPlayer {

    /**
     * Tone sequences passed unchanged to Sound.init.
     */
    final static byte[] defeatTone = new byte[]{2, 74, 58, 64, 4, 0, 15, 28, -126, 16, 39, 66, -12, 53, 66, 16, 0};
    final static byte[] shotTone = new byte[]{2, 74, 58, 64, 4, 0, 13, 28, -126, 16, 41, 2, -16, 33, 0, 0};
    final static byte[] shieldTone = new byte[]{2, 74, 58, 64, 4, 0, 13, 28, -126, 16, 57, 67, 116, 33, 0, 0};
    final static byte[] jumpTone = new byte[]{2, 74, 58, 64, 4, 0, 23, 28, -126, 16, 43, 66, -44, 47, 67, 20, 47, 66, -44, 43, 66, 16, 0};
    final static byte[] lifeLostTone = new byte[]{2, 74, 58, 64, 4, 0, 33, 28, 66, 5, 42, 66, 8, 55, 83, 16, 33, 3, 117, 40, -46, 16, 73, 74, -108, -87, 74, -112, -128, 0};
    final static byte[] collectTone = new byte[]{2, 74, 58, 64, 4, 0, 15, 28, -126, 16, 41, 67, 20, 41, 66, 16, 0};

    public static boolean enabled = true;

    static Sound sound;
    static boolean[] flags = {false, false, false, false};
    static boolean musicOn = true;

    static void disable() {
        enabled = false;
    }

    static void enable() {
        enabled = true;
        initSound();
    }

    public static void initSound() {
        if (!enabled)
            return;

        try {
            // shotTone only gives the constructor data; playTone replaces it before each play.
            sound = new Sound(shotTone, Sound.FORMAT_TONE);
        } catch (Exception e) {
            // If the Sound can't be created, the game enters its end state.
            GameCanvas.enterEndState();
        }
    }

    public static void checkEnabled() {
        if (!enabled)
            return;
    }

    public static void playLifeLostSound() {
        playTone(lifeLostTone);
    }

    public static void playShotSound() {
        playTone(shotTone);
    }

    public static void playCollectSound() {
        playTone(collectTone);
    }

    public static void playDefeatSound() {
        playTone(defeatTone);
    }

    public static void playJumpSound() {
        playTone(jumpTone);
    }

    public static void playShieldSound() {
        playTone(shieldTone);
    }


    static void playTone(byte[] data) {
        if (!enabled)
            return;
        // Any exception is dropped, including one from a Sound that was never created, so a failed
        // effect does not interrupt the game.
        try {
            sound.init(data, Sound.FORMAT_TONE);
            // A loop count of 1 plays the tone once.
            sound.play(1);
        } catch (Exception ex) {
        }
    }
}

/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. There is no sound device here,
 * so it takes the tones and plays nothing. Only the members the game calls.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
    }

    /**
     * Ignores loop, which in the Nokia API sets how often the tone plays.
     */
    public void play(int loop) {
    }
}

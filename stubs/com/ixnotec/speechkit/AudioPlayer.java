/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": the session's player; it never plays, as no audio is made.
 */
package com.ixnotec.speechkit;

public class AudioPlayer {

    public interface Listener {
        void onBeginPlaying(AudioPlayer player, Audio audio);

        void onFinishedPlaying(AudioPlayer player, Audio audio);
    }

    private Listener listener;

    AudioPlayer() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
    }
}

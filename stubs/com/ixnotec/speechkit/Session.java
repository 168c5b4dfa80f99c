/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": recognition records until stopped and then ends in an error with no text;
 * synthesis ends in an error with no audio. Listener calls come on the main thread.
 */
package com.ixnotec.speechkit;

import android.content.Context;
import android.net.Uri;

public class Session {

    public static class Factory {

        public static Session session(Context context, Uri serverUrl, String appKey) {
            return new Session();
        }
    }

    private final AudioPlayer audioPlayer = new AudioPlayer();

    private Session() {
    }

    public Transaction recognize(Transaction.Options options, Transaction.Listener listener) {
        Transaction transaction = new Transaction(listener);
        transaction.startRecording();
        return transaction;
    }

    public Transaction speakString(String text, Transaction.Options options, Transaction.Listener listener) {
        Transaction transaction = new Transaction(listener);
        transaction.fail("No synthesis");
        return transaction;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }
}

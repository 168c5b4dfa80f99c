/*
 * Stand-in for the speech kit (com.ixnotec.speechkit), the client of a speech recognition and
 * synthesis server that is not served and cannot be reached here. It answers "no recognition": one recognition or synthesis. A recognition reports that recording started;
 * stopRecording reports that it finished and then the error "No recognition". A cancelled
 * transaction reports nothing more.
 */
package com.ixnotec.speechkit;

import android.os.Handler;
import android.os.Looper;

public class Transaction {

    public static class Options {

        private RecognitionType recognitionType;
        private DetectionType detection;
        private Language language;

        public void setRecognitionType(RecognitionType recognitionType) {
            this.recognitionType = recognitionType;
        }

        public void setDetection(DetectionType detection) {
            this.detection = detection;
        }

        public void setLanguage(Language language) {
            this.language = language;
        }
    }

    /** The app overrides the callbacks it needs. */
    public static class Listener {

        public void onStartedRecording(Transaction transaction) {
        }

        public void onFinishedRecording(Transaction transaction) {
        }

        public void onRecognition(Transaction transaction, Recognition recognition) {
        }

        public void onAudio(Transaction transaction, Audio audio) {
        }

        public void onSuccess(Transaction transaction, String suggestion) {
        }

        public void onError(Transaction transaction, String suggestion, TransactionException exception) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private boolean recording;
    private boolean done;

    Transaction(Listener listener) {
        this.listener = listener;
    }

    public float getAudioLevel() {
        return 0f;
    }

    public void stopRecording() {
        if (!recording || done) {
            return;
        }
        recording = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    listener.onFinishedRecording(Transaction.this);
                }
            }
        });
        fail("No recognition");
    }

    public void cancel() {
        done = true;
        recording = false;
    }

    void startRecording() {
        recording = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    listener.onStartedRecording(Transaction.this);
                }
            }
        });
    }

    void fail(final String suggestion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    done = true;
                    listener.onError(Transaction.this, suggestion, new TransactionException(suggestion));
                }
            }
        });
    }
}

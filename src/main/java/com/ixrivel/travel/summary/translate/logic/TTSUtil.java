/*
 * Wraps a speech kit session for text-to-speech and reports transaction and playback events to a
 * TTSCallback. init opens the session and registers this object as the listener of the session's
 * audio player, so the start and end of playback arrive here. synthesize starts a speakString
 * transaction, held in ttsTransaction until audio arrives or an error occurs. onBeginPlaying and
 * onFinishedPlaying track the active player, so stop can cancel whichever of the two stages is
 * still pending.
 */
package com.ixrivel.travel.summary.translate.logic;

import android.content.Context;
import android.net.Uri;

import com.ixnotec.speechkit.Audio;
import com.ixnotec.speechkit.AudioPlayer;
import com.ixnotec.speechkit.Language;
import com.ixnotec.speechkit.Session;
import com.ixnotec.speechkit.Transaction;
import com.ixnotec.speechkit.TransactionException;

class TTSUtil
  implements AudioPlayer.Listener
{
  private final TTSCallback callback;
  private final Context context;
  private Session speechSession;
  /**
   * Non-null only from synthesize until onAudio or onError clears it.
   */
  private Transaction ttsTransaction;
  /**
   * Set while audio plays and cleared when playback finishes; stop uses it to halt playback in
   * progress.
   */
  private AudioPlayer audioPlayer;
  
  TTSUtil(Context context, Uri serverUrl, String appKey, TTSCallback callback)
  {
    this.context = context;
    this.callback = callback;
    init(serverUrl, appKey);
  }
  
  private void init(Uri serverUrl, String appKey)
  {
    this.speechSession = Session.Factory.session(this.context, serverUrl, appKey);
    // This registration sends onBeginPlaying and onFinishedPlaying for every playback from this
    // session to this instance.
    this.speechSession.getAudioPlayer().setListener(this);
  }
  
  public void onBeginPlaying(AudioPlayer player, Audio audio)
  {
    if (this.callback != null) {
      this.callback.onBeginPlaying();
    }
    this.audioPlayer = player;
  }
  
  public void onFinishedPlaying(AudioPlayer player, Audio audio)
  {
    if (this.callback != null) {
      this.callback.onFinishPlaying();
    }
    this.audioPlayer = null;
  }
  
  void synthesize(String language, String text)
  {
    Transaction.Options options = new Transaction.Options();
    
    options.setLanguage(new Language(language));
    this.ttsTransaction = this.speechSession.speakString(text, options, new Transaction.Listener()
    {
      public void onAudio(Transaction transaction, Audio audio)
      {
        // Audio has been received, so there is no transaction left for stop to cancel; only the
        // player stage remains.
        TTSUtil.this.ttsTransaction = null;
        if (TTSUtil.this.callback != null) {
          TTSUtil.this.callback.onAudio();
        }
      }
      
      public void onSuccess(Transaction transaction, String suggestion)
      {
        // onSuccess leaves ttsTransaction set; only onAudio and onError clear it.
        if (TTSUtil.this.callback != null) {
          TTSUtil.this.callback.onSuccess();
        }
      }
      
      public void onError(Transaction transaction, String suggestion, TransactionException exception)
      {
        TTSUtil.this.ttsTransaction = null;
        if (TTSUtil.this.callback != null) {
          TTSUtil.this.callback.onError();
        }
      }
    });
  }
  
  void stop()
  {
    // Covers the stage before audio has arrived.
    if (this.ttsTransaction != null) {
      this.ttsTransaction.cancel();
    }
    // A failing player stop is printed and swallowed, so it does not propagate out of stop.
    try
    {
      if (this.audioPlayer != null) {
        this.audioPlayer.stop();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  static abstract interface TTSCallback
  {
    public abstract void onBeginPlaying();
    
    public abstract void onAudio();
    
    public abstract void onFinishPlaying();
    
    public abstract void onSuccess();
    
    public abstract void onError();
  }
}

/*
 * Wraps a speech kit session for dictation recognition and passes transaction events on to an
 * AsrCallback. The constructor opens the session. recognize starts a transaction and stores it in
 * recoTransaction, which getAudioLevel, stopRecording and cancel then act on, so those calls
 * belong after recognize. Each listener event goes to the callback only when the callback is
 * non-null.
 */
package com.ixrivel.travel.summary.translate.logic;

import android.content.Context;
import android.net.Uri;

import com.ixnotec.speechkit.DetectionType;
import com.ixnotec.speechkit.Language;
import com.ixnotec.speechkit.Recognition;
import com.ixnotec.speechkit.RecognitionType;
import com.ixnotec.speechkit.Session;
import com.ixnotec.speechkit.Transaction;
import com.ixnotec.speechkit.TransactionException;

public class ASRUtil
{
  private final AsrCallback callback;
  private Session speechSession;
  /**
   * Null until recognize runs; each later recognize call replaces it.
   */
  private Transaction recoTransaction;
  private Transaction.Listener recoListener = new Transaction.Listener()
  {
    public void onStartedRecording(Transaction transaction)
    {
      if (ASRUtil.this.callback != null) {
        ASRUtil.this.callback.onStartedRecording();
      }
    }
    
    public void onFinishedRecording(Transaction transaction)
    {
      if (ASRUtil.this.callback != null) {
        ASRUtil.this.callback.onFinishedRecording();
      }
    }
    
    public void onRecognition(Transaction transaction, Recognition recognition)
    {
      if (ASRUtil.this.callback != null) {
        // Only the recognized text is passed on, not the rest of the Recognition object.
        ASRUtil.this.callback.onRecognition(recognition.getText());
      }
    }
    
    // Success is not forwarded; results reach the callback only through onRecognition.
    public void onSuccess(Transaction transaction, String suggestion) {}
    
    public void onError(Transaction transaction, String suggestion, TransactionException exception)
    {
      // Only the suggestion string reaches the callback; the exception object is dropped.
      if (ASRUtil.this.callback != null) {
        ASRUtil.this.callback.onError(suggestion);
      }
    }
  };
  
  ASRUtil(Context context, Uri serverUrl, String appKey, AsrCallback callback)
  {
    this.callback = callback;
    this.speechSession = Session.Factory.session(context, serverUrl, appKey);
  }
  
  void recognize(String language)
  {
    Transaction.Options options = new Transaction.Options();
    options.setRecognitionType(RecognitionType.DICTATION);
    options.setDetection(DetectionType.None);
    options.setLanguage(new Language(language));
    this.recoTransaction = this.speechSession.recognize(options, this.recoListener);
  }
  
  float getAudioLevel()
  {
    // Any exception from the transaction, including recoTransaction still being null before
    // recognize, yields 0.0.
    float level = 0.0F;
    try
    {
      level = this.recoTransaction.getAudioLevel();
    }
    catch (Exception e) {}
    return level;
  }
  
  void stopRecording()
  {
    // Requires recognize to have run first, since recoTransaction is used here without a check.
    this.recoTransaction.stopRecording();
  }
  
  void cancel()
  {
    // Does nothing when recognize has not yet started a transaction.
    if (this.recoTransaction != null) {
      this.recoTransaction.cancel();
    }
  }
  
  static abstract interface AsrCallback
  {
    public abstract void onStartedRecording();
    
    public abstract void onFinishedRecording();
    
    public abstract void onRecognition(String text);
    
    public abstract void onError(String message);
  }
}

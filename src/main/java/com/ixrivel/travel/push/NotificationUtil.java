/*
 * Adjusts a built notification's sound and vibration to the phone's ringer mode and the app's
 * shake and sound settings. Silent mode clears sound and vibrate, vibrate mode clears sound and
 * keeps DEFAULT_VIBRATE only when shaking is on, and normal mode combines both settings. The same
 * object is changed in place and returned.
 */
package com.ixrivel.travel.push;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;

import com.ixrivel.travel.Config;

public class NotificationUtil {
	
	/**
	 * 根据当前手机状态设置通知参数（铃声 、震动、静音）
	 * 
	 */
	public static Notification setAlarmParams(Context context,Notification mNotification){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			// Silent mode leaves defaults as the builder set them.
			mNotification.sound = null;
			mNotification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			mNotification.sound = null;
			if(Config.isShakeOpen()){
				mNotification.defaults = Notification.DEFAULT_VIBRATE;
			}else{
				mNotification.defaults = 0;
				mNotification.vibrate = null;
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			if(Config.isShakeOpen()){
				mNotification.defaults = Notification.DEFAULT_VIBRATE;
			}else{
				if(Config.isSoundOpen()){
					mNotification.defaults = Notification.DEFAULT_SOUND;
				}else{
					mNotification.defaults = 0;
					mNotification.sound = null;
				}
				mNotification.vibrate = null;
			}
			// The sound setting is applied last. When sound is on, DEFAULT_SOUND is added to
			// the defaults, keeping the vibrate default set above.
			if(Config.isSoundOpen()){
				// Example: normal mode with shake and sound on gives DEFAULT_VIBRATE |
				// DEFAULT_SOUND; shake off and sound on gives DEFAULT_SOUND alone, with vibrate
				// cleared.
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}else{
				mNotification.sound = null;
			}
			break;
		}
		return mNotification;
	}
}

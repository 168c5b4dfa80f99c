package com.ixrivel.im.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixrivel.travel.R;

public class CommonUtils {

	/**
	 * The one line a message is shown by in notifications and lists: the text of a text message,
	 * "[文件]" for a file, nothing for a command.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
			case TXT:
				return ((TextMessageBody) message.getBody()).getMessage();
			case FILE:
				return context.getString(R.string.im_message_file);
			default:
				return "";
		}
	}
}

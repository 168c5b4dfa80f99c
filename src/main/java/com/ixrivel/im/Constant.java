/*
 * Shared string constants for the IM code: message attribute keys for voice and video calls, an
 * account-removed marker and two list-item usernames.
 */
package com.ixrivel.im;

public class Constant {
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	/**
	 * 新朋友
	 */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * 群聊
     */
    public static final String GROUP_USERNAME = "item_groups";
}

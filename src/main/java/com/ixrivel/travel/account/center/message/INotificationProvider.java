/*
 * Read-only accessors for a notification's user id, avatar, title, time, type, content, picture
 * URL and id.
 */
package com.ixrivel.travel.account.center.message;

import java.util.Date;

public interface INotificationProvider {

    int getUserId();

    String getAvatarUrl();

    String getTitle();

    Date getTime();

    String getType();

    String getContent();

    String getPicUrl();

    int getId();

}

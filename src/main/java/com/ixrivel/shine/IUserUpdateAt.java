/*
 * Read-only accessors for a user entry's update time, role, avatar, title and regard flag.
 */
package com.ixrivel.shine;

import java.util.Date;

public interface IUserUpdateAt {

	Date getUpdateAt();
	
	int getRole();

	String getAvatarUrl();
	
	String getTitle();
	
	boolean isRegarded();
}

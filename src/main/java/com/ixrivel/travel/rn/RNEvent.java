/*
 * Event name strings sent from the native side to React Native, such as LOGIN_DONE after a login.
 */
package com.ixrivel.travel.rn;

public class RNEvent {

    public static final String LOGIN_DONE = "loginDone";
    public static final String LOGIN_LOGOUT = "logOut";
    public static final String PAY_DONE = "payDone";

    public static final String REGARD_DONE = "focusCallback";

    public static final String EVENT_USER_INFO = "userInfo";
    public static final String EVENT_EXPERIENCE = "userExper";

}

/*
 * Event telling listeners whether the user logged in (isLogin true) or out, with an optional
 * Bundle. Its two non-Parcel constructors pass event code 10 to the superclass. It can be passed
 * in a Parcel, with isLogin written after the superclass data.
 */
package com.ixrivel.travel.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class LoginLogoutEvent extends HSZEventManager.HSZEvent {

    public final boolean isLogin;

    public LoginLogoutEvent(boolean isLogin) {
        super(10);
        this.isLogin = isLogin;
    }

    public LoginLogoutEvent(boolean isLogin, Bundle data) {
        super(10, data);
        this.isLogin = isLogin;
    }

    public LoginLogoutEvent(Parcel in) {
        super(in);
        // isLogin is written as 1 or 0, and any value other than 1 reads back as false.
        isLogin = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isLogin ? 1 : 0);
    }

    public static final Parcelable.Creator<LoginLogoutEvent> CREATOR = new Parcelable.Creator<LoginLogoutEvent>() {
        @Override
        public LoginLogoutEvent[] newArray(int size) {
            return new LoginLogoutEvent[size];
        }

        @Override
        public LoginLogoutEvent createFromParcel(Parcel source) {
            return new LoginLogoutEvent(source);
        }
    };
}

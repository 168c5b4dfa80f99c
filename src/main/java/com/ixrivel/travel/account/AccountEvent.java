/*
 * Event posted through HSZEventManager that carries an account action code in eventAction, a
 * source code in from, and optionally a Bundle. It can be passed in a Parcel. The constructors
 * that take no from leave it at 0, which matches none of the ACCOUNT_FROM constants.
 */
package com.ixrivel.travel.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import elmevan.event.HSZEventManager;

public class AccountEvent extends HSZEventManager.HSZEvent {

    /**
     * Action codes and source codes share values, such as 1 here and in ACCOUNT_FROM_LOGIN_THIRD,
     * but they go in separate fields.
     */
    public final static int EVENT_ACTION_RETRIEVE_MOBILE_SUCCESS = 1;

    public final static int ACCOUNT_FROM_LOGIN_THIRD = 1;
    public final static int ACCOUNT_FROM_USER_CENTER = 2;
    public final static int ACCOUNT_FROM_REGISTER_BOUND_MOBILE = 3;
    public final static int ACCOUNT_FROM_REGISTER_BOUND_EMAIL = 4;

    public final int eventAction;
    /**
     * Not final, so it can be set after construction by the constructors that omit it.
     */
    public int from;

    public AccountEvent(int compactModel, int eventAction) {
        super(compactModel);
        this.eventAction = eventAction;
    }

    public AccountEvent(int compactModel, int eventAction, int from) {
        super(compactModel);
        this.eventAction = eventAction;
        this.from = from;
    }

    public AccountEvent(int compactModel, int eventAction, Bundle data) {
        super(compactModel, data);
        this.eventAction = eventAction;
    }

    /**
     * Reads in the order writeToParcel writes: superclass data, then eventAction, then from;
     * changing one order requires changing the other.
     */
    protected AccountEvent(Parcel in) {
        super(in);
        eventAction = in.readInt();
        from = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(eventAction);
        dest.writeInt(from);
    }

    /**
     * 邮箱取回密码后返回登录界面
     */
    public final static int EVENT_ACTION_RETRIEVE_EMAIL_BACK_LOGIN = 2;

    /**
     * 账户绑定合并:跳过
     */
    public final static int EVENT_ACTION_MERGE_SKIP = 3;

    /**
     * 账户绑定合并: 更改绑定
     */
    public final static int EVENT_ACTION_MERGE_CHANGE = 4;

    /**
     * 账户绑定合并成功
     */
    public final static int EVENT_ACTION_MERGE_SUCCESS = 5;

    /**
     * 账户绑定: 跳过
     */
    public final static int EVENT_ACTION_BOUND_SKIP = 6;

    /**
     * 账户绑定成功
     */
    public final static int EVENT_ACTION_BOUND_SUCCESS = 7;

    /**
     * Android uses this CREATOR to rebuild events from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<AccountEvent> CREATOR = new Parcelable.Creator<AccountEvent>() {
        @Override
        public AccountEvent[] newArray(int size) {
            return new AccountEvent[size];
        }

        @Override
        public AccountEvent createFromParcel(Parcel source) {
            return new AccountEvent(source);
        }
    };
}

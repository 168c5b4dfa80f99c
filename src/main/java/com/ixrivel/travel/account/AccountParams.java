/*
 * Integer codes that tell email accounts from mobile-number accounts.
 */
package com.ixrivel.travel.account;

public class AccountParams {

    public static final int ACCOUNT_TYPE_EMAIL = 1;
    public static final int ACCOUNT_TYPE_MOBILE = 2;
}

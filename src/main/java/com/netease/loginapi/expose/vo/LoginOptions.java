/*
 * Groups login option types; AccountType tells mail accounts from phone accounts.
 */
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        EMAIL, MOBILE
    }
}

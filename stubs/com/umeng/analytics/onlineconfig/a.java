package com.umeng.analytics.onlineconfig;

/**
 * Stand-in for Umeng analytics' online config agent (onlineconfig.a): keeps the listener it is
 * given.
 */
public class a {

    public c listener;

    public void a(c listener) {
        this.listener = listener;
    }
}

package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics' com.umeng.analytics.f: a task for e to run.
 */
public interface f {

    void a();
}

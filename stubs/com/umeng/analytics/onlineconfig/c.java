package com.umeng.analytics.onlineconfig;

/**
 * Stand-in for Umeng analytics' onlineconfig.c: what listens to the online config agent.
 */
public interface c {
}

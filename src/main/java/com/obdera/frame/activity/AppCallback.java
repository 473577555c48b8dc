package com.obdera.frame.activity;

/**
 * 应用级回调，由 {@link BaseApplication#setAppCallback} 设置.
 */
public interface AppCallback {
}

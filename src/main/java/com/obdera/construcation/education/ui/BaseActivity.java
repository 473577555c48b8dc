package com.obdera.construcation.education.ui;

/**
 * The other version's base screen (SplashCity, HistoryContentActivity, player.Player): it is the
 * current {@link com.obdera.frame.activity.BaseActivity}.
 */
public class BaseActivity extends com.obdera.frame.activity.BaseActivity {
}

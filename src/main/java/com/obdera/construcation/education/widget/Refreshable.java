/*
 * One method a pull-to-refresh list calls on its screen to update the shown refresh time.
 */
package com.obdera.construcation.education.widget;

/**
 * A screen whose pull-to-refresh list (MyRTPullListView.setOnRefreshListener) asks it to refresh.
 */
public interface Refreshable {

	void updateRefreshTime();
}

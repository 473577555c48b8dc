/*
 * An ExamOptionsAdapter under another name; the constructor passes the context and raw option list
 * through unchanged.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;

import java.util.List;

/**
 * The other version's answer options (player.Player): the current {@link ExamOptionsAdapter} over
 * QuestionOptions (StudyRecords).
 */
public class OptionAdapter extends ExamOptionsAdapter {

	public OptionAdapter(Context context, List options) {
		super(context, options);
	}
}

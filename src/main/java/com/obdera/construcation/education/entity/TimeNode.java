/*
 * A plain holder of a note part's id and its start and end times in whole seconds; nothing here
 * checks that start comes before end.
 */
package com.obdera.construcation.education.entity;

/**
 * A part of the lecture notes and its time span in seconds (timepoint.xml / the notes' time nodes).
 */
public class TimeNode {
	private String id;
	private int start;
	private int end;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}

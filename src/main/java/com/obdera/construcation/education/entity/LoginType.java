/*
 * A Chapter whose getLoginType returns the chapter title unchanged.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's login type of a region: a {@link Chapter} whose title is the type.
 */
public class LoginType extends Chapter {

	public String getLoginType() {
		return getChapterTitle();
	}
}

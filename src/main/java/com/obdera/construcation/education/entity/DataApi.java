/*
 * Read-only names for the three ContactInfo fields: the type comes from the contact name, the URL
 * from the phone and the intro from the email.
 */
package com.obdera.construcation.education.entity;

/**
 * The other version's data API of a region: a {@link ContactInfo} as AreaParser fills it (DataType
 * in contactName, DataUrl in contactPhone, Intro in contactEmail).
 */
public class DataApi extends ContactInfo {

	public String getDataType() {
		return getContactName();
	}

	public String getDataUrl() {
		return getContactPhone();
	}

	public String getIntro() {
		return getContactEmail();
	}
}

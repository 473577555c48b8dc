/*
 * Holds one public mutable static String, rootDir, which starts as null.
 */
package com.obdera.construcation.education.config;

public class AppConstants {

	public static String rootDir;

}

package com.ralnelix.in.photostream;

/**
 * Flags shared by the screens.
 */
public class AppConstants {
	/**
	 * When true, UserHomeScreen closes as soon as it resumes.
	 */
	public static boolean EXITED = false;
}

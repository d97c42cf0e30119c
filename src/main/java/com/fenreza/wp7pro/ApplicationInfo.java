/*
 * Holds one launchable activity's label, icon, package name and the intent that starts it, which
 * setActivity builds.
 */
package com.fenreza.wp7pro;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One launcher activity, as the app list and the front page tiles show it.
 */
class ApplicationInfo {

	CharSequence title;
	Intent intent;
	Drawable icon;
	/**
	 * Set once icon holds the scaled copy of the original.
	 */
	boolean filtered;
	String packageName;

	/**
	 * Builds the intent that starts the activity the way the launcher does.
	 */
	final void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		// setFlags replaces any earlier flags, so launchFlags is the whole flag set; Wp7Test
		// expects NEW_TASK plus RESET_TASK_IF_NEEDED on launches.
		intent.setFlags(launchFlags);
	}
}

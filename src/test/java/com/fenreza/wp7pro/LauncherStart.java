/*
 * Installs a fixed set of launcher apps into Robolectric's package manager, starts the wp7
 * activity over them and writes a PNG of its drawn window. install must run before the activity is
 * built, since the apps the activity shows are the ones registered here. Wp7Test reuses install
 * and APPS to get the same installed apps.
 */
package com.fenreza.wp7pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts wp7 as the device's home screen, with Robolectric as the device, and saves what the
 * screen shows to target/wp7.png. Run it with: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	/**
	 * The host's part: installs launcher activities, each a package and label pair.
	 */
	static void install(String... packagesAndLabels) {
		// Steps two at a time over package and label pairs; an odd-length argument throws
		// ArrayIndexOutOfBoundsException when it reads the missing last label.
		for (int i = 0; i < packagesAndLabels.length; i += 2) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = packagesAndLabels[i];
			// The activity class is the package plus .Main, which is why launch intents in Wp7Test
			// flatten to forms like com.android.contacts/.Main.
			info.activityInfo.name = packagesAndLabels[i] + ".Main";
			info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = packagesAndLabels[i];
			info.nonLocalizedLabel = packagesAndLabels[i + 1];
			// Each entry is registered against the MAIN plus LAUNCHER intent, so only queries for
			// launcher activities return it.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		}
	}

	static final String[] APPS = { "com.android.contacts", "Phone", "com.android.email", "Email", "com.android.browser",
			"Browser", "com.android.mms", "Messaging", "com.android.youtube", "YouTube", "org.example.notes", "Notes" };

	@Test
	public void start() throws Exception {
		install(APPS);
		Activity activity = Robolectric.buildActivity(wp7.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view as setup() laid it out; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/wp7.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wp7 started; its screen is in " + file.getAbsolutePath());
		activity.finish();
	}
}

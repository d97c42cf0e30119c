/*
 * Drives the wp7 launcher activity under Robolectric and checks its front page of pinned tiles,
 * its sorted app list, paging, pin, unpin and uninstall, settings, the about dialog and the status
 * icons. Before each test the activity class's static app lists are cleared and LauncherStart.APPS
 * are installed, and each activity comes from start(), which swaps the activity's timer runnable
 * for an empty one so tests run the real tick by hand. Pins persist in the default
 * SharedPreferences as appsList, entries of package@label each ending in ~, and firstTime records
 * whether the seed tiles have been pinned.
 */
package com.fenreza.wp7pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Wp7Test {

	/**
	 * Every activity start() creates, since one test may start several and stopTimers must cancel
	 * each one's timer.
	 */
	private final List<wp7> started = new ArrayList<>();
	private wp7 activity;
	private ActivityController<wp7> controller;
	/** The activity's own timer tick, run here one at a time instead of once a second. */
	private Runnable tick;

	@Before
	public void reset() {
		// Both lists are static on wp7 and would otherwise carry tiles and apps from one test or
		// activity into the next.
		ReflectionHelpers.setStaticField(wp7.class, "mApplications", null);
		ReflectionHelpers.setStaticField(wp7.class, "hApplications", null);
		LauncherStart.install(LauncherStart.APPS);
	}

	@After
	public void stopTimers() {
		// java.util.Timer runs on its own thread, which cancel stops so no timer outlives the
		// test.
		for (wp7 a : started) {
			((Timer) ReflectionHelpers.getField(a, "myTimer")).cancel();
		}
	}

	private wp7 start() {
		controller = Robolectric.buildActivity(wp7.class);
		// Captured and replaced before setup() runs the lifecycle, so whatever the activity
		// schedules from Timer_Tick during creation is the empty runnable and each test decides
		// when a tick happens.
		tick = ReflectionHelpers.getField(controller.get(), "Timer_Tick");
		ReflectionHelpers.setField(controller.get(), "Timer_Tick", (Runnable) () -> {
		});
		activity = controller.setup().get();
		started.add(activity);
		return activity;
	}

	private static SharedPreferences prefs() {
		// The store the tests read appsList, firstTime and the wp7_ settings from.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private static void idle() {
		// Runs everything queued on the main looper now, since Robolectric's paused looper does
		// not run posted work on its own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that a list or grid shows, after a layout pass. */
	private List<String> shown(int id) {
		AbsListView list = view(id);
		// An exact 320 by 2000 pass makes the list create its child views; the tall height lets
		// every row in these tests fit, as only laid-out children are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 2000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString().trim());
		}
		return texts;
	}

	private TextView child(int id, int position) {
		// Lays the list out first, since getChildAt returns null before any child exists.
		shown(id);
		return (TextView) ((AbsListView) view(id)).getChildAt(position);
	}

	/** Long-presses a tile or row and picks the context menu item with that title. */
	private void longPressAndPick(int id, int position, String title) {
		AbsListView list = view(id);
		View child = child(id, position);
		// performLongPress is not public on AbsListView, so it is called by reflection with the
		// row's view, position and id to open the context menu read below.
		ReflectionHelpers.callInstanceMethod(list, "performLongPress", ClassParameter.from(View.class, child),
				ClassParameter.from(int.class, position), ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
		// The menu is taken to be the latest dialog shown; a title matches on the item's toString.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		Adapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private int displayedPage() {
		return ((ViewFlipper) view(R.id.flipper)).getDisplayedChild();
	}

	private void fling(int id, float fromX, float toX, float toY, long millis) {
		View target = view(id);
		// One gesture timeline: down at fromX and y 100 at time t, a move every 10 ms along a
		// straight line, and up at toX, toY at t plus millis. For example fling(id, 250, 50, 100,
		// 100) sends nine moves from x 230 to 70 and lifts at 50 after 100 ms, a 200 px leftward
		// swipe.
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (long step = 10; step < millis; step += 10) {
			float done = step / (float) millis;
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * done,
					100 + (toY - 100) * done, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private int background(int id) {
		// The resource id the view's background drawable was created from, so tests can name the
		// exact icon set on it.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Casts, so a background that is not a plain ColorDrawable fails the test with
	 * ClassCastException.
	 */
	private static int colour(Drawable d) {
		return ((ColorDrawable) d).getColor();
	}

	/** The colour in the middle of a drawable drawn at tile size. */
	private static int middle(Drawable d) {
		// Drawables are compared by their centre pixel at 48 by 48, since the same image loaded
		// twice is a different object.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 48, 48);
		d.draw(new Canvas(bitmap));
		return bitmap.getPixel(24, 24);
	}

	private void battery(int level, int scale, int plugged) {
		Intent state = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged);
		// With scale 0 the level and scale extras are left out entirely, to test an intent that
		// lacks them.
		if (scale > 0) {
			state.putExtra("level", level).putExtra("scale", scale);
		}
		// Sticky, so the state stays registered for any later read; the tick and then the looper
		// let whatever the activity does with it finish before the icon is checked.
		activity.sendStickyBroadcast(state);
		tick.run();
		idle();
	}

	private void signal(int asu) {
		TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// RSSI is 2 * asu - 113 dBm, the GSM relation, so asu 20 gives -73 and asu 2 gives -109.
		shadowOf(tel).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * asu - 113).build())).build());
		idle();
	}

	private void network(int type, boolean available) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// available sets both the availability flag and the state: CONNECTED when true,
		// DISCONNECTED when false.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available,
				available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void light() {
		// commit() writes at once, so the next read sees Light.
		prefs().edit().putString("wp7_background", "Light").commit();
	}

	private void noFirstRun(String appsList) {
		// firstTime false makes the activity skip pinning the seed apps and load appsList as
		// given.
		prefs().edit().putBoolean("firstTime", false).putString("appsList", appsList).commit();
	}

	@Test
	public void startShowsTheFrontPageTheClockAndTheStatusIconsForSevenTicks() {
		start();
		assertEquals(View.VISIBLE, view(R.id.LayoutFront).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.LayoutSettings).getVisibility());
		TextView clock = view(R.id.txtClock);
		// Cleared so the check below proves the tick itself wrote the time.
		clock.setText("");
		// The time is read before and after the tick, so a minute that turns during it still
		// passes.
		String before = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		tick.run();
		String after = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		assertTrue(clock.getText().toString(), clock.getText().toString().equals(before) || clock.getText().toString().equals(after));
		// Ticks 2 to 7 keep the status icons up; the eighth hides them.
		for (int i = 2; i <= 7; i++) {
			tick.run();
		}
		assertEquals(View.VISIBLE, view(R.id.imgBattery).getVisibility());
		tick.run();
		assertEquals(View.INVISIBLE, view(R.id.imgBattery).getVisibility());

		Timer timer = ReflectionHelpers.getField(activity, "myTimer");
		controller.destroy();
		try {
			// java.util.Timer rejects new tasks with IllegalStateException once cancelled, so a
			// schedule that succeeds means destroy left the timer running.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer still runs after destroy");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void firstRunPinsTheInstalledSeedAppsInListOrderOnce() {
		start();
		// Notes is installed but is not a seed app, and the five tiles come in seed order, not
		// label order.
		assertEquals(Arrays.asList("Phone", "Messaging", "Browser", "Email", "YouTube"), shown(R.id.HomeGrid));
		assertEquals("Touch & hold apps on 2nd page to pin to front", ((TextView) view(R.id.txtNotify)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.btnNotify).getVisibility());
		assertFalse(prefs().getBoolean("firstTime", true));

		// An empty saved list, with firstTime now false, must give an empty front page and no
		// notice button, proving the seed runs only once.
		prefs().edit().putString("appsList", "").commit();
		ReflectionHelpers.setStaticField(wp7.class, "hApplications", null);
		start();
		assertEquals(0, shown(R.id.HomeGrid).size());
		assertEquals(View.INVISIBLE, view(R.id.btnNotify).getVisibility());
	}

	@Test
	public void savedPinsComeBackInANewActivity() {
		start();
		// Cleared so the new activity must rebuild its tiles from the saved appsList.
		ReflectionHelpers.setStaticField(wp7.class, "hApplications", null);
		start();
		assertEquals(Arrays.asList("Phone", "Messaging", "Browser", "Email", "YouTube"), shown(R.id.HomeGrid));
	}

	@Test
	public void savedEntriesWithoutAtOrNotInstalledAreSkipped() {
		// broken has no @ and org.gone is not installed; both are dropped and the saved list is
		// rewritten without them.
		noFirstRun("com.android.email@Email~broken~org.gone@Gone~com.android.contacts@Phone~");
		start();
		assertEquals(Arrays.asList("Email", "Phone"), shown(R.id.HomeGrid));
		assertEquals("com.android.email@Email~com.android.contacts@Phone~", prefs().getString("appsList", null));
	}

	@Test
	public void appListShowsEveryAppSortedInFirstMiddleAndLastRows() {
		start();
		// All seven labels in alphabetical order, WP Android among them.
		assertEquals(Arrays.asList("Browser", "Email", "Messaging", "Notes", "Phone", "WP Android", "YouTube"), shown(R.id.AppGrid));
		// The first and last rows use their own layouts, labelst and labelast, and the rows
		// between use label.
		assertEquals(R.id.labelst, child(R.id.AppGrid, 0).getId());
		assertEquals(R.id.label, child(R.id.AppGrid, 1).getId());
		assertEquals(R.id.labelast, child(R.id.AppGrid, 6).getId());
		assertEquals(Color.WHITE, child(R.id.AppGrid, 3).getCurrentTextColor());

		light();
		// The list is checked after a page change, and then shows black text for Light.
		view(R.id.btnArrowFwd).performClick();
		assertEquals(Color.BLACK, child(R.id.AppGrid, 3).getCurrentTextColor());
	}

	@Test
	public void arrowsAndFlingsOverTilesAndListChangePages() {
		start();
		view(R.id.btnArrowFwd).performClick();
		assertEquals(1, displayedPage());
		view(R.id.btnArrowRev).performClick();
		assertEquals(0, displayedPage());

		// A leftward fling over the tiles goes forward to page 1, a rightward one over the list
		// goes back to 0.
		fling(R.id.HomeGrid, 250, 50, 100, 100);
		assertEquals(1, displayedPage());
		fling(R.id.AppGrid, 50, 250, 100, 100);
		assertEquals(0, displayedPage());
	}

	@Test
	public void flingsOffPathTooShortOrTooSlowChangeNothing() {
		start();
		// Each fling fails in one way only: 300 px off the line vertically, 100 px across instead
		// of 200, or 2000 ms instead of 100.
		fling(R.id.HomeGrid, 250, 50, 400, 100);
		fling(R.id.HomeGrid, 250, 150, 100, 100);
		fling(R.id.HomeGrid, 250, 50, 100, 2000);
		assertEquals(0, displayedPage());
	}

	@Test
	public void clickOnTileOrRowStartsTheAppsLaunchIntent() {
		start();
		AbsListView tiles = view(R.id.HomeGrid);
		// Tile 0 is Phone, the com.android.contacts seed.
		tiles.performItemClick(child(R.id.HomeGrid, 0), 0, 0);
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.android.contacts/.Main", launch.getComponent().flattenToShortString());
		// Matches the action, category and flag set ApplicationInfo.setActivity produces when
		// given these flags.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.getFlags());

		AbsListView rows = view(R.id.AppGrid);
		// Row 3 in the sorted list is Notes.
		rows.performItemClick(child(R.id.AppGrid, 3), 3, 3);
		assertEquals("org.example.notes/.Main", shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());

		// the contacts app is uninstalled while its tile stays
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.android.contacts");
		// With activity checking on, starting an intent that no longer resolves fails; the click
		// must not throw and nothing may be recorded as started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tiles.performItemClick(child(R.id.HomeGrid, 0), 0, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pinToStartAddsATileSavesItAndShowsTheFrontPage() {
		start();
		view(R.id.btnArrowFwd).performClick();
		// Row 3 is Notes, not yet pinned; it goes to the end of the tiles and of appsList.
		longPressAndPick(R.id.AppGrid, 3, "pin to start");
		assertEquals(Arrays.asList("Phone", "Messaging", "Browser", "Email", "YouTube", "Notes"), shown(R.id.HomeGrid));
		assertTrue(prefs().getString("appsList", "").endsWith("com.android.youtube@YouTube~org.example.notes@Notes~"));
		assertEquals(0, displayedPage());
	}

	@Test
	public void pinningTheSameAppTwiceAddsNoSecondTile() {
		start();
		// Row 0 is Browser, already a seed tile.
		longPressAndPick(R.id.AppGrid, 0, "pin to start");
		assertEquals(5, shown(R.id.HomeGrid).size());
	}

	@Test
	public void unpinRemovesTheTileAndSavesTheList() {
		start();
		// Tile 0 is Phone; the remaining tiles keep their order.
		longPressAndPick(R.id.HomeGrid, 0, "unpin application");
		assertEquals(Arrays.asList("Messaging", "Browser", "Email", "YouTube"), shown(R.id.HomeGrid));
		assertFalse(prefs().getString("appsList", "").contains("com.android.contacts"));
	}

	@Test
	public void uninstallAsksTheSystemToDeleteThatPackage() {
		start();
		// Row 1 is Email; the request is ACTION_DELETE with a package: URI.
		longPressAndPick(R.id.AppGrid, 1, "uninstall application");
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.android.email", delete.getDataString());
	}

	@Test
	public void tilesShowBundledImagesOnTheAccentInTopAndBottomLayouts() {
		// Phone and YouTube have bundled tile images; Notes has none, so it shows the default
		// activity icon over the accent colour.
		noFirstRun("com.android.contacts@Phone~com.android.mms@Messaging~com.android.youtube@YouTube~org.example.notes@Notes~com.android.email@Email~");
		start();
		Drawable tilePhone = activity.getResources().getDrawable(R.drawable.tile_phone);
		Drawable tileYoutube = activity.getResources().getDrawable(R.drawable.tile_youtube);
		Drawable ownIcon = activity.getPackageManager().getDefaultActivityIcon();
		assertEquals(middle(tilePhone), middle(child(R.id.HomeGrid, 0).getCompoundDrawables()[1]));
		assertEquals(middle(tileYoutube), middle(child(R.id.HomeGrid, 2).getCompoundDrawables()[1]));
		assertEquals(middle(ownIcon), middle(child(R.id.HomeGrid, 3).getCompoundDrawables()[1]));
		// The accent colour with no accent saved, which is also the first entry of the accent list
		// in eachAccentGivesItsColour.
		assertEquals(0xFF6AB4DC, colour(child(R.id.HomeGrid, 3).getBackground()));
		// With five tiles the first two use the top layout, the next two the middle one and the
		// last the bottom one.
		assertEquals(R.id.squareHolderTop, child(R.id.HomeGrid, 0).getId());
		assertEquals(R.id.squareHolderTop, child(R.id.HomeGrid, 1).getId());
		assertEquals(R.id.squareHolder, child(R.id.HomeGrid, 2).getId());
		assertEquals(R.id.squareHolder, child(R.id.HomeGrid, 3).getId());
		assertEquals(R.id.squareHolderBottom, child(R.id.HomeGrid, 4).getId());
	}

	@Test
	public void settingsSaveAppliesLightAndRed() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menuSettings);
		assertEquals(View.VISIBLE, view(R.id.LayoutSettings).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.LayoutFront).getVisibility());

		((Spinner) view(R.id.SpinnerBackground)).setSelection(1);
		((Spinner) view(R.id.SpinnerAccent)).setSelection(2);
		// Before this save, background index 1 and accent index 2 were picked; the saved strings
		// below show they are Light and Red.
		view(R.id.SaveSettings).performClick();
		assertEquals("Light", prefs().getString("wp7_background", null));
		assertEquals("Red", prefs().getString("wp7_accent", null));
		assertEquals(Color.WHITE, colour(view(R.id.LayoutMain).getBackground()));
		assertEquals(Color.BLACK, ((TextView) view(R.id.txtSettingsHeader)).getCurrentTextColor());
		assertEquals(Color.BLACK, child(R.id.HomeGrid, 0).getCurrentTextColor());
		// Light swaps the arrow and soft button drawables for their _b forms.
		assertEquals(R.drawable.forward_b, background(R.id.btnArrowFwd));
		assertEquals(R.drawable.backward_b, background(R.id.btnArrowRev));
		assertEquals(R.drawable.soft_240_b, background(R.id.SaveSettings));
		assertEquals(0xFFF14512, colour(view(R.id.btnNotify).getBackground()));
		assertEquals("Settings have been updated.", ((TextView) view(R.id.txtNotify)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.LayoutFront).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.LayoutSettings).getVisibility());

		// A second activity saves with only the accent changed; Light survives, so its background
		// spinner starts on the saved choice.
		start();
		((Spinner) view(R.id.SpinnerAccent)).setSelection(1);
		view(R.id.SaveSettings).performClick();
		assertEquals("Light", prefs().getString("wp7_background", null));
		assertEquals("Green", prefs().getString("wp7_accent", null));
	}

	@Test
	public void eachAccentGivesItsColour() {
		start();
		int[] colours = { 0xFF6AB4DC, 0xFF76C747, 0xFFF14512, 0xFFFFDC3C };
		// Each index is saved in turn; the notice button and the first tile both take its colour.
		for (int i = 0; i < colours.length; i++) {
			((Spinner) view(R.id.SpinnerAccent)).setSelection(i);
			view(R.id.SaveSettings).performClick();
			assertEquals(colours[i], colour(view(R.id.btnNotify).getBackground()));
			assertEquals(colours[i], colour(child(R.id.HomeGrid, 0).getBackground()));
		}
	}

	@Test
	public void aboutShowsTheDialog() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("WP Android", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("is a launcher replacement for Android Phones (2.1 and up)"));
		assertEquals("OK", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void statusButtonShowsTheIconsUntilTheEighthTick() {
		start();
		// Eight ticks first hide the icons shown at start, so the button press is what shows them
		// again.
		for (int i = 0; i < 8; i++) {
			tick.run();
		}
		// Bluetooth on and both networks available, so all five icons have a reason to show.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		network(ConnectivityManager.TYPE_WIFI, true);
		network(ConnectivityManager.TYPE_MOBILE, true);
		view(R.id.btnStatus).performClick();
		int[] icons = { R.id.imgWifi, R.id.imgSignalBar, R.id.imgSignal, R.id.imgBattery, R.id.imgBluetooth };
		// The count starts again from the press: seven ticks keep the icons, the eighth hides
		// them.
		for (int i = 0; i < 7; i++) {
			tick.run();
		}
		for (int icon : icons) {
			assertEquals(View.VISIBLE, view(icon).getVisibility());
		}
		tick.run();
		for (int icon : icons) {
			assertEquals(View.INVISIBLE, view(icon).getVisibility());
		}
	}

	@Test
	public void unavailableWifiOrMobileHidesItsIcon() {
		start();
		// Unavailable networks hide wifi and both signal views while battery still shows.
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		view(R.id.btnStatus).performClick();
		assertEquals(View.INVISIBLE, view(R.id.imgWifi).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.imgSignalBar).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.imgSignal).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imgBattery).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No NetworkInfo at all, seen on a tick, must also hide the icons and not throw.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		tick.run();
		assertEquals(View.INVISIBLE, view(R.id.imgWifi).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.imgSignalBar).getVisibility());
	}

	@Test
	public void batteryIconFollowsPowerAndLevel() {
		start();
		// 45 of 50 is 90 percent: with USB power the icon is statusbatt6w, unplugged statusbatt2w;
		// 5 of 50 is 10 percent and gives statusbatt5w.
		battery(45, 50, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(R.drawable.statusbatt6w, background(R.id.imgBattery));
		battery(45, 50, 0);
		assertEquals(R.drawable.statusbatt2w, background(R.id.imgBattery));
		battery(5, 50, 0);
		assertEquals(R.drawable.statusbatt5w, background(R.id.imgBattery));
	}

	@Test
	public void batteryBucketEdgesAndMissingExtras() {
		start();
		// Both sides of each edge at scale 100: 91 gives icon 1, 90 and 75 give 2, 74 and 50 give
		// 3, 49 and 15 give 4, and 14 gives 5.
		int[][] levelAndIcon = { {91, R.drawable.statusbatt1w}, {90, R.drawable.statusbatt2w}, {75, R.drawable.statusbatt2w},
				{74, R.drawable.statusbatt3w}, {50, R.drawable.statusbatt3w}, {49, R.drawable.statusbatt4w},
				{15, R.drawable.statusbatt4w}, {14, R.drawable.statusbatt5w} };
		for (int[] row : levelAndIcon) {
			battery(row[0], 100, 0);
			assertEquals("level " + row[0], row[1], background(R.id.imgBattery));
		}
		// No level or scale extras at all falls to the lowest icon, statusbatt5w.
		battery(0, 0, 0);
		assertEquals(R.drawable.statusbatt5w, background(R.id.imgBattery));
	}

	@Test
	public void batteryAndSignalUseTheDarkSetOnlyOnLightWithTheNoticeHidden() {
		start();
		light();
		// While the notice shows, a Light background still gets the w icons; only after btnNotify
		// hides it do the b icons appear, so battery and signal are sent again to redraw.
		battery(45, 50, 0);
		signal(20);
		assertEquals(R.drawable.statusbatt2w, background(R.id.imgBattery));
		assertEquals(R.drawable.statussignal5w, background(R.id.imgSignalBar));
		view(R.id.btnNotify).performClick();
		battery(45, 50, 0);
		signal(20);
		assertEquals(R.drawable.statusbatt2b, background(R.id.imgBattery));
		assertEquals(R.drawable.statussignal5b, background(R.id.imgSignalBar));
	}

	@Test
	public void signalStrengthSetsTheBarAndText() {
		start();
		// asu 20 is above the top edge at 16, giving five bars and H.
		signal(20);
		assertEquals(R.drawable.statussignal5w, background(R.id.imgSignalBar));
		assertEquals("H", ((TextView) view(R.id.imgSignal)).getText().toString());
	}

	@Test
	public void signalBucketEdges() {
		start();
		int[] bars = { R.drawable.statussignal0w, R.drawable.statussignal1w, R.drawable.statussignal2w, R.drawable.statussignal3w,
				R.drawable.statussignal4w, R.drawable.statussignal5w };
		// no two rows in a row share a bucket, as a strength between buckets leaves the last icon
		Object[][] asuBarText = { {16, 5, "H"}, {13, 4, "3G"}, {10, 3, "3G"}, {7, 2, "E"}, {4, 1, "E"}, {2, 0, ""},
				{14, 4, "3G"}, {11, 3, "3G"}, {8, 2, "E"}, {5, 1, "E"} };
		// Reading the rows: asu 16 gives bar 5 and H, 13 and 14 give 4 and 3G, 10 and 11 give 3
		// and 3G, 7 and 8 give 2 and E, 4 and 5 give 1 and E, and 2 gives 0 with no text.
		for (Object[] row : asuBarText) {
			signal((Integer) row[0]);
			assertEquals("asu " + row[0], bars[(Integer) row[1]], background(R.id.imgSignalBar));
			assertEquals("asu " + row[0], row[2], ((TextView) view(R.id.imgSignal)).getText().toString());
		}
	}

	@Test
	public void noticeButtonHidesTheBannerAndRecoloursTheStatusOnLight() {
		start();
		light();
		view(R.id.btnArrowFwd).performClick();
		// On Light with the notice still up, the clock and wifi icon keep their white forms.
		assertEquals(Color.WHITE, ((TextView) view(R.id.txtClock)).getCurrentTextColor());
		assertEquals(R.drawable.statuswifiw, background(R.id.imgWifi));

		// Hiding the notice is what switches the status bar to its black forms on Light.
		view(R.id.btnNotify).performClick();
		assertEquals(View.INVISIBLE, view(R.id.btnNotify).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.txtNotify).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.imgNotify).getVisibility());
		assertEquals(Color.BLACK, ((TextView) view(R.id.txtClock)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) view(R.id.imgSignal)).getCurrentTextColor());
		assertEquals(R.drawable.statuswifib, background(R.id.imgWifi));
		assertEquals(R.drawable.statusbtb, background(R.id.imgBluetooth));
	}

	@Test
	public void pinningStopsAtTheTileCap() {
		noFirstRun("");
		start();
		// The activity's own static tile list, filled directly with 255 grey tiles so one more pin
		// reaches 256.
		ArrayList<ApplicationInfo> tiles = ReflectionHelpers.getStaticField(wp7.class, "hApplications");
		for (int i = 0; i < 255; i++) {
			ApplicationInfo tile = new ApplicationInfo();
			tile.packageName = "org.example.tile" + i;
			tile.title = "Tile " + i;
			tile.icon = new ColorDrawable(Color.GRAY);
			tiles.add(tile);
		}
		longPressAndPick(R.id.AppGrid, 3, "pin to start");
		assertEquals(256, tiles.size());
		assertEquals("org.example.notes", tiles.get(255).packageName);
		assertEquals("More home tiles are enabled in the full version.", ((TextView) view(R.id.txtNotify)).getText().toString());

		// Browser is not pinned here, so this pin is refused by the cap alone, not as a duplicate.
		longPressAndPick(R.id.AppGrid, 0, "pin to start");
		assertEquals(256, tiles.size());
	}

	@Test
	public void backSendsTheTaskBackAndLeavesSettingsHomeShowsThePage() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menuSettings);
		// Back from settings both sends the task back and returns to the front page.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(View.INVISIBLE, view(R.id.LayoutSettings).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.LayoutFront).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menuSettings);
		// Home, sent straight to dispatchKeyEvent, also leaves settings for the front page.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertEquals(View.INVISIBLE, view(R.id.LayoutSettings).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.LayoutFront).getVisibility());
	}
}

/*
 * Runs a home-screen launcher with two pages in a ViewFlipper: a grid of pinned tiles and a list
 * of every launchable app, plus a settings panel for a Dark or Light background and one of four
 * accent colours. Both app lists come from PackageManager queries for MAIN/LAUNCHER activities and
 * are kept in static lists that outlive the activity. The pinned tiles are saved in preferences as
 * a "package@title~" string and matched again against installed apps at start. A one-second Timer
 * hands a tick to the UI thread that updates the clock, the battery icon and, for a few seconds
 * after a tap, the status icons, while a PhoneStateListener updates the signal icon. LoadSettings
 * is the common refresh: it reapplies theme colours, re-queries installed apps and rebinds both
 * adapters, and page changes, pinning and saving settings all run it.
 */
package com.fenreza.wp7pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The inner adapters, listeners and gesture detector read and write this activity's fields
 * directly, so view lookups in onCreate must finish before any of them run.
 */
public class wp7 extends Activity {

	/**
	 * Cap on pinned tiles, checked in PinToHome: at 255 tiles the limit notice appears and the
	 * tile is still added, at 256 the call returns without adding.
	 */
	int ItemLimitation = 256;

	/**
	 * When true, Notification shows the notice banner (button, text and image) and forces white
	 * status text; tapping the banner clears it.
	 */
	private Boolean NoticeFlag;
	/**
	 * Whether the status icons are shown. StatusBarState recomputes it from iHideCounter on every
	 * call, so setting it alone only lasts until the next refresh.
	 */
	private Boolean StatusShow;

	private GridView HomeGrid;
	/**
	 * Pinned home tiles in pin order. Static, so it survives the activity being recreated;
	 * PinToHome skips a package and title pair that is already present.
	 */
	private static ArrayList<ApplicationInfo> hApplications;

	// application details;
	private RelativeLayout SettingsLayout;
	private RelativeLayout RegLayout;
	private RelativeLayout MainLayout;
	private RelativeLayout AppLayout;
	private RelativeLayout AboutLayout;
	private RelativeLayout MasterLayout;

	/**
	 * App picked by the last long-press in the all-apps list, set by ApplicationRemover and read
	 * by the pin and uninstall menu actions.
	 */
	private ApplicationInfo appListAppInfo;
	/**
	 * Tile picked by the last long-press on the home grid, set by ApplicationUnpin and read by the
	 * unpin menu action.
	 */
	private ApplicationInfo appHomeAppInfo;

	private Boolean FirstTime;

	/**
	 * Pin list as "package@title" entries joined by "~", read from the appsList preference or
	 * seeded on first launch.
	 */
	String strList;

	private TextView lblSettings;
	private TextView lblTheme;
	private TextView lblThemeTxt;
	private TextView lblBackground;
	private TextView lblAccent;

	private Button btnSaveSettings, btnStatus;

	private ImageView imgNotify;
	private Spinner SpinnerBackground;
	private Spinner SpinnerAccent;
	private BluetoothAdapter bluetoothAdapter;

	ArrayAdapter<String> adpAccent;
	ArrayAdapter<String> adpBackground;

	private ImageView imgSSignalStrength;
	private ImageView imgSMissCall;
	private ImageView imgSBatt;
	private ImageView imgSWifi;
	private ImageView imgSBluetooth;
	private TextView txtSignal;

	private String operatorname;
	private TextView txtClock;
	private TextView txtNotify;
	private Button btnNotify;
	private Button btnArrowFwd;
	private Button btnArrowRev;
	/**
	 * 1 for the home page, 2 for the all-apps page; DisplayMain uses it to decide which layout to
	 * show after settings close.
	 */
	int breadcrumb;
	/**
	 * Ticks left before the status icons hide again; set to 7 at start and on each status button
	 * press, and counted down by Timer_Tick.
	 */
	int iHideCounter;
	int noticeType;
	int callCount;
	int smsCount;
	int mailCount;
	/**
	 * Holds the keys wp7_background, wp7_accent, appsList and firstTime.
	 */
	private SharedPreferences app_preferences;

	private Drawable replacementIcon;

	private MyPhoneStateListener MyPhStateListener;
	private TelephonyManager Tel;

	private ViewFlipper viewFlipper;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Fling limits for MyGestureDetector, in pixels and pixels per second: horizontal travel over
	 * 120, vertical drift no more than 250, horizontal speed over 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	private ListView mGrid;
	/**
	 * Every launchable activity, sorted by label. Static, so loadApplications(true) can reuse it
	 * after the activity is recreated instead of querying again.
	 */
	private static ArrayList<ApplicationInfo> mApplications;

	private Timer myTimer;
	/**
	 * Runs on the UI thread once a second, posted there by TimerMethod.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			String currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
			txtClock.setText(currentTime);

			// status bar
			if (iHideCounter >= 0 && StatusShow == true) {
				StatusBarState();
				iHideCounter--;
			}

			// Registers a one-shot battery receiver on each tick; see batteryLevel.
			batteryLevel();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the one-second tick and the signal-strength updates that onCreate registered.
		myTimer.cancel();
		Tel.listen(MyPhStateListener, PhoneStateListener.LISTEN_NONE);

		// mApplications and hApplications are static and outlive this activity. Clearing the
		// drawable callbacks detaches their icons from this activity's views.
		final int count = mApplications.size();
		for (int i = 0; i < count; i++) {
			mApplications.get(i).icon.setCallback(null);
		}
		for (int i = 0; i < hApplications.size(); i++) {
			hApplications.get(i).icon.setCallback(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views go to the fling detector.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// soft keys handler here.

		boolean bPressHandled = false;
		// Back does not finish the activity: it moves the whole task behind others and, if the
		// settings panel is open, first returns to the current page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back button.
			moveTaskToBack(true);

			if (SettingsLayout.getVisibility() == View.VISIBLE) {
				DisplayMain();
			}

			bPressHandled = true;
		} else {
			// Home resets the view to the current page and is then passed to the default handling,
			// whose result is returned.
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				// home button.
				DisplayMain();
			}
			bPressHandled = super.onKeyDown(keyCode, event);
		}

		return bPressHandled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Start on the home page, with the status bar counter at 7 so the icons show for the first
		// seconds, and with no notice.
		breadcrumb = 1;
		iHideCounter = 7;
		noticeType = 0;

		callCount = 0;
		smsCount = 0;
		mailCount = 0;

		NoticeFlag = false;
		StatusShow = false;

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// One detector serves the activity's own touches and, through gestureListener, both app
		// grids, so a fling over either grid also flips pages.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		MyPhStateListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only signal strength is requested; MyPhoneStateListener updates the signal icon on each
		// change.
		Tel.listen(MyPhStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		operatorname = Tel.getNetworkOperatorName();

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		app_preferences.getString("wp7_background", "Dark");
		app_preferences.getString("wp7_accent", "Blue");

		// Null on devices without Bluetooth; StatusBarState checks for that.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		btnArrowFwd = (Button) findViewById(R.id.btnArrowFwd);
		btnArrowRev = (Button) findViewById(R.id.btnArrowRev);
		btnStatus = (Button) findViewById(R.id.btnStatus);

		imgSSignalStrength = (ImageView) findViewById(R.id.imgSignalBar);
		imgSMissCall = (ImageView) findViewById(R.id.imgMissedCall);
		imgSBatt = (ImageView) findViewById(R.id.imgBattery);
		imgSWifi = (ImageView) findViewById(R.id.imgWifi);
		imgSBluetooth = (ImageView) findViewById(R.id.imgBluetooth);

		imgNotify = (ImageView) findViewById(R.id.imgNotify);

		MasterLayout = (RelativeLayout) findViewById(R.id.LayoutMain);
		MainLayout = (RelativeLayout) findViewById(R.id.LayoutFront);
		AppLayout = (RelativeLayout) findViewById(R.id.LayoutApps);
		SettingsLayout = (RelativeLayout) findViewById(R.id.LayoutSettings);

		txtClock = (TextView) findViewById(R.id.txtClock);
		txtNotify = (TextView) findViewById(R.id.txtNotify);
		btnNotify = (Button) findViewById(R.id.btnNotify);

		SpinnerBackground = (Spinner) findViewById(R.id.SpinnerBackground);
		SpinnerAccent = (Spinner) findViewById(R.id.SpinnerAccent);

		btnSaveSettings = (Button) findViewById(R.id.SaveSettings);

		lblSettings = (TextView) findViewById(R.id.txtSettingsHeader);
		lblTheme = (TextView) findViewById(R.id.txtSettingsThemes);
		lblThemeTxt = (TextView) findViewById(R.id.txtSettingsThemesTag);
		lblBackground = (TextView) findViewById(R.id.txtSettingsBackground);
		lblAccent = (TextView) findViewById(R.id.txtSettingsAccent);
		txtSignal = (TextView) findViewById(R.id.imgSignal);

		// The TimerTask runs on a Timer thread, so it only passes work to the UI thread through
		// TimerMethod. The first run is immediate and then every 1000 ms.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, 1000);

		// The spinner entries must match the strings compared elsewhere: Dark or Light, and Blue,
		// Green, Red or Orange.
		adpBackground = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adpBackground.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerBackground.setAdapter(adpBackground);
		adpBackground.add("Dark");
		adpBackground.add("Light");

		adpAccent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adpAccent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerAccent.setAdapter(adpAccent);
		adpAccent.add("Blue");
		adpAccent.add("Green");
		adpAccent.add("Red");
		adpAccent.add("Orange");
		// Preselects the saved choices; getPosition looks them up by equal string in the adapter.
		SpinnerBackground.setSelection(adpBackground.getPosition(app_preferences.getString("wp7_background", "Dark")));
		SpinnerAccent.setSelection(adpAccent.getPosition(app_preferences.getString("wp7_accent", "Blue")));

		// An empty default means no pins unless the first-run list below replaces it.
		strList = app_preferences.getString("appsList", "");

		FirstTime = app_preferences.getBoolean("firstTime", true);
		// On first launch, seed the home page with a default set of pins and a one-time hint. The
		// flag is written false at once, so later launches read appsList instead.
		if (FirstTime == true) {

			// add first load pins here.
			strList = "com.android.contacts@Phone~com.android.mms@Messaging~com.android.apps.googlevoice@Voice~com.android.browser@Browser~com.android.apps.maps@Navigation~com.android.gm@Gmail~com.android.email@Email~com.android.vending@Market~com.android.youtube@YouTube";

			// set notification (is a once off thing)
			imgNotify.setBackgroundResource(R.drawable.notice_android);
			txtNotify.setText("Touch & hold apps on 2nd page to pin to front");

			NoticeFlag = true;

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("firstTime", false);
			editor.commit();
		}

		// Matches each saved pin to an installed launcher activity; an entry whose package and
		// label match nothing installed is dropped.
		LoadApps();

		// Order matters here: mApplications must exist before bindApplications builds the list
		// adapter, and LoadSettings uses mGrid and HomeGrid, which bindApplications looks up.
		loadApplications(true);
		batteryLevel();

		// link data objects to declared objects
		bindApplications();
		mGrid.invalidate();

		// LoadSettings also reloads and rebinds the apps. The StatusBarState call after it shows
		// the bar because iHideCounter is still 7, and Notification shows the first-run hint if
		// NoticeFlag was set above.
		LoadSettings();
		DisplayMain();
		StatusBarState();
		Notification();

		// Main Button Handlers

		btnArrowFwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going to the all-apps page refreshes the theme and app lists first, so apps
				// installed since the last refresh appear. The right-to-left fling runs the same
				// steps.
				LoadSettings();
				Notification();

				breadcrumb = 2;
				btnArrowFwd.setVisibility(View.INVISIBLE);
				btnArrowRev.setVisibility(View.INVISIBLE);
				viewFlipper.setInAnimation(slideLeftIn);
				viewFlipper.setOutAnimation(slideLeftOut);
				viewFlipper.showNext();
				btnArrowFwd.setVisibility(View.VISIBLE);
				btnArrowRev.setVisibility(View.VISIBLE);
			}
		});

		btnArrowRev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the forward arrow: refresh, then slide back to the home page and set
				// breadcrumb to 1.
				LoadSettings();
				Notification();

				breadcrumb = 1;
				btnArrowFwd.setVisibility(View.INVISIBLE);
				btnArrowRev.setVisibility(View.INVISIBLE);
				viewFlipper.setInAnimation(slideRightIn);
				viewFlipper.setOutAnimation(slideRightOut);
				viewFlipper.showPrevious();
				btnArrowFwd.setVisibility(View.VISIBLE);
				btnArrowRev.setVisibility(View.VISIBLE);

			}
		});

		btnSaveSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves first so that LoadSettings reads the new choices, then shows a
				// confirmation notice and leaves the settings panel.
				SaveSettings();
				LoadSettings();

				imgNotify.setBackgroundResource(R.drawable.notice_android);
				txtNotify.setText("Settings have been updated.");

				NoticeFlag = true;
				Notification();

				DisplayMain();
			}
		});

		btnStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the counter to 7 makes StatusBarState set StatusShow true whatever the
				// toggle produced, so each press shows the bar for another full countdown.
				iHideCounter = 7;
				if (StatusShow == false) {
					StatusShow = true;
				} else {
					StatusShow = false;
				}
				StatusBarState();
			}
		});

		btnNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses the notice banner; Notification then returns the status text and icons
				// to the theme's colours.
				NoticeFlag = false;
				Notification();
			}
		});
	}

	/**
	 * Builds fresh adapters over the two static lists on every call, so a rebind picks up changes
	 * to them. Each view is looked up and given the touch listener only once, while the item
	 * listeners are set again each time.
	 */
	private void bindApplications() {

		// get main pages list browser.
		if (mGrid == null) {
			mGrid = (ListView) findViewById(R.id.AppGrid);
			mGrid.setOnTouchListener(gestureListener);
		}
		// ApplicationsAdapter.getView reads mApplications directly, so the list given here has to
		// be that same list.
		mGrid.setAdapter(new ApplicationsAdapter(this, mApplications));
		mGrid.setSelection(0);
		bindButtons();
		// --

		if (hApplications == null) {
			hApplications = new ArrayList<ApplicationInfo>(0);
		}

		if (HomeGrid == null) {
			HomeGrid = (GridView) findViewById(R.id.HomeGrid);
			HomeGrid.setOnTouchListener(gestureListener);
		}
		// HomeAppAdapter.getView likewise reads hApplications directly rather than its own items.
		HomeGrid.setAdapter(new HomeAppAdapter(this, hApplications));
		HomeGrid.setSelection(0);
		bindHomeButtons();

		// --
	}

	/**
	 * A tap launches the tile. A long-press records it in appHomeAppInfo and, because it does not
	 * consume the press, lets the context menu offer unpinning.
	 */
	private void bindHomeButtons() {

		// load selection data and delete
		HomeGrid.setOnItemClickListener(new ApplicationLauncher());
		HomeGrid.setOnItemLongClickListener(new ApplicationUnpin());
		HomeGrid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(Menu.NONE, v.getId(), Menu.NONE, "unpin application");
			}
		});
	}

	/**
	 * Same pattern for the all-apps list: a long-press records appListAppInfo, then the context
	 * menu offers pin and uninstall.
	 */
	private void bindButtons() {

		// data binding.
		mGrid.setOnItemClickListener(new ApplicationLauncher());
		mGrid.setOnItemLongClickListener(new ApplicationRemover());
		mGrid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(Menu.NONE, v.getId(), Menu.NONE, "pin to start");
				menu.add(Menu.NONE, v.getId(), Menu.NONE, "uninstall application");
			}
		});

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Dispatches on the titles set by the two context-menu listeners; any other item returns
		// false so it is passed on.
		if (item.getTitle() == "pin to start") {
			pinItem(item.getItemId());
		} else if (item.getTitle() == "uninstall application") {
			uninstallItem(item.getItemId());
		} else if (item.getTitle() == "unpin application") {

			// loop round homegrid apphomeinfo obj, delete it.
			for (int i = 0; i < hApplications.size(); i++) {
				// Removes the first tile whose package (ignoring case) and label match the
				// long-pressed tile, then saves the list and rebinds so the grid shows the change.
				ApplicationInfo tInfo = hApplications.get(i);
				if (tInfo.packageName.equalsIgnoreCase(appHomeAppInfo.packageName) && tInfo.title.toString().contentEquals(appHomeAppInfo.title)) {
					hApplications.remove(i);

					SaveApps();
					bindApplications();
					HomeGrid.invalidate();
					break;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Opens the system uninstall screen for the long-pressed package; does nothing if no app in
	 * the list has been long-pressed yet.
	 */
	public void uninstallItem(int id) {
		if (appListAppInfo != null) {
			Uri packageURI = Uri.parse("package:" + appListAppInfo.packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(uninstallIntent);
		}
	}

	/**
	 * Pins the long-pressed app, then returns to the home page with the same slide as the back
	 * arrow so the new tile is in view.
	 */
	public void pinItem(int id) {
		PinToHome(appListAppInfo.packageName, appListAppInfo.title.toString());
		LoadSettings();
		Notification();

		// return page to home
		breadcrumb = 1;
		btnArrowFwd.setVisibility(View.INVISIBLE);
		btnArrowRev.setVisibility(View.INVISIBLE);
		viewFlipper.setInAnimation(slideRightIn);
		viewFlipper.setOutAnimation(slideRightOut);
		viewFlipper.showPrevious();
		btnArrowFwd.setVisibility(View.VISIBLE);
		btnArrowRev.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the page that breadcrumb names and hides the settings panel, which DisplaySettings had
	 * put on top.
	 */
	public void DisplayMain() {

		if (breadcrumb == 1) {
			MainLayout.setVisibility(View.VISIBLE);
			AppLayout.setVisibility(View.INVISIBLE);
		} else {
			MainLayout.setVisibility(View.INVISIBLE);
			AppLayout.setVisibility(View.VISIBLE);
		}
		SettingsLayout.setVisibility(View.INVISIBLE);

	}

	/**
	 * Recomputes StatusShow from iHideCounter, then either sets each icon from the live device
	 * state or hides them all. Called by the tick, Notification, the status button and the battery
	 * receiver.
	 */
	public void StatusBarState() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (iHideCounter > 0) {
			StatusShow = true;
		} else {
			StatusShow = false;
		}
		// status bar state:
		if (StatusShow == true) {

			// The Bluetooth icon is left as it is when the device has no adapter.
			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.isEnabled()) {
					imgSBluetooth.setVisibility(View.VISIBLE);
				} else {
					imgSBluetooth.setVisibility(View.INVISIBLE);
				}
			}

			// isAvailable reports that the network could be used, which can be true without an
			// active connection.
			if (wifi != null && wifi.isAvailable()) {
				imgSWifi.setVisibility(View.VISIBLE);
			} else {
				imgSWifi.setVisibility(View.INVISIBLE);
			}
			if (mobile != null && mobile.isAvailable()) {
				imgSSignalStrength.setVisibility(View.VISIBLE);
				txtSignal.setVisibility(View.VISIBLE);
			} else {
				imgSSignalStrength.setVisibility(View.INVISIBLE);
				txtSignal.setVisibility(View.INVISIBLE);
			}

			// The missed-call icon is hidden in both branches; the battery icon is the only one
			// shown without a check while the bar is visible.
			imgSMissCall.setVisibility(View.INVISIBLE);
			imgSBatt.setVisibility(View.VISIBLE);

		} else {
			imgSSignalStrength.setVisibility(View.INVISIBLE);
			txtSignal.setVisibility(View.INVISIBLE);
			imgSMissCall.setVisibility(View.INVISIBLE);
			imgSWifi.setVisibility(View.INVISIBLE);
			imgSBluetooth.setVisibility(View.INVISIBLE);
			imgSBatt.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every item as handled, including ids that match neither case; failures opening
		// the settings panel or the dialog are ignored.
		switch (item.getItemId()) {

		case R.id.menuSettings:
			try {
				DisplaySettings();
			} catch (Exception e) {
			}
			break;

		case R.id.menuAbout:
			try {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage("Android Phone Android is a launcher replacement for Android Phones (2.1 and up).\n\nAlthough most Android devices are supported, not all are guarantee to work due to fragmentation of Android OS and hardware.\n\nCreators of this program does not take any responsibility on any form of damage(s), physical or otherwise, cause to your android device.\n\nThis program resembles Windows Phone Device. We suggest that you buy the actual Windows Phone 7 Device if you really like this program.\n\nYou may purchase an actual Windows Phone device from\n\n   www.windowsphone.com\n\n\n\nFor support, please email support@launcher-help.example\n\nWindows Phone is a registered trademark of Microsoft.")
						.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = alt_bld.create();
				alert.setTitle("WP Android");
				alert.setIcon(R.drawable.icon);
				alert.show();
			} catch (Exception e) {

			}
			break;

		}

		return true;
	}

	/**
	 * Hides both pages; DisplayMain later restores the page given by breadcrumb.
	 */
	public void DisplaySettings() {

		MainLayout.setVisibility(View.INVISIBLE);
		AppLayout.setVisibility(View.INVISIBLE);
		SettingsLayout.setVisibility(View.VISIBLE);

	}

	public void Notification() {

		// Shows or hides the banner from NoticeFlag and picks the status text and icon colours:
		// white when the banner is visible or the theme is Dark, black only for Light with no
		// banner. The battery and signal handlers apply the same rule by checking whether
		// btnNotify is visible.
		String prefValue_Background = app_preferences.getString("wp7_background", "Dark");

		noticeType = 1;

		if (NoticeFlag == true) {

			btnNotify.setVisibility(View.VISIBLE);
			txtNotify.setVisibility(View.VISIBLE);
			imgNotify.setVisibility(View.VISIBLE);
			txtClock.setTextColor(Color.WHITE);
			txtNotify.setTextColor(Color.WHITE);
			txtSignal.setTextColor(Color.WHITE);
			imgSBluetooth.setBackgroundResource(R.drawable.statusbtw);
			imgSMissCall.setBackgroundResource(R.drawable.statuscallw);
			imgSWifi.setBackgroundResource(R.drawable.statuswifiw);

		} else {
			btnNotify.setVisibility(View.INVISIBLE);
			txtNotify.setVisibility(View.INVISIBLE);
			imgNotify.setVisibility(View.INVISIBLE);

			if (prefValue_Background.contentEquals("Dark")) {
				txtClock.setTextColor(Color.WHITE);
				txtNotify.setTextColor(Color.WHITE);
				txtSignal.setTextColor(Color.WHITE);
				imgSMissCall.setBackgroundResource(R.drawable.statuscallw);
				imgSWifi.setBackgroundResource(R.drawable.statuswifiw);
				imgSBluetooth.setBackgroundResource(R.drawable.statusbtw);
			} else {
				txtClock.setTextColor(Color.BLACK);
				txtNotify.setTextColor(Color.BLACK);
				txtSignal.setTextColor(Color.BLACK);
				imgSMissCall.setBackgroundResource(R.drawable.statuscallb);
				imgSWifi.setBackgroundResource(R.drawable.statuswifib);
				imgSBluetooth.setBackgroundResource(R.drawable.statusbtb);
			}

		}

		StatusBarState();

	}

	public void SaveSettings() {
		// commit writes synchronously, so the LoadSettings call that follows reads the new values.
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("wp7_accent", SpinnerAccent.getSelectedItem().toString());
		editor.putString("wp7_background", SpinnerBackground.getSelectedItem().toString());
		editor.commit();
	}

	public void LoadSettings() {

		// Reapplies the saved theme to every themed view, reloads and rebinds both app lists, then
		// colours the notice button with the accent.
		String prefValue_Background = app_preferences.getString("wp7_background", "Dark");
		String prefValue_Accent = app_preferences.getString("wp7_accent", "Blue");

		// LightColor = #FFFFFF
		// DarkColor = #000000

		// BlueColor = #6AB4DC
		// GreenColor = #76C747
		// RedColor = #F14512
		// OrangeColor = #FFDC3C

		if (prefValue_Background.contentEquals("Dark")) {
			// Dark theme: black backgrounds, with each list's cache colour hint set to match its
			// background so scrolling does not draw the default hint colour.
			MasterLayout.setBackgroundResource(android.R.color.black);
			mGrid.setBackgroundColor(Color.BLACK);
			mGrid.setCacheColorHint(Color.BLACK);

			HomeGrid.setBackgroundColor(Color.BLACK);
			HomeGrid.setCacheColorHint(Color.BLACK);

			btnSaveSettings.setTextColor(Color.WHITE);
			lblSettings.setTextColor(Color.WHITE);
			lblTheme.setTextColor(Color.WHITE);
			lblThemeTxt.setTextColor(Color.WHITE);
			lblBackground.setTextColor(Color.WHITE);
			lblAccent.setTextColor(Color.WHITE);

			btnSaveSettings.setBackgroundResource(R.drawable.soft_240); // set
																		// button
																		// to
																		// white
																		// or
																		// black
																		// image

			btnArrowFwd.setBackgroundResource(R.drawable.forward_w);
			btnArrowRev.setBackgroundResource(R.drawable.backward_w);

		} else {
			// Light theme: the same views with white backgrounds and black text and the "_b"
			// button images.
			MasterLayout.setBackgroundResource(android.R.color.white);
			mGrid.setBackgroundColor(Color.WHITE);
			mGrid.setCacheColorHint(Color.WHITE);

			HomeGrid.setBackgroundColor(Color.WHITE);
			HomeGrid.setCacheColorHint(Color.WHITE);

			btnSaveSettings.setTextColor(Color.BLACK);
			lblSettings.setTextColor(Color.BLACK);
			lblTheme.setTextColor(Color.BLACK);
			lblThemeTxt.setTextColor(Color.BLACK);
			lblBackground.setTextColor(Color.BLACK);
			lblAccent.setTextColor(Color.BLACK);
			btnSaveSettings.setBackgroundResource(R.drawable.soft_240_b); // set
																			// button
																			// to
																			// white
																			// or
																			// black
																			// image

			btnArrowFwd.setBackgroundResource(R.drawable.forward_b);
			btnArrowRev.setBackgroundResource(R.drawable.backward_b);
		}

		mGrid.invalidate();

		// Reloads every launchable app and rebinds both adapters. Their getView methods read the
		// theme, so existing rows are redrawn in the new colours.
		loadApplications(false);
		bindApplications();

		// The accent only colours the notice button here; HomeAppAdapter applies it to the tiles.
		// A value matching none of the four leaves the previous colour.
		if (prefValue_Accent.contentEquals("Blue")) {
			btnNotify.setBackgroundColor(0xFF6AB4DC);
		}
		if (prefValue_Accent.contentEquals("Green")) {
			btnNotify.setBackgroundColor(0xFF76C747);
		}
		if (prefValue_Accent.contentEquals("Red")) {
			btnNotify.setBackgroundColor(0xFFF14512);
		}
		if (prefValue_Accent.contentEquals("Orange")) {
			btnNotify.setBackgroundColor(0xFFFFDC3C);
		}
	}

	/**
	 * Called on the Timer thread. View updates must run on the UI thread, hence the hand-off.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	private void SetMainPage() {
	}

	private void SaveApps() {
		// Rebuilds the whole list in pin order with "package@title~" per tile, e.g. two tiles give
		// "com.a@A~com.b@B~"; String.split drops the trailing empty piece when LoadApps reads it
		// back.
		String saveList = "";

		for (int i = 0; i < hApplications.size(); i++) {

			// load variables.
			ApplicationInfo application = hApplications.get(i);

			saveList = saveList + application.packageName + "@" + application.title.toString() + "~";
		}

		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putString("appsList", saveList);
		editor.commit();
	}

	private void LoadApps() {
		// Splits strList on "~" and each entry on "@". An entry lacking "@" throws on index 1 and
		// the empty catch skips it, so one bad entry does not stop the rest.
		for (int i = 0; i < strList.split("~").length; i++) {
			String strSaved = strList.split("~")[i];
			try {
				if (hApplications == null) {
					hApplications = new ArrayList<ApplicationInfo>(0);
				}
				PinToHome(strSaved.split("@")[0], strSaved.split("@")[1]);
			} catch (Exception ex) {
			}
		}
	}

	private void PinToHome(String pkgName, String titleName) {

		// Does nothing if the package and label are already pinned. Otherwise it finds the
		// launcher activity with exactly that package and label, adds it and saves, and adds
		// nothing if there is no match. Every call queries and sorts all launchable activities, so
		// LoadApps runs one query per saved pin.
		for (int i = 0; i < hApplications.size(); i++) {
			ApplicationInfo application = hApplications.get(i);
			if (application.packageName.contentEquals(pkgName) && application.title.toString().contentEquals(titleName)) {
				return;
			}
		}

		final PackageManager manager = getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
		if (apps != null) {

			final int count = apps.size();
			if (hApplications == null) {
				hApplications = new ArrayList<ApplicationInfo>(count);
			}

			// Example: with 255 tiles the notice shows and the new tile is still added below; with
			// 256 the notice shows and the method returns.
			if (hApplications.size() >= (ItemLimitation - 1)) {

				txtNotify.setText("More home tiles are enabled in the full version.");
				imgNotify.setBackgroundResource(R.drawable.notice_android);

				NoticeFlag = true;
				Notification();

				if (hApplications.size() >= ItemLimitation) {
					return;
				}
			}

			// Labels and icons are loaded for each activity in sorted order until the first match,
			// where the loop stops.
			for (int i = 0; i < count; i++) {
				ApplicationInfo application = new ApplicationInfo();
				ResolveInfo info = apps.get(i);

				application.title = info.loadLabel(manager);
				application.setActivity(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name),
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.icon = info.activityInfo.loadIcon(manager);
				application.packageName = info.activityInfo.applicationInfo.packageName;

				if (application.packageName.contentEquals(pkgName) && application.title.toString().contentEquals(titleName)) {
					hApplications.add(application);

					SaveApps();

					break;
				}
			}
		}
	}

	private void loadApplications(boolean isLaunching) {
		// isLaunching true reuses an existing static list, which is how onCreate skips the query
		// after the activity is recreated; LoadSettings passes false to force a fresh list.
		if (isLaunching && mApplications != null) {
			return;
		}

		PackageManager manager = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (apps != null) {
			final int count = apps.size();

			if (mApplications == null) {
				mApplications = new ArrayList<ApplicationInfo>(count);
			}
			mApplications.clear();// prevent duplication of items on refresh.

			for (int i = 0; i < count; i++) {
				ApplicationInfo application = new ApplicationInfo();
				ResolveInfo info = apps.get(i);

				application.title = info.loadLabel(manager);
				application.setActivity(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name),
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.icon = info.activityInfo.loadIcon(manager);
				application.packageName = info.activityInfo.applicationInfo.packageName;

				mApplications.add(application);
			}
		}
	}

	private int getDip(int pixels) {
		return pixels * 160;
	}

	private int getPixels(int dip) {
		return 160 / dip;
	}

	private void batteryLevel() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// at once. The receiver unregisters on its first delivery, so each call is a one-shot
		// read.
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				// Level in percent, e.g. a raw 45 on scale 100 gives 45. Missing extras leave -1,
				// which falls into the lowest bucket below.
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				int powered = intent.getIntExtra("plugged", -1);

				String prefValue_Background = app_preferences.getString("wp7_background", "Dark");

				// On USB power the charging icon is shown. Plug values other than USB and 0 match
				// neither branch and leave the icon as it was.
				if (powered == BatteryManager.BATTERY_PLUGGED_USB) {
					imgSBatt.setVisibility(View.VISIBLE);

					if (!prefValue_Background.contentEquals("Dark")) {
						if (btnNotify.getVisibility() == View.VISIBLE) {
							imgSBatt.setBackgroundResource(R.drawable.statusbatt6w);
						} else {
							imgSBatt.setBackgroundResource(R.drawable.statusbatt6b);
						}
					} else
						imgSBatt.setBackgroundResource(R.drawable.statusbatt6w);
				}

				// On battery, refresh the bar, then pick one of five icons: above 90, 75 to 90, 50
				// to 74, 15 to 49, and below 15. A light theme uses the "b" set unless the notice
				// banner is visible; otherwise the "w" set is used.
				if (powered == 0) {

					StatusBarState();

					if (level > 90) {
						if (!prefValue_Background.contentEquals("Dark")) {
							if (btnNotify.getVisibility() == View.VISIBLE) {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt1w);
							} else {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt1b);
							}
						} else
							imgSBatt.setBackgroundResource(R.drawable.statusbatt1w);
					} else if (level >= 75 && level <= 90) {
						if (!prefValue_Background.contentEquals("Dark")) {
							if (btnNotify.getVisibility() == View.VISIBLE) {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt2w);
							} else {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt2b);
							}
						} else
							imgSBatt.setBackgroundResource(R.drawable.statusbatt2w);
					} else if (level >= 50 && level < 75) {
						if (!prefValue_Background.contentEquals("Dark")) {
							if (btnNotify.getVisibility() == View.VISIBLE) {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt3w);
							} else {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt3b);
							}
						} else
							imgSBatt.setBackgroundResource(R.drawable.statusbatt3w);
					} else if (level >= 15 && level < 50) {
						if (!prefValue_Background.contentEquals("Dark")) {
							if (btnNotify.getVisibility() == View.VISIBLE) {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt4w);
							} else {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt4b);
							}
						} else
							imgSBatt.setBackgroundResource(R.drawable.statusbatt4w);
					} else {
						if (!prefValue_Background.contentEquals("Dark")) {
							if (btnNotify.getVisibility() == View.VISIBLE) {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt5w);
							} else {
								imgSBatt.setBackgroundResource(R.drawable.statusbatt5b);
							}
						} else
							imgSBatt.setBackgroundResource(R.drawable.statusbatt5w);
					}
				}
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}

	/**
	 * Builds one row per app: scales the icon to a size chosen from the display width, then
	 * inflates a first, middle or last row layout by position.
	 */
	private class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {

		private Rect mOldBounds = new Rect();

		public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
			super(context, 0, apps);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView txtLabel;
			// Reads the static list directly; bindApplications passes this same list to the
			// constructor.
			final ApplicationInfo info = mApplications.get(position);

			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				// text panel.
				convertView = inflater.inflate(R.layout.application, parent, false);
			}

			Drawable icon = info.icon;
			int iconWidth;
			int iconHeight;

			// Target size from display width: under 300 gives 36x36, 300 to 399 gives 48x48, 400
			// to 599 gives 100x100, and 600 or more keeps the width with a height of 72.
			int iHeight = 72;
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			// wide screens keep the display width as icon width
			int iWidth = width;
			if (width < 300) {
				// 36 by 36
				iWidth = 36;
				iHeight = 36;

			} else if (width < 400 && width >= 300) {
				// 48 by 48
				iWidth = 48;
				iHeight = 48;
			} else if (width < 600 && width >= 400) {
				iWidth = 100;
				iHeight = 100;
			}

			iconWidth = icon.getIntrinsicWidth();
			iconHeight = icon.getIntrinsicHeight();

			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(iWidth);
				painter.setIntrinsicHeight(iHeight);
			}

			// Rescales only when the target width differs from the icon's, keeping its aspect
			// ratio. A 72x48 icon on a 320-pixel display gives ratio 1.5, so the target 48x48
			// becomes a 48x32 bitmap.
			if (iWidth > 0 && iHeight > 0 && iWidth != iconWidth) {
				final float ratio = (float) iconWidth / iconHeight;

				if (iconWidth > iconHeight) {
					iHeight = (int) (iWidth / ratio);
				} else if (iconHeight > iconWidth) {
					iWidth = (int) (iHeight * ratio);
				}

				// Translucent icons need an alpha channel; opaque ones fit in the smaller RGB_565
				// format.
				final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
				final Bitmap thumb = Bitmap.createBitmap(iWidth, iHeight, c);
				final Canvas canvas = new Canvas(thumb);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));
				// Copy the old bounds to restore them later
				// If we were to do oldBounds = icon.getBounds(),
				// the call to setBounds() that follows would
				// change the same instance and we would lose the
				// old bounds
				mOldBounds.set(icon.getBounds());
				icon.setBounds(0, 0, iWidth, iHeight);
				icon.draw(canvas);
				icon.setBounds(mOldBounds);
				// Stores the scaled bitmap back into the shared ApplicationInfo, so later bindings
				// draw from it instead of the loaded drawable.
				icon = new BitmapDrawable(thumb);
				info.icon = icon;
				info.filtered = true;
			}

			// -------------------------------------------------------------------

			txtLabel = (TextView) convertView.findViewById(R.id.label);
			// The view inflated above is replaced here. Position 0 takes the first-row layout, the
			// last position the last-row layout, and the others the plain row; a list of one app
			// takes the first-row layout.
			if (position == 0) { // top

				final LayoutInflater inflater = getLayoutInflater();
				// text panel.
				convertView = inflater.inflate(R.layout.firstapplicationlayout, parent, false);
				// get label.

				txtLabel = (TextView) convertView.findViewById(R.id.labelst);

			} else {
				if (position < mApplications.size() - 1) { // not first or last

					final LayoutInflater inflater = getLayoutInflater();
					// text panel.
					convertView = inflater.inflate(R.layout.application, parent, false);
					// get label.
					txtLabel = (TextView) convertView.findViewById(R.id.label);

				} else { // last item.

					final LayoutInflater inflater = getLayoutInflater();
					// text panel.
					convertView = inflater.inflate(R.layout.lastapplicationlayout, parent, false);
					// get label.
					txtLabel = (TextView) convertView.findViewById(R.id.labelast);

				}
			}
			// Label colour follows the saved theme at bind time, which is why LoadSettings rebinds
			// after a theme change.
			String prefValue_Background = app_preferences.getString("wp7_background", "Dark");

			if (prefValue_Background.contentEquals("Dark")) {
				txtLabel.setTextColor(Color.WHITE);
			} else
				txtLabel.setTextColor(Color.BLACK);
			txtLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			txtLabel.setText("  " + info.title);

			return convertView;

			// -------------------------------------------------------------------
		}
	}

	/**
	 * Shared by both lists. Each ApplicationInfo carries the launch intent that setActivity built
	 * with NEW_TASK and RESET_TASK_IF_NEEDED.
	 */
	private class ApplicationLauncher implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
			// A tile can outlive its app's uninstall. Tapping it then starts nothing.
			try {
				startActivity(app.intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private class ApplicationRemover implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			// Recorded for pinItem and uninstallItem, which run when an item in the context menu
			// is chosen.
			appListAppInfo = (ApplicationInfo) parent.getItemAtPosition(position);

			return false; // not consumed, so the context menu still opens.
		}
	}

	private class ApplicationUnpin implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			// Recorded for the unpin branch of onContextItemSelected; returning false lets the
			// context menu open.
			appHomeAppInfo = (ApplicationInfo) parent.getItemAtPosition(position);

			return false;
		}
	}

	/**
	 * Builds one tile per pinned app: picks a bundled tile image or the app icon, scales it,
	 * chooses a top, plain or bottom square by position, and colours the tile with the accent.
	 */
	private class HomeAppAdapter extends ArrayAdapter<ApplicationInfo> {

		private Rect mOldBounds = new Rect();

		public HomeAppAdapter(Context context, ArrayList<ApplicationInfo> apps) {
			super(context, 0, apps);
		}

		private Drawable ImageOverride(String title, Resources res) {

			// Maps an app label, ignoring case, to a bundled tile image; any other label gives
			// null and the app's own icon is kept. Matching is by label alone, so any app labelled
			// "Phone" gets the phone tile.
			Drawable myImage = null;

			if (title.equalsIgnoreCase("phone")) {
				myImage = res.getDrawable(R.drawable.tile_phone);
			} else if (title.equalsIgnoreCase("calculator")) {
				myImage = res.getDrawable(R.drawable.tile_calculator);
			} else if (title.equalsIgnoreCase("calendar")) {
				myImage = res.getDrawable(R.drawable.tile_calendar);
			} else if (title.equalsIgnoreCase("camera")) {
				myImage = res.getDrawable(R.drawable.tile_camera);
			} else if (title.equalsIgnoreCase("browser")) {
				myImage = res.getDrawable(R.drawable.tile_browser);
			} else if (title.equalsIgnoreCase("clock")) {
				myImage = res.getDrawable(R.drawable.tile_clock);
			} else if (title.equalsIgnoreCase("gmail")) {
				myImage = res.getDrawable(R.drawable.tile_gmail);
			} else if (title.equalsIgnoreCase("voice")) {
				myImage = res.getDrawable(R.drawable.tile_gvoice);
			} else if (title.equalsIgnoreCase("messaging")) {
				myImage = res.getDrawable(R.drawable.tile_msg);
			} else if (title.equalsIgnoreCase("music")) {
				myImage = res.getDrawable(R.drawable.tile_music);
			} else if (title.equalsIgnoreCase("navigation")) {
				myImage = res.getDrawable(R.drawable.tile_navigation);
			} else if (title.equalsIgnoreCase("twitter")) {
				myImage = res.getDrawable(R.drawable.tile_twitter);
			} else if (title.equalsIgnoreCase("settings")) {
				myImage = res.getDrawable(R.drawable.tile_settings);
			} else if (title.equalsIgnoreCase("skype")) {
				myImage = res.getDrawable(R.drawable.tile_skype);
			} else if (title.equalsIgnoreCase("market")) {
				myImage = res.getDrawable(R.drawable.tile_market);
			} else if (title.equalsIgnoreCase("email")) {
				myImage = res.getDrawable(R.drawable.tile_mail);
			} else if (title.equalsIgnoreCase("Youtube")) {
				myImage = res.getDrawable(R.drawable.tile_youtube);
			}

			return myImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ApplicationInfo info = hApplications.get(position);
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				// text panel.
				convertView = inflater.inflate(R.layout.holdersquare, parent, false);
			}

			// app icon image extractor.
			Drawable icon = info.icon;
			Resources res = parent.getResources();
			// A bundled tile image takes priority over the app icon and goes through the same
			// scaling.
			Drawable myImage = ImageOverride(info.title.toString(), res);
			if (myImage != null) {
				icon = myImage;
			}

			int iconWidth;
			int iconHeight;

			// Tile size from display width: under 300 gives 36, 300 to 399 gives 48, 400 to 599
			// gives 140; 600 or more keeps the display width with a height of 36.
			int iHeight = 36;
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			// wide screens keep the display width as icon width
			int iWidth = width;
			if (width < 300) {
				// 36 by 36
				iWidth = 36;
				iHeight = 36;

			} else if (width < 400 && width >= 300) {
				// 48 by 48
				iWidth = 48;
				iHeight = 48;

			} else if (width < 600 && width >= 400) {
				iWidth = 140;
				iHeight = 140;

			}

			iconWidth = icon.getIntrinsicWidth();
			iconHeight = icon.getIntrinsicHeight();

			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(iWidth);
				painter.setIntrinsicHeight(iHeight);
			}

			if (iWidth > 0 && iHeight > 0 && iWidth != iconWidth) {
				final float ratio = (float) iconWidth / iconHeight;

				if (iconWidth > iconHeight) {
					iHeight = (int) (iWidth / ratio);
				} else if (iconHeight > iconWidth) {
					iWidth = (int) (iHeight * ratio);
				}

				final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
				final Bitmap thumb = Bitmap.createBitmap(iWidth, iHeight, c);
				final Canvas canvas = new Canvas(thumb);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));

				mOldBounds.set(icon.getBounds());
				icon.setBounds(0, 0, iWidth, iHeight);
				icon.draw(canvas);
				icon.setBounds(mOldBounds);
				icon = new BitmapDrawable(thumb);
				// If a bundled image was chosen, its scaled bitmap now replaces the tile's own
				// icon in the stored ApplicationInfo.
				info.icon = icon;
				info.filtered = true;
			}

			// -------------------------------------------------------------------
			TextView txtLabel;
			txtLabel = (TextView) convertView.findViewById(R.id.squareHolder);

			// The first two positions take the top layout. From position 2 on, the last position
			// takes the bottom layout whether it is even or odd, and the rest keep the plain
			// square. For 5 tiles: 0 and 1 top, 2 and 3 plain, 4 bottom.
			if (position <= 1) {
				final LayoutInflater inflater = getLayoutInflater();
				// text panel.
				convertView = inflater.inflate(R.layout.holdersquaretop, parent, false);
				// get label.

				txtLabel = (TextView) convertView.findViewById(R.id.squareHolderTop);

			} else {

				final LayoutInflater inflater = getLayoutInflater();
				// text panel.
				convertView = inflater.inflate(R.layout.holdersquare, parent, false);
				// get label.
				txtLabel = (TextView) convertView.findViewById(R.id.squareHolder);

			}
			if (position > 1) {
				if (position % 2 == 0) {
					// last item?
					if (position == hApplications.size() - 1) {
						// alone.
						final LayoutInflater inflater = getLayoutInflater();
						// text panel.
						convertView = inflater.inflate(R.layout.holdersquarebottom, parent, false);
						// get label.
						txtLabel = (TextView) convertView.findViewById(R.id.squareHolderBottom);
					}

				} else {

					if (position == hApplications.size() - 1) {
						final LayoutInflater inflater = getLayoutInflater();
						// text panel.
						convertView = inflater.inflate(R.layout.holdersquarebottom, parent, false);
						// get label.
						txtLabel = (TextView) convertView.findViewById(R.id.squareHolderBottom);

					}

				}
			}

			// Icon above the label, unlike the app list, which puts it to the left.
			txtLabel.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

			String prefValue_Background = app_preferences.getString("wp7_background", "Dark");

			if (prefValue_Background.contentEquals("Dark")) {
				txtLabel.setTextColor(Color.WHITE);
			} else
				txtLabel.setTextColor(Color.BLACK);
			txtLabel.setText("  " + info.title);

			// The tile background takes the accent colour; a value matching none of the four
			// leaves the layout's own background.
			String prefValue_Accent = app_preferences.getString("wp7_accent", "Blue");

			// set accent color to current object
			if (prefValue_Accent.contentEquals("Blue")) {
				txtLabel.setBackgroundColor(0xFF6AB4DC);
			}
			if (prefValue_Accent.contentEquals("Green")) {
				txtLabel.setBackgroundColor(0xFF76C747);
			}
			if (prefValue_Accent.contentEquals("Red")) {
				txtLabel.setBackgroundColor(0xFFF14512);
			}
			if (prefValue_Accent.contentEquals("Orange")) {
				txtLabel.setBackgroundColor(0xFFFFDC3C);
			}

			return convertView;

			// -------------------------------------------------------------------
		}

	}

	/**
	 * Holds a package with a row and a column; getString writes them as "<~pkg~|~row~|~col~>",
	 * e.g. "<~com.a~|~1~|~2~>".
	 */
	private class HomeApps {
		int row = 0;
		int col = 0;

		String packageName;

		public String getString() {
			return "<~" + packageName + "~|~" + String.valueOf(row) + "~|~" + String.valueOf(col) + "~>";
		}
	}

	// //////////////////////
	// gesture detection.
	// //////////////////////

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {

				// A right-to-left fling (start x greater than end x) goes to the all-apps page and
				// a left-to-right one goes home, each after the same refresh as the arrow buttons.
				// For example, from x 400 to 250 at -800 px/s: 150 > 120 and 800 > 200, so it goes
				// forward. Every path returns false, and any exception is dropped.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					LoadSettings();
					Notification();

					breadcrumb = 2;
					btnArrowFwd.setVisibility(View.INVISIBLE);
					btnArrowRev.setVisibility(View.INVISIBLE);
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					btnArrowFwd.setVisibility(View.VISIBLE);
					btnArrowRev.setVisibility(View.VISIBLE);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					LoadSettings();
					Notification();

					breadcrumb = 1;
					btnArrowFwd.setVisibility(View.INVISIBLE);
					btnArrowRev.setVisibility(View.INVISIBLE);
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					btnArrowFwd.setVisibility(View.VISIBLE);
					btnArrowRev.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener {

		/* Get the Signal strength from the provider, each time there is an update */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			// The theme decides the icon set: "w" for Dark or when the notice banner is visible,
			// otherwise "b", the same rule as the battery icon.
			String prefValue_Background = app_preferences.getString("wp7_background", "Dark");

			super.onSignalStrengthsChanged(signalStrength);
			// GSM strength buckets: above 15 is full with "H", 13 to 14 is 4, 10 to 11 is 3, 7 to
			// 8 is 2, 4 to 5 is 1, and below 3 is empty. Values of exactly 3, 6, 9, 12 or 15, and
			// 99 (unknown), match no branch and leave the icon and text unchanged.
			if (signalStrength.getGsmSignalStrength() > 15 && signalStrength.getGsmSignalStrength() != 99) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal5w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal5b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal5w);
				// Each bucket also sets a short label next to the bars: "H", "3G", "E", or empty
				// for the lowest.
				txtSignal.setText("H");
			}

			if (signalStrength.getGsmSignalStrength() < 15 && signalStrength.getGsmSignalStrength() > 12) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal4w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal4b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal4w);

				txtSignal.setText("3G");
			}
			if (signalStrength.getGsmSignalStrength() < 12 && signalStrength.getGsmSignalStrength() > 9) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal3w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal3b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal3w);

				txtSignal.setText("3G");
			}
			if (signalStrength.getGsmSignalStrength() < 9 && signalStrength.getGsmSignalStrength() > 6) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal2w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal2b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal2w);
				txtSignal.setText("E");
			}
			if (signalStrength.getGsmSignalStrength() < 6 && signalStrength.getGsmSignalStrength() > 3) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal1w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal1b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal1w);
				txtSignal.setText("E");
			}
			if (signalStrength.getGsmSignalStrength() < 3) {
				if (!prefValue_Background.contentEquals("Dark")) {
					if (btnNotify.getVisibility() == View.VISIBLE) {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal0w);
					} else {
						imgSSignalStrength.setBackgroundResource(R.drawable.statussignal0b);
					}
				} else
					imgSSignalStrength.setBackgroundResource(R.drawable.statussignal0w);
				txtSignal.setText("");
			}

		}
	}
}

/*
 * Builds the home screen for opening documents: a row of document-type tiles, one row per storage
 * root with a used/free pie chart, a row that opens the system file picker, and a list of
 * bookmarks. Tiles, storage rows and bookmarks start DocumentTabActivity or DriverActivity under
 * request code 102; the picker uses 101. onActivityResult passes a 102 result back to this
 * activity's caller, or wraps the first picked document in a FileItem, and then finishes. An
 * interstitial ad is loaded in onCreate and again after it closes or on resume, and most
 * navigation clicks try to show it. A three-step showcase tour, driven by showcaseStep, appears
 * 500 ms after creation.
 */
package com.fenmebex.docconverter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmebex.docconverter.AppConfig;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.UtilsHandler;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.filesystem.HybridFileFactory;
import com.fenmebex.docconverter.filesystem.HybridFileParcelable;
import com.fenmebex.docconverter.filesystem.StoragePaths;
import com.fenmebex.docconverter.ui.drawer.StorageItem;
import com.fenmebex.docconverter.ui.dialogs.DialogHelper;
import com.fenmebex.docconverter.utils.AppUtils;
import com.fenmebex.docconverter.utils.BookmarkManager;
import com.fenmebex.docconverter.utils.color.ColorUsage;
import com.fenmebex.docconverter.utils.files.FileAccessChecker;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class OpenActivity extends ThemedActivity{
	/**
	 * Built on the UI thread in startShowcaseTour; the tour's click listener reads it, which works
	 * because that listener can only fire after build() has returned.
	 */
	private ShowcaseView sv;
	/**
	 * The picker row, kept so the last tour step can point at it.
	 */
	private RelativeLayout cloudItemView;
	/**
	 * Shared singleton: the background task in onCreate fills it from the database,
	 * buildStorageItems hands it the storage paths, and the bookmark rows are built from what it
	 * holds.
	 */
	protected BookmarkManager bookmarkManager=BookmarkManager.getInstance();
	protected UtilsHandler dbHandler;
	/**
	 * Static, so every onCreate replaces the list for all instances with the roots found at that
	 * time.
	 */
	public static ArrayList<StorageItem> storageItems;
	/**
	 * Counts clicks on the tour's button: 0 moves to the storage list, 1 moves to the picker row,
	 * 2 hides the tour, and higher values do nothing.
	 */
	private int showcaseStep = 0;
	private InterstitialAd mInterstitialAd;
	/**
	 * Number of rows the last buildStorageItems call kept; it is reset at the start of each build.
	 */
	public volatile int storageCount = 0;

	/**
	 * Runs ConversionClient.reportVideoWatched on an AsyncTask thread, and any exception it throws
	 * is dropped.
	 */
	private void sendVideoWatchedReport()
	{
		class VideoWatchedReportTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... strings) {
				try {
					ConversionClient convClient = new ConversionClient(OpenActivity.this);
					convClient.reportVideoWatched();
				}
				catch (Exception e) {}
				// No onPostExecute is overridden, so this string is never read.
				return "Working";
			}
		}

		new VideoWatchedReportTask().execute("");
	}

	/**
	 * Turns each path from getStoragePaths into a StorageItem with a title and icon. Known paths
	 * get fixed titles; any other path takes its last name, so "/storage/XYZ" becomes "XYZ". An
	 * exception returns whatever rows were collected up to that point and leaves bookmarkManager's
	 * paths unchanged.
	 */
	private ArrayList<StorageItem> buildStorageItems() {
		ArrayList<StorageItem> storageItems = new ArrayList<>();
		try {
			ArrayList<String> paths = getStoragePaths();
			// Reset before the loop so the count reflects only this build.
			storageCount = 0;
			for(String path: paths) {
				File f = new File(path);
				String name;
				// The default SD icon; only the root and OTG branches replace it.
				Drawable d = ContextCompat.getDrawable(this, R.drawable.ic_sd_storage_white_56dp);
				if ("/storage/emulated/legacy".equals(path) || "/storage/emulated/0".equals(path))
					name = getResources().getString(R.string.storage);
				else if ("/storage/sdcard1".equals(path))
					name = getResources().getString(R.string.extstorage);
				else if ("/".equals(path)) {
					name = getResources().getString(R.string.rootdirectory);
					d = ContextCompat.getDrawable(this, R.drawable.ic_drawer_root_white);
				} else if (path.contains("otg:/")) {
					name = "OTG";
					d = ContextCompat.getDrawable(this, R.drawable.ic_usb_white_48dp);
				}
				else
					name = f.getName();
				if(!f.isDirectory() || f.canExecute()) {
					++storageCount;
					storageItems.add(new StorageItem(name, path, d));
				}
			}
			// Reached only when the loop finishes without throwing.
			bookmarkManager.setStoragePaths(paths);
		}
		catch (Exception e) {
		}
		return storageItems;
	}

	/**
	 * Reports whether any USB device is attached, and also writes pref "uri_usb_otg" on every
	 * call: "n/a" when a device is present, null when none is.
	 */
	private boolean checkUsbOtg() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		if (usbManager.getDeviceList().size() != 0) {
			getPrefs().edit().putString("uri_usb_otg", "n/a").apply();
			return true;
		} else {
			getPrefs().edit().putString("uri_usb_otg", null).apply();
			return false;
		}
	}

	private void loadInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void maybeShowInterstitial(){
		// Shows nothing until an ad has loaded; after that, each call has a 90% chance to show it.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()){
			if (Math.random() < 0.9)
				mInterstitialAd.show();
		}
	}

	/**
	 * Compiled once and used to break the external storage path into folders.
	 */
	public static final Pattern slashPattern = Pattern.compile("/");
	public synchronized ArrayList<String> getStoragePaths() {
		ArrayList<String> arrayList = new ArrayList<String>();

		// Primary physical SD-CARD (not emulated)
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		// All Secondary SD-CARDs (all exclude primary) separated by ":"
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		// Primary emulated SD-CARD
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

		// With no emulated target, the plain EXTERNAL_STORAGE path is used, or "/storage/sdcard0"
		// if that is empty too.
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			// Device has physical external storage; use plain paths.
			if (TextUtils.isEmpty(rawExternalStorage)) {
				// EXTERNAL_STORAGE undefined; falling back to default.
				arrayList.add("/storage/sdcard0");
			} else {
				arrayList.add(rawExternalStorage);
			}
		} else {
			String rawUserId;
			// Before JELLY_BEAN_MR1, no user id is appended to the emulated target.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rawUserId = "";
			} else {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Example: "/storage/emulated/0" splits into "", "storage", "emulated", "0"; the
				// last part parses as an integer, so rawUserId becomes "0".
				String[] folders = slashPattern.split(path);
				String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				// A last folder that is not a number, such as "sdcard", leaves the id empty, and
				// the bare target is used.
				rawUserId = isDigit ? lastFolder : "";
			}

			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				arrayList.add(rawEmulatedStorageTarget);
			} else {
				// For example, target "/storage/emulated" and id "0" give "/storage/emulated/0".
				arrayList.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}
		// Add all secondary storages
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// File.pathSeparator is ":" on Android, so "/mnt/a:/mnt/b" adds two entries; this step
			// does not remove duplicates.
			Collections.addAll(arrayList, rawSecondaryStoragesStr.split(File.pathSeparator));
		}

		// On M and later, with the storage permission granted, the paths taken from environment
		// variables are dropped, so the list is rebuilt from StoragePaths.getExternalDirs below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkStoragePermission())
			arrayList.clear();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String[] externalDirs = StoragePaths.getExternalDirs(this);
				for (String file : externalDirs) {
					File f = new File(file);
					// Adds only external dirs that are not already listed and that
					// FileAccessChecker accepts.
					if (!arrayList.contains(file) && FileAccessChecker.isAccessible(f))
						arrayList.add(file);
				}
			}

		File file = findUsbStorage();
		// The USB mount is added only if its path string is not already in the list.
		if (file != null && !arrayList.contains(file.getPath()))
			arrayList.add(file.getPath());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && checkUsbOtg())
			arrayList.add("otg://");

		return arrayList;
	}

	/**
	 * Returns the first child of /storage whose name contains "usb" (any case) and can be
	 * searched, then tries two fixed fallback paths, and returns null if none qualify.
	 */
	public File findUsbStorage() {
		File mStorage;
		File root = new File("/storage");
		try {
			// listFiles returns null when /storage cannot be listed; the catch below then moves on
			// to the fallback paths.
			for (File file : root.listFiles()) {
				if (file.exists()) {
					if (file.getName().toLowerCase().contains("usb")) {
						mStorage = file;
						if (mStorage.canExecute())
							return mStorage;
					}
				}
			}
		} catch (Exception ignored) {
		}

		mStorage = new File("/mnt/sdcard/usbStorage");
		if (mStorage.exists())
			if (mStorage.canExecute())
				return mStorage;

		mStorage = new File("/mnt/sdcard/usb_storage");
		if (mStorage.exists())
			if (mStorage.canExecute())
				return mStorage;

		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 comes from the picker row and 102 from the child activities; in both cases a null
		// data Intent is ignored.
		if (requestCode == 101) {
			if (data != null) {
				handlePickedFiles(data);
			}
		}
		else if (requestCode == 102) {
			if (data != null) {
				Log.i("DocumentActivity", "do convert");
				// The child's Intent is passed on unchanged to this activity's caller under 102,
				// and the screen closes.
				setResult(102, data);
				finish();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_home_open);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		// Created before the default-bookmark seeding and the background load, since both use it.
		dbHandler=new UtilsHandler(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

		// The bar colour comes from the static HomeActivity.currentTab, so it matches the tab that
		// was active when this screen opened.
		getSupportActionBar().setBackgroundDrawable(getColorPreference().getDrawable(ColorUsage.getPrimary(HomeActivity.currentTab)));

		// Default bookmarks are seeded once; commit writes the "books_added" flag synchronously
		// before onCreate goes on.
		if (!getPrefs().getBoolean("books_added", false)) {
			dbHandler.addDefaultBookmarks();
			getPrefs().edit().putBoolean("books_added", true).commit();
		}

		FrameLayout pdfFrame = (FrameLayout) findViewById(R.id.home_open_pdf);
		ImageView pdfIcon = (ImageView) findViewById(R.id.home_open_pdf_icon);
		// The icon's background must be a GradientDrawable or this cast throws; setColor tints it
		// with the tile's colour.
		GradientDrawable gradientDrawable = (GradientDrawable) pdfIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.pdf_item));
		pdfFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				// The tiles differ only in this selectedFileType extra and their colour; each
				// waits for a 102 result, which onActivityResult forwards.
				i.putExtra("selectedFileType",7);
				startActivityForResult(i, 102);
				// The ad is tried after the child activity has been started.
				maybeShowInterstitial();
			}
		});
 		FrameLayout docFrame = (FrameLayout) findViewById(R.id.home_open_doc);
		ImageView docIcon = (ImageView) findViewById(R.id.home_open_doc_icon);
		gradientDrawable = (GradientDrawable) docIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.doc_item));
		docFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType", 9);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		FrameLayout xlsFrame = (FrameLayout) findViewById(R.id.home_open_xls);
		ImageView xlsIcon = (ImageView) findViewById(R.id.home_open_xls_icon);
		gradientDrawable = (GradientDrawable) xlsIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.xls_item));
		xlsFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",10);
				startActivityForResult(i, 102);
				maybeShowInterstitial();
			}
		});
		FrameLayout pptFrame = (FrameLayout) findViewById(R.id.home_open_ppt);
		ImageView pptIcon = (ImageView) findViewById(R.id.home_open_ppt_icon);
		gradientDrawable = (GradientDrawable) pptIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.ppt_item));
		pptFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",8);
				startActivityForResult(i, 102);
				maybeShowInterstitial();
			}
		});
		FrameLayout xpsFrame = (FrameLayout) findViewById(R.id.home_open_xps);
		ImageView xpsIcon = (ImageView) findViewById(R.id.home_open_xps_icon);
		gradientDrawable = (GradientDrawable) xpsIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.xps_item));
		xpsFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",12);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		FrameLayout odtFrame = (FrameLayout) findViewById(R.id.home_open_odt);
		ImageView odtIcon = (ImageView) findViewById(R.id.home_open_odt_icon);
		gradientDrawable = (GradientDrawable) odtIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.odt_item));
		odtFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",11);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		FrameLayout odsFrame = (FrameLayout)findViewById(R.id.home_open_ods);
		ImageView odsIcon = (ImageView) findViewById(R.id.home_open_ods_icon);
		gradientDrawable = (GradientDrawable) odsIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.ods_item));
		odsFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",13);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		FrameLayout odpFrame = (FrameLayout)findViewById(R.id.home_open_odp);
		ImageView odpIcon = (ImageView) findViewById(R.id.home_open_odp_icon);
		gradientDrawable = (GradientDrawable) odpIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.odp_item));
		odpFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",14);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		FrameLayout otherFrame = (FrameLayout)findViewById(R.id.home_open_other);
		ImageView otherIcon = (ImageView) findViewById(R.id.home_open_other_icon);
		gradientDrawable = (GradientDrawable) otherIcon.getBackground();
		gradientDrawable.setColor(AppUtils.getColorCompat(this,R.color.other_item));
		otherFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(OpenActivity.this,DocumentTabActivity.class);
				i.putExtra("selectedFileType",15);
				startActivityForResult(i,102);
				maybeShowInterstitial();
			}
		});
		LayoutInflater mInflater = getLayoutInflater();

		LinearLayout llphoneView=(LinearLayout)findViewById(R.id.home_open_phone_view);
		// Each root gets an inflated row with its chart, title and tag; the rows are added in path
		// order.
		storageItems = buildStorageItems();
		for (StorageItem item: storageItems) {
			RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.phone_home_open_device_list_item, llphoneView, false);
			// HybridFileFactory.create wraps the path so that setupStorageChart can read its total
			// and free sizes.
			HybridFileParcelable file = HybridFileFactory.create(new File(item.getPath()), true);
			setupStorageChart(view, file);
			((TextView)view.findViewById(R.id.home_open_item_title)).setText(item.getTitle());
			llphoneView.addView(view);
			// The tag carries the StorageItem, so the shared listeners can tell which row was
			// pressed.
			view.setTag(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openStorageItem((StorageItem)view.getTag());
					maybeShowInterstitial();
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showStorageDetails((StorageItem)view.getTag());
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		}

		// The picker row reuses the storage row layout; only its title is set here.
		RelativeLayout cloudRow = (RelativeLayout)mInflater.inflate(R.layout.phone_home_open_device_list_item, llphoneView, false);
		((TextView)cloudRow.findViewById(R.id.home_open_item_title)).setText(getString(R.string.cloud_connection));
		cloudRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_GET_CONTENT for openable documents of any MIME type, with multiple
				// selection allowed; handlePickedFiles reads the 101 result.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.setType("*/*");
				startActivityForResult(intent, 101);
				maybeShowInterstitial();
			}
		});
		// Stored in a field before it is added, for the tour's last step.
		cloudItemView = cloudRow;
		llphoneView.addView(cloudItemView);

		// doInBackground copies five lists from the database into bookmarkManager, and
		// onPostExecute then builds one row per bookmark from that data, so its rows depend on the
		// load having finished.
		AppConfig.runInBackground(new AppConfig.ConfigCallback() {
			@Override
			public Void onPostExecute(Object result) {
				ArrayList<String[]> books = bookmarkManager.getBookmarks();
				LinearLayout llcommView=(LinearLayout)findViewById(R.id.home_open_common_view);
				for(int i=0;i<books.size();i++)
				{
					RelativeLayout view = (RelativeLayout)getLayoutInflater().inflate(R.layout.phone_home_open_device_list_item, llcommView, false);
					// Bookmark rows have no size chart.
					view.findViewById(R.id.chart).setVisibility(View.GONE);
					((TextView)view.findViewById(R.id.home_open_item_title)).setText(books.get(i)[0]);
					llcommView.addView(view);
					// The tag is the bookmark pair: index 0 is the title, index 1 is the path that
					// gets opened.
					view.setTag(books.get(i));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openDriverForPath(((String[])view.getTag())[1]);
							maybeShowInterstitial();
						}
					});
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							showPathDetails(((String[])view.getTag()));
							return false;
						}
					});
				}
                return null;
			}

			@Override
			public Void onPreExecute() {
				return null;
			}

			// The task takes no parameters.
			@Override public <T> T[] getParams() {
				return null;
			}

			@Override
			public <E> E doInBackground() {
				bookmarkManager.setHidden(dbHandler.getHidden());
				bookmarkManager.setGrid(dbHandler.getGrid());
				bookmarkManager.setList(dbHandler.getList());
				bookmarkManager.setBookmarks(dbHandler.getBookmarks());
				bookmarkManager.setSmb(dbHandler.getSmbList());
				return null;
			}

			@Override public Void onProgressUpdate(Object... params){return null;}
		});
		findMainFrame();
		// Only schedules the tour; it appears 500 ms later.
		startShowcaseTour();

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		// Created here, before onResume runs, because onResume calls isLoaded on it with no null
		// check.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener() {
							 @Override
							 public void onAdFailedToLoad(int errorCode) {
								 Log.i("mInterstitialAd", "onAdFailedToLoad");
							 }

							 @Override
							 public void onAdLeftApplication() {
								 Log.i("mInterstitialAd", "onAdLeftApplication");
							 }

							 @Override
							 public void onAdLoaded() {
								 Log.i("mInterstitialAd", "onAdLoaded");
							 }

							 @Override
							 public void onAdOpened() {
								 Log.i("mInterstitialAd", "onAdOpened");
								 // Every time an ad opens, a watch report is sent.
								 sendVideoWatchedReport();
							 }

							 @Override
							 public void onAdClosed() {
								 Log.i("mInterstitialAd", "onAdClosed");
								// Loads a new ad after each close, so a later click can show one.
								loadInterstitialAd();
							 }
						 });
		loadInterstitialAd();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow acts like back; every item is reported as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts a load only if none is loaded or in progress, which also retries after a failed
		// load.
		if (!mInterstitialAd.isLoaded()&&!mInterstitialAd.isLoading()) {
			loadInterstitialAd();
		}
	}

	public void findMainFrame() {
		findViewById(R.id.main_frame);
	}

	public void startShowcaseTour() {
		// Timer runs its task off the UI thread, so all view work goes through runOnUiThread. The
		// tour appears 500 ms after onCreate. The task ends the Timer's thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
							 @Override
							 public void run() {
								 // Cancelling inside the task ends the Timer's thread after this
								 // single run.
								 timer.cancel();
								 runOnUiThread(new Runnable() {
									 public void run() {
										 TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
										 paint.setTypeface(Typeface.DEFAULT_BOLD);
										 paint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_body_1_material));
										 paint.setColor(Color.WHITE);
										 // This asset font replaces the bold default set two lines
										 // above.
										 paint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
										 ShowcaseView.Builder builder = new ShowcaseView.Builder(OpenActivity.this);

										 builder.withMaterialShowcase();
										 builder.setTarget(new ViewTarget(R.id.home_open_pdf,OpenActivity.this));
										 builder.setContentText(getString(R.string.showcase_shortcut_text));
										 builder.setStyle(R.style.CustomShowcaseTheme);
										 builder.setContentTextPaint(paint);
										 // singleShot makes ShowcaseView record the tour under
										 // this id and skip it once it has been shown.
										 builder.singleShot(43L);
										 builder.setOnClickListener(new View.OnClickListener() {

                                             @Override
                                             public void onClick(View v) {
                                                 // Each click shows the next step: first the storage
                                                 // list, then the picker row with the button changed
                                                 // to close, then the tour hides.
                                                 switch (showcaseStep) {
                                                     case 0:
                                                         sv.setContentText(getString(R.string.showcase_storage_text));
                                                         sv.setShowcase(new ShowcaseOffsetTarget(R.id.home_open_phone_view, OpenActivity.this), true);
                                                         break;
                                                     case 1:
                                                         sv.setContentText(getString(R.string.showcase_cloud_text));
                                                         sv.setButtonText(getString(R.string.close));
                                                         sv.setShowcase(new ShowcaseOffsetTarget(cloudItemView), true);
                                                         break;
                                                     case 2:
                                                         sv.hide();
                                                         break;
                                                 }
                                                 // Incremented after every click, so clicks beyond
                                                 // the third fall through the switch.
                                                 ++showcaseStep;
                                             }
                                         });
										 // sv is assigned only after the listener exists; the
										 // listener first runs on a later click, by which time sv
										 // is set.
										 sv = builder.build();
										 sv.setHideOnTouchOutside(false);
										 sv.setButtonText(getString(R.string.next));
										 sv.setShouldCentreText(true);
										 sv.setContentText(getString(R.string.showcase_shortcut_text));
										 sv.forceTextPosition(ShowcaseView.RIGHT_OF_SHOWCASE);
									 }
								 });

							 }
						 }, 500);
	}

  /**
   * The root "/" is never opened; any other path opens DriverActivity with a "path" extra, and its
   * 102 result is forwarded by onActivityResult.
   */
  private void openDriverForPath(String path) {
			if(!path.equals("/")){
		    	Intent i=new Intent(this,DriverActivity.class);
		    	i.putExtra("path",path);
		    	startActivityForResult(i,102);
			}
	}

    /**
     * Long press on a storage row opens the details dialog for every path except root.
     */
    private void showStorageDetails(StorageItem item){
		Log.i("openStorageDetails",item.getTitle());
		String path=item.getPath();
		if(!path.equals("/")){
        HybridFileParcelable baseFile= HybridFileFactory.create(new File(path),true);
		DialogHelper.showDetailsDialog(baseFile, OpenActivity.this,getAppTheme());
		}
	}

    /**
     * The bookmark pair's path goes to the path dialog; root is skipped here too.
     */
    private void showPathDetails(String[] arr){
		Log.i("openStorageDetails",arr[0]);
		String path=arr[1];
				if(!path.equals("/")){
				HybridFileParcelable baseFile= HybridFileFactory.create(new File(path),true);
				DialogHelper.showPathDialog(baseFile, OpenActivity.this,getAppTheme());
				}
	}
	/**
	 * The system picker's result: the first picked document, by its content URI, is answered
	 * like a pick in DocumentTabActivity or DriverActivity.
	 */
	private void handlePickedFiles(Intent data) {
		// With multiple selection, the documents arrive in ClipData and only the first is used;
		// for a single pick the URI is in getData.
		Uri uri = data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData();
		if (uri == null) return;
		FileItem item = new FileItem();
		String name = uri.getLastPathSegment();
		long size = 0;
		// If the query returns no cursor or no row, the name stays the URI's last path segment and
		// the size stays 0.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
			}
			cursor.close();
		}
		item.setFileName(name);
		item.setSourceUri(uri.toString());
		// The text after the last dot, so "report.final.docx" gives "docx"; a name with no dot
		// gives "".
		item.setExtension(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
		item.setSize(AppUtils.formatFileSize(size));
		Intent result = new Intent();
		result.putExtra("BUNDLE_KEY_FILE_ITEM", item);
		// Uses the same 102 code as forwarded child results; the caller finds the FileItem under
		// "BUNDLE_KEY_FILE_ITEM".
		setResult(102, result);
		finish();
	}

	private void openStorageItem(StorageItem item) {
		openDriverForPath(item.getPath());
	}

	/**
	 * Draws two slices, used = total - free and free; for example, 64 GB total and 16 GB free
	 * gives 48 and 16. Labels, values and legend are hidden or transparent, so only the coloured
	 * ring shows. The sizes are read on the calling thread while onCreate builds the rows.
	 */
	private void setupStorageChart(RelativeLayout rlPhoneView, final HybridFileParcelable file) {
		final PieChart chart = (PieChart) rlPhoneView.findViewById(R.id.chart);
		chart.setVisibility(View.VISIBLE);
		chart.setTouchEnabled(false);
		chart.setDrawEntryLabels(false);
		chart.setDescription(null);

		chart.setNoDataText(getString(R.string.loading));

		chart.setRotationAngle(0);

		chart.setHoleColor(Color.TRANSPARENT);
		chart.setCenterTextColor(Color.BLACK);
		chart.setDrawSliceText(false);
		chart.getLegend().setEnabled(false);
		chart.getLegend().setForm(Legend.LegendForm.CIRCLE);
		chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		chart.getLegend().setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		chart.getLegend().setTextColor(Color.TRANSPARENT);

		// The slices animate in over 1000 ms.
		chart.animateY(1000);
		String label[]={getString(R.string.used),getString(R.string.free)};
		int[] usedVSFree = {AppUtils.getColorCompat(this, R.color.piechart_red),
                AppUtils.getColorCompat(this, R.color.piechart_green)};
		long totalSize=file.getTotalSize(OpenActivity.this);
		long freeSize=file.getFreeSize();
		List<PieEntry> entries = new ArrayList<PieEntry>();
		entries.add(new PieEntry(totalSize-freeSize, label[0]));
		entries.add(new PieEntry(freeSize, label[1]));

		PieDataSet dataSet = new PieDataSet(entries,null);
		dataSet.setColors(usedVSFree);
		dataSet.setSliceSpace(1);
		dataSet.setSelectionShift(0f);

		PieData data = new PieData(dataSet);
		data.setValueFormatter(new DialogHelper.SizeValueFormatter(this));
		data.setValueTextColor(Color.TRANSPARENT);
		chart.setData(data);
	}
	/**
	 * Points the showcase at a fixed pixel offset from the view's top-left corner instead of its
	 * centre; for example, a view at (0, 300) in the window gives the point (100, 345).
	 */
	public class ShowcaseOffsetTarget implements Target{
		private final View targetView;
        public ShowcaseOffsetTarget(int iid, Activity activity)
        {
            // The view is looked up when the target is built, so it must already be in the
            // activity's layout by then.
            targetView=activity.findViewById(iid);
        }
		public ShowcaseOffsetTarget(View view)
		{
			targetView=view;
		}
		@Override
		public Point getPoint() {
			// Get the location of the target View
			int[] location = new int[2];
			targetView.getLocationInWindow(location);

			// Fixed offset from the view's top-left corner
			int x = location[0] + 100;
			int y = location[1] + 45;
			return new Point(x, y);
		}
	}
}

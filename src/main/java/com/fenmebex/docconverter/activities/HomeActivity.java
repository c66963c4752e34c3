/*
 * The home screen of a document converter: it browses the converted-documents folder and limits
 * document opens with a free-document counter that ads can top up. A pick starts at the FAB, which
 * opens OpenActivity for result; onActivityResult passes the FileItem to requestOpenItem. That
 * method either opens it through openItem or parks it in pendingItem until an interstitial closes.
 * openItem charges one document through utilsHandler. When the count reaches zero, rewardReady,
 * set and cleared by the rewarded-video callbacks, decides whether refreshCounter shows a pulsing
 * play icon. onRewarded adds AdLimits.FREE_DOCS back. The same activity also drives the options
 * menu, storage drawer and toolbar for the hosted file fragments.
 */
package com.fenmebex.docconverter.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenmebex.docconverter.AppConfig;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.superclasses.DocumentActivity;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;
import com.fenmebex.docconverter.asynchronous.asynctasks.PrepareCopyTask;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.models.FileItem;
import com.fenmebex.docconverter.filesystem.HybridFileParcelable;
import com.fenmebex.docconverter.fragments.ExtractFragment;
import com.fenmebex.docconverter.fragments.FileBrowserFragment;
import com.fenmebex.docconverter.fragments.FileGridFragment;
import com.fenmebex.docconverter.fragments.InfoFragment;
import com.fenmebex.docconverter.fragments.ProcessViewerFragment;
import com.fenmebex.docconverter.ui.dialogs.DialogHelper;
import com.fenmebex.docconverter.ui.drawer.DrawerDivider;
import com.fenmebex.docconverter.ui.drawer.DrawerItem;
import com.fenmebex.docconverter.ui.drawer.StorageItem;
import com.fenmebex.docconverter.ui.views.appbar.ToolbarHelper;
import com.fenmebex.docconverter.ui.views.appbar.ToolbarListeners;
import com.fenmebex.docconverter.utils.AppUtils;
import com.fenmebex.docconverter.utils.OpenMode;
import com.fenmebex.docconverter.utils.PathComparator;
import com.fenmebex.docconverter.utils.SortMode;
import com.fenmebex.docconverter.utils.limits.AdLimits;
import com.fenmebex.docconverter.utils.theme.AppTheme;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives rewarded-video callbacks directly, so the listener methods below drive the
 * free-document counter UI.
 */
public class HomeActivity extends DocumentActivity implements RewardedVideoAdListener
{

	private ImageButton fabButton;
	private ShowcaseView showcaseView;
	/**
	 * Alias of the activity for use inside anonymous classes, where this would be the inner
	 * object.
	 */
	private HomeActivity self = this;
	/**
	 * Counts clicks on the showcase: 0 moves the highlight to the counter, 1 hides it, and later
	 * values do nothing.
	 */
	private int showcaseStep = 0;
	
	private InterstitialAd interstitialAd;
	private RewardedVideoAd rewardedAd;
	private ProgressBar progressBar;
	private TextView counterText;
	/**
	 * True only between onRewardedVideoAdLoaded and the next opened, rewarded or failed callback;
	 * refreshCounter reads it to choose between the play icon and the counter text.
	 */
	private boolean rewardReady = false;
	private RelativeLayout counterLayout;
	/**
	 * Non-null exactly while the pulse runs; startPulse tests it so repeated refreshCounter calls
	 * do not stack animators.
	 */
	private ObjectAnimator pulseAnimator;
	
	
	/**
	 * Document waiting for the interstitial to close; onAdClosed opens and charges it.
	 */
	private FileItem pendingItem;

	/**
	 * Must run after setContentView, and it ends with refreshCounter, which relies on the four
	 * views found just above that call.
	 */
	void initViews()
	{
		// Find views
		fabButton = (ImageButton) findViewById(R.id.fab);
		fabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showcaseView!= null) {
					showcaseView.hide();
				}
				// With no free documents left, the picker is not opened; the user is offered the
				// rewarded video instead, or told why it is unavailable.
				if(
						utilsHandler.getFreeDocCount()<=0)
				{

					if(rewardReady){
						showRewardDialog();
					} else {
						// No reward, show error
						if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(HomeActivity.this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(HomeActivity.this, getString(R.string.no_available_video), Toast.LENGTH_LONG).show();
							// The click already runs on the UI thread, so runOnUiThread runs the
							// reload at once.
							runOnUiThread(new Runnable() {
								public void run() {
									loadRewardedAd();
								}
							});
						}
					}

				} else {
					Intent openIntent = new Intent(HomeActivity.this, OpenActivity.class);
					// Request code 102 is the one onActivityResult matches to receive the chosen
					// FileItem.
					startActivityForResult(openIntent, 102);
				}
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress_bar2);
		counterText = (TextView) findViewById(R.id.counterText);
		counterLayout = (RelativeLayout) findViewById(R.id.counterLayout);
		videoPlayIcon = (ImageView) findViewById(R.id.videoPlayIcon);


		refreshCounter();
	}
	private ImageView videoPlayIcon;
	/**
	 * Scales counterLayout up to 1.3 and back, 1000 ms each way, repeating until stopPulse.
	 */
	private void startPulse() {
		if (pulseAnimator == null) {
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.3f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.3f);
			pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(counterLayout, scaleX, scaleY);
			pulseAnimator.setDuration(1000);
			pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			pulseAnimator.start();
		}
	}

	/**
	 * The report runs off the UI thread. Any exception is ignored, so a failed report leaves the
	 * UI untouched, and the returned string is never read. It is called both after a reward and
	 * from the interstitial listener's onAdOpened().
	 */
	private void sendVideoWatchedReport(){
		class VideoWatchedReportTask extends AsyncTask<String,Void,String>{

			@Override
			protected String doInBackground(String... params) {
				try {
					ConversionClient conversionClient = new ConversionClient(HomeActivity.this);
					conversionClient.reportVideoWatched();
				} catch (Exception e) {
				}
				return "Working";
			}
		}

		new VideoWatchedReportTask().execute("");
	}

	/**
	 * Safe to call when no pulse exists; the scale is still set back to 1 so the layout returns to
	 * normal size wherever the animation stopped.
	 */
	private void stopPulse() {
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
			pulseAnimator.end();
			pulseAnimator = null;
		}
		// Nulling the field lets the next startPulse build a fresh animator.
		counterLayout.clearAnimation();
		counterLayout.setScaleX(1f);
		counterLayout.setScaleY(1f);
	}

	/**
	 * Each call builds a fresh request; it is repeated after every close so another ad can be
	 * ready for the next open.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Does nothing while free documents remain. Clearing rewardReady first keeps the play icon
	 * hidden until onRewardedVideoAdLoaded() sets the flag again.
	 */
	private void loadRewardedAd() {
		if(utilsHandler.getFreeDocCount() <=0){
			rewardReady = false;
			AdRequest adRequest = new AdRequest.Builder().build();
			rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
		}
	}

	/**
	 * Does nothing when no ad is loaded; requestOpenItem checks isLoaded before setting
	 * pendingItem, so an item is parked only when the ad will actually show.
	 */
	private void showPendingInterstitial() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * The dialog's button leads to showRewardedAdOrError, so the video is checked again at the
	 * moment the user agrees.
	 */
	private void showRewardDialog() {
		MaterialDialog dialog = DialogHelper.showWatchVideoDialog(this, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
				// Show the rewarded video if it is loaded
				showRewardedAdOrError();
			}
		});
		dialog.show();
	}
	/**
	 * When no video is loaded, the toast tells apart a missing network from a missing video, and
	 * only in the second case is a new load requested.
	 */
	public void showRewardedAdOrError() {
		if (rewardedAd.isLoaded()) {
			rewardedAd.show();
		} else {
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
			} else {
				loadRewardedAd();
				Toast.makeText(this, getString(R.string.no_available_video), Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Can be called from ad callbacks and lifecycle methods alike, because all view work is sent
	 * to the UI thread.
	 */
	public void refreshCounter() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Refresh the TextView text or progress bar as needed
				final int count = utilsHandler.getFreeDocCount();

				// Update the progress bar
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(0);
						// Integer percentage of the free allowance; for example, with FREE_DOCS of
						// 5 and a count of 2, (2 * 100) / 5 gives 40.
						progressBar.setProgress((count * 100) / AdLimits.FREE_DOCS);
						counterText.setText(""+count);
					}
				});
				Drawable myFabSrc = getResources().getDrawable(R.drawable.ic_fa_plus);

				// The FAB icon is reset to the plus drawable on every refresh.
				fabButton.setImageDrawable(myFabSrc);

				// The play icon and pulse appear only when documents are used up and a rewarded
				// video is ready; every other case shows the number and stops the pulse.
				if (count<=0) {
					if (rewardReady) {
						videoPlayIcon.setVisibility(View.VISIBLE);
						counterText.setVisibility(View.INVISIBLE);
						startPulse();
					} else {
						stopPulse();
						videoPlayIcon.setVisibility(View.INVISIBLE);
						counterText.setVisibility(View.VISIBLE);
					}
				} else {
					stopPulse();
					videoPlayIcon.setVisibility(View.INVISIBLE);
					counterText.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	/**
	 * Shows a two-step tutorial: first the FAB is highlighted, then, after "next", the counter
	 * image; the button text changes to close for the second step.
	 */
	public void showShowcase() {
		// on first run of the app we'll show the showcase(s)
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
						paint.setTextSize(getResources().getDimension(
								R.dimen.abc_text_size_body_1_material));
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						paint.setColor(android.graphics.Color.WHITE);
						paint.setTypeface(Typeface.createFromAsset(getAssets(),
								"fonts/Roboto-Regular.ttf"));

						ShowcaseView.Builder builder = new ShowcaseView.Builder(self);
						builder.withMaterialShowcase();

						builder.setTarget(new ViewTarget(R.id.fab,
								self));

						builder.setContentText(self.getString(R.string.tap_here_to_add_convert));

						builder.setStyle(R.style.CustomShowcaseTheme);

						builder.setContentTextPaint(paint);
						// The library records this shot id, so the tutorial is not shown again
						// once it has been seen.
						builder.singleShot(42L);
						builder.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Runs on each button click; the step is incremented after the
								// switch, so the second click reaches case 1 and hides the view.
								switch (showcaseStep) {
									case 0:
										showcaseView.setContentText(getString(
												R.string.showcase_video_number));
										showcaseView.setButtonText(getString(
												R.string.close));
										showcaseView.setShowcase(
												new ViewTarget(
														R.id.counterImage, HomeActivity.this),
												true);
										break;
									case 1:
										showcaseView.hide();
										break;

									default:
										break;
								}

								showcaseStep = showcaseStep + 1;
							}
						});

						showcaseView = builder.build();
						RelativeLayout.LayoutParams newButtonLparam = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						newButtonLparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						newButtonLparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

						// 12 dp turned into pixels; for example, at a density of 2.0 the margin
						// becomes 24 px.
						int margin = 12;
						float density = getResources().getDisplayMetrics().density;
						margin = (int) (density * margin);
						newButtonLparam.setMargins(margin, margin, margin, margin);

						showcaseView.setButtonPosition(newButtonLparam);
						showcaseView.setButtonText(getString(R.string.next));
						showcaseView.setShouldCentreText(true);
						// Keeps the explanation text to the left of the highlighted FAB so it does
						// not cover it.
						showcaseView.forceTextPosition(ShowcaseView.LEFT_OF_SHOWCASE);
						


						showcaseView
								.setContentText(getString(R.string.tap_here_to_add_convert));

					}
				});

			}
		};
		// The task runs 500 ms later on the Timer's own thread and ends it; all view work inside it
		// is sent to the UI thread.
		timer.schedule(task, 500);

	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Only the picker's request code is handled, and any non-null data is read as the chosen
		// file under BUNDLE_KEY_FILE_ITEM.
		if (requestCode==102) {
			if (data != null) {
				Bundle extras = data.getExtras();
				FileItem item = extras.getParcelable("BUNDLE_KEY_FILE_ITEM");
				requestOpenItem(item);
			}
		}
	}
	@Override
	public void onBackPressed(){
		this.goBack();
	}
	@Override
	public void onCreate(Bundle savedHomeInstances) {

		super.onCreate(savedHomeInstances);

		setContentView(R.layout.activity_home);
		convertedPath = ConversionClient.getAppDirectory(this).getPath();

		toolbarHelper = new ToolbarHelper(this, getPrefs(), new ToolbarListeners.PathListener() {
			@Override
			public void onPathEntered(String path) {
				// An empty path typed into the toolbar is ignored.
				if(!path.isEmpty())
					activityHelper.openPath(getPrefs(), path);
			}
		});
		toolbarHelper.getBottomBar().setClickable(false);

		setupToolbar();

		initViews();

		refreshDrawer();

		// The browser starts in the app's converted-documents directory, opened in CONVERTED_DOCS
		// mode.
		loadPath(convertedPath, OpenMode.CONVERTED_DOCS.ordinal());
		int count = utilsHandler.getFreeDocCount();

		counterText.setText(""+count);

		AppConfig.getInstance().handleIntent(getIntent());

		// The ads library is initialized before the rewarded-video instance is requested from it.
		MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedAd.setRewardedVideoAdListener(this);



		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// The document open is tied to this listener: onAdClosed opens the parked item and loads
		// the next ad, and onAdOpened sends the watched report.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				Log.i("mInterstitialAd", "onAdClosed");
				openItem(pendingItem);
				loadInterstitial();
			}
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
				sendVideoWatchedReport();

			}
		});



		loadRewardedAd();
		loadInterstitial();
		boolean firstRun = isFirstRun();
		// The tutorial runs only on the first launch.
		if (firstRun) showShowcase();
	}



	/**
	 * Charges one document before opening it. For example, with a count of 1: it becomes 0, the
	 * counter refreshes, the file opens, and loadRewardedAd now requests a video because the count
	 * is no longer positive.
	 */
	private void openItem(FileItem item) {
		utilsHandler.decrementFreeDocCount();
		refreshCounter();
		openFile(item);

		loadRewardedAd();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		rewardReady = false;
		refreshCounter();
	}


	/**
	 * Checks run in this order: no free documents, then no network, then the interstitial. A
	 * refusal at any step returns before decrementFreeDocCount, so no document is charged for it.
	 */
	public void requestOpenItem(final FileItem item) {
		if(
				utilsHandler.getFreeDocCount()<=0)
		{
			// No free documents left
			Toast.makeText(this, getString(R.string.no_free_docs), Toast.LENGTH_LONG).show();
			loadRewardedAd();

		} else {
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(HomeActivity.this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
				return;
			}
			// The item is parked in pendingItem and opened from the interstitial listener's
			// onAdClosed() rather than here, so the document opens only after that callback runs.
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				// The item is stored before the ad is shown, so onAdClosed can find it.
				pendingItem = item;
				showPendingInterstitial();
			} else {
				openItem(item);
			}
		}

	}




	@Override
	public void onRewardedVideoAdLoaded() {
		rewardReady = true;
		refreshCounter();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		loadRewardedAd();
		refreshCounter();
	}

	@Override
	public void onRewardedVideoAdOpened() {
		rewardReady = false;
		refreshCounter();
	}

	@Override
	public void onRewardedVideoStarted() {
		refreshCounter();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onPageSelected(int position) {
	}















	/**
	 * The home (up) id first triggers the Back handling and then still passes through the switch;
	 * apart from the early returns, every path ends by returning the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		FileBrowserFragment mainFragment = getCurrentMainFragment();
		switch (item.getItemId()) {
			// Copy selections are used when present, otherwise the move selections; the move flag
			// follows whether moveFiles is set.
			case R.id.paste:
				String path = mainFragment.getCurrentPath();
				ArrayList<HybridFileParcelable> copySelections = this.copyFiles;
				if (copySelections == null) copySelections = moveFiles;
				Boolean move;
				if (moveFiles != null) {
					move = true;
				} else
					move = false;
				// Runs on the thread pool executor, so the copy can run alongside other AsyncTasks
				// instead of waiting in the default serial queue.
				new PrepareCopyTask(mainFragment, path, move, self, ThemedActivity.rootMode)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new ArrayList[]{copySelections});

				// Both selections are cleared once the task starts, so the same paste cannot be
				// repeated, and the paste item is updated to match.
				this.copyFiles = null;
				moveFiles = null;
				invalidatePasteButton(item);
				break;
			case R.id.sethome:

				if (mainFragment == null)
					return super.onOptionsItemSelected(item);

				OpenMode mode = mainFragment.openMode;
				// Setting a home folder is allowed only for FILE and ROOT modes; any other mode
				// gets a not-allowed toast.
				if (mode == OpenMode.FILE || mode == OpenMode.ROOT)
				{
					final MaterialDialog confirmDialog = DialogHelper.showBasicDialog(
							self,
							new String[]{getResources().getString(R.string.questionset),
									getResources().getString(R.string.setashome),
									getResources().getString(R.string.yes),
									getResources().getString(R.string.no), null});
					confirmDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// On confirmation, the fragment's current path becomes its
									// home and the stored paths for that tab are updated.
									mainFragment.home = mainFragment.getCurrentPath();
									updatePaths(mainFragment.tabNumber);
									confirmDialog.dismiss();
								}
							});
					confirmDialog.show();
				}
				else
					Toast.makeText(self, R.string.not_allowed, Toast.LENGTH_SHORT)
							.show();

				break;
			case R.id.sortby:
				if (mainFragment != null) {
					DialogHelper.showSortDialog(mainFragment, getAppTheme(), getPrefs());
				}

				break;
			case R.id.dsort:
				if (mainFragment == null)
					return super.onOptionsItemSelected(item);
				String[] sort = getResources().getStringArray(
						R.array.directorysortmode);
				MaterialDialog.Builder builder = new MaterialDialog.Builder(
						self);
				Theme theme = getAppTheme().getMaterialDialogTheme();
				builder.theme(theme);
				builder.title(R.string.directorysort);
				// The directory-sort choice is stored as the string form of the list index under
				// dirontop, defaulting to 0, and that index is preselected.
				final int current = Integer.parseInt(getPrefs().getString("dirontop",
						"0"));
				builder.items(sort);
				builder.itemsCallbackSingleChoice(current, new MaterialDialog.ListCallbackSingleChoice() {

					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// commit() writes the preference synchronously, so loadSortPreference
						// below reads the new value.
						getPrefs().edit()
								.putString("dirontop", "" + which)
								.commit();
						mainFragment.loadSortPreference();
						mainFragment.updateList();
						dialog.dismiss();
						return true;
					}
				});

				MaterialDialog dialog = builder.build();
				dialog.show();
				break;
			case R.id.view:
				// Switching layout moves the current path from one remembered set to the other,
				// both in memory and, in the background, in the database, before the fragment
				// redraws.
				if (mainFragment.isListMode) {
					if (dataHolder.getListPaths().contains(mainFragment.getCurrentPath())) {
						dataHolder.getListPaths().remove(mainFragment.getCurrentPath());
						AppConfig.runInBackground(new Runnable() {
							@Override
							public void run()
							{
								utilsHandler.removeList(mainFragment.getCurrentPath());
							}
						});
					}
					AppConfig.runInBackground(new Runnable() {
						public void run() {
							utilsHandler.addGrid(mainFragment.getCurrentPath());
						}
					});
					dataHolder.getGridPaths().add(mainFragment.getCurrentPath());
				} else {
					if (dataHolder.getGridPaths().contains(mainFragment.getCurrentPath())) {
						dataHolder.getGridPaths().remove(mainFragment.getCurrentPath());
						AppConfig.runInBackground(new Runnable() {
							public void run() {
								utilsHandler.removeGrid(mainFragment.getCurrentPath());
							}
						});
					}
					AppConfig.runInBackground(new Runnable() {
						public void run() {
							utilsHandler.addList(mainFragment.getCurrentPath());
						}
					});
					dataHolder.getListPaths().add(mainFragment.getCurrentPath());
				}
				mainFragment.switchView();
				break;
			case R.id.history:
				if (mainFragment != null)
					DialogHelper.showHistoryDialog(dataHolder, getPrefs(), mainFragment, getAppTheme());
				break;
			case R.id.hiddenitems:
				// No null check on the fragment here, unlike the history entry above.
				DialogHelper.showHiddenDialog(dataHolder, getPrefs(), mainFragment, getAppTheme());
				break;
			case R.id.sort:
				Fragment fragment = getFragmentAtFrame();
				break;
			case R.id.extract:
				fragment = getFragmentAtFrame();
				if (fragment instanceof ExtractFragment){
					activityHelper.extractFile(
							((ExtractFragment) fragment).archive
					);
				}
				break;
			case R.id.home:
				if (mainFragment != null) mainFragment.goHome();
				break;
			case R.id.search:
				getToolbarHelper().getSearchView()
						.revealSearchView();
				break;
			case R.id.settings:
				// The settings entry opens AboutActivity.
				final Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.exit:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The rewarded ad is released before the activity is torn down.
		rewardedAd.destroy(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		rewardedAd.pause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Refreshing on resume shows count changes made while the activity was in the background;
		// an error while resuming the rewarded ad is ignored.
		refreshCounter();
		try {
			rewardedAd.resume(this);
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_extra_home, menu);

		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is shaped by the fragment in the content frame: the file grid shows browsing
		// actions, the process and info screens hide most items, the extract screen shows only
		// extract, and any other fragment keeps the inflated menu.
		MenuItem view = menu.findItem(R.id.view);
		MenuItem search = menu.findItem(R.id.search);
		MenuItem item = menu.findItem(R.id.paste);
		final Fragment frag = getFragmentAtFrame();


		if (frag instanceof FileGridFragment) {
			toolbarHelper.setTitle(getString(R.string.app_name));
			if (isList) {
				view.setTitle(getResources().getString(R.string.gridview));
			} else
				view.setTitle(getResources().getString(R.string.listview));

			// The title is set from isList above, then replaced by the current fragment's own
			// mode; any failure here is ignored so the bottom bar is still shown.
			try {
				FileBrowserFragment mainFragment = getCurrentMainFragment();
				if (mainFragment.isListMode)
					view.setTitle(R.string.gridview);
				else
					view.setTitle(R.string.listview);
				toolbarHelper.getBottomBar().updatePath(mainFragment.getCurrentPath(),
						mainFragment.results, SortMode.DEFAULT,
						mainFragment.openMode, mainFragment.folderCount, mainFragment.fileCount, mainFragment);
			} catch (Exception e) {
			}
			toolbarHelper.getBottomBar().show();

			invalidatePasteButton(item);

			search.setVisible(true);
			if (indicatorLayout!=null) {
				indicatorLayout.setVisibility(View.VISIBLE);
			}

			menu.findItem(R.id.search).setVisible(true);
			menu.findItem(R.id.home).setVisible(false);
			menu.findItem(R.id.history).setVisible(false);
			menu.findItem(R.id.sortby).setVisible(true);
			// Hidden items are only ever made visible in this branch, never hidden.
			if (showHidden) {
				menu.findItem(R.id.hiddenitems).setVisible(true);
			}
			menu.findItem(R.id.extract).setVisible(false);
			invalidatePasteButton(menu.findItem(R.id.paste));
			findViewById(R.id.buttonbarframe).setVisibility(View.VISIBLE);
		} else if (frag instanceof ProcessViewerFragment || frag instanceof InfoFragment) {

			appBarLayout.setExpanded(true);
			menu.findItem(R.id.sethome).setVisible(false);
			if (indicatorLayout!=null) {
				indicatorLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.buttonbarframe).setVisibility(View.GONE);
			menu.findItem(R.id.search).setVisible(false);
			menu.findItem(R.id.home).setVisible(false);
			menu.findItem(R.id.history).setVisible(false);
			menu.findItem(R.id.extract).setVisible(false);

			// The process viewer hides sort, while the info screen hides both directory sort and
			// sort-by.
			if (frag instanceof ProcessViewerFragment)
				menu.findItem(R.id.sort).setVisible(false);
			else {
				menu.findItem(R.id.dsort).setVisible(false);
				menu.findItem(R.id.sortby).setVisible(false);
			}
			menu.findItem(R.id.hiddenitems).setVisible(false);
			menu.findItem(R.id.view).setVisible(false);
			menu.findItem(R.id.paste).setVisible(false);
		} else if (frag instanceof ExtractFragment) {

			menu.findItem(R.id.sethome).setVisible(false);
			if (indicatorLayout!=null) {
				indicatorLayout.setVisibility(View.GONE);
			}
			getToolbarHelper().getBottomBar().hide();
			menu.findItem(R.id.search).setVisible(false);
			menu.findItem(R.id.home).setVisible(false);
			menu.findItem(R.id.history).setVisible(false);
			menu.findItem(R.id.sort).setVisible(false);
			menu.findItem(R.id.hiddenitems).setVisible(false);
			menu.findItem(R.id.view).setVisible(false);
			menu.findItem(R.id.paste).setVisible(false);
			menu.findItem(R.id.extract).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void refreshDrawer() {

		// Builds the drawer: one entry per usable storage root, then a divider, then saved servers
		// sorted by PathComparator with their own closing divider only when any exist.
		ArrayList<DrawerItem> drawerDataList = new ArrayList<DrawerItem>();
		ArrayList<String> drives = getStorageDirectories();

		storageCount = 0;
		for (String file : drives) {
			File f = new File(file);
			String name = "";
			Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_sd_storage_white_56dp);


			// Known mount points get fixed labels, root and OTG get their own icons, and any other
			// path is labelled with its last path segment.
			if ("/storage/emulated/legacy".equals(file)
					|| "/storage/emulated/0".equals(file))
				name = getResources().getString(R.string.storage);

			else if ("/storage/sdcard1".equals(file))
				name = getResources().getString(R.string.extstorage);
			else if ("/".equals(file)) {
				name = getResources().getString(R.string.rootdirectory);
				icon = ContextCompat.getDrawable(this, R.drawable.ic_drawer_root_white);
			} else if (file.contains("otg:/")) {
				icon = ContextCompat.getDrawable(this, R.drawable.ic_usb_white_48dp);
				name = "OTG";
			} else
				name = f.getName();

			// A directory is listed only when it can be entered, that is, when it has execute
			// permission; storageCount counts just the listed entries.
			if (!f.isDirectory() || f.canExecute()) {
				storageCount += 1;
				drawerDataList
						.add(new StorageItem(
								name, file, icon));
			}
		}

		dataHolder.setStorageDirectories(drives);

		drawerDataList.add(new DrawerDivider());

		if (dataHolder.getServers().size() > 0) {
			Collections.sort(dataHolder.getServers(), new PathComparator());
			synchronized (dataHolder.getServers()) {
				// Each server entry is a pair of name at index 0 and path at index 1, read while
				// holding the list's lock.
				for (String[] file : dataHolder.getServers()) {
					drawerDataList
							.add(new StorageItem(
									file[0], file[1], ContextCompat
											.getDrawable(this, R.drawable.ic_settings_remote_white_48dp)));
				}
			}
			drawerDataList.add(new DrawerDivider());
		}




		dataHolder.setDrawerItems(drawerDataList);

	}

	/**
	 * Caches the app bar, button bar, content frame, indicator and FAB background views that other
	 * methods reuse.
	 */
	public void setupToolbar(){
		appBarLayout = getToolbarHelper().getAppBarLayout();
		buttonBarFrame = (FrameLayout) findViewById(R.id.buttonbarframe);

		setSupportActionBar(getToolbarHelper().getToolbar());

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		indicatorLayout = findViewById(R.id.indicator_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		fabBackground = findViewById(R.id.fab_bg);
		if (getAppTheme().equals(AppTheme.DARK))
			fabBackground.setBackgroundResource(
					R.drawable.fab_shadow_dark);
		// Tapping the FAB background hides the search view when it is enabled.
		fabBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getToolbarHelper().getSearchView().isEnabled())
					getToolbarHelper().getSearchView()
							.hideSearchView();
			}
		});

		findViewById(R.id.main_frame);
	}

	@Override
	public void updateViews(ColorDrawable c) {
		// One color is applied to both the bottom button bar and the action bar so they match.
		self.buttonBarFrame.setBackgroundColor(c.getColor());
		self.getSupportActionBar().setBackgroundDrawable( c);
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public void onPathChanged(String val) {
	}

	/**
	 * Adds FREE_DOCS to whatever count is left; for example, a count of 0 with FREE_DOCS of 5
	 * becomes 5. The flag is cleared first so the refresh shows the number rather than the play
	 * icon.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		rewardReady = false;
		utilsHandler.setFreeDocCount(utilsHandler.getFreeDocCount() + AdLimits.FREE_DOCS);
		sendVideoWatchedReport();
		refreshCounter();
	}

	@Override
	public void onRewardedVideoCompleted() {}

}

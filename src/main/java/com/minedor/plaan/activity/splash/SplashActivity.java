/*
 * Runs app startup and phone-number sign-in. After a connectivity check, it waits for three things
 * before deciding the first screen: a config request, an optional version check and a one-second
 * delay task. A session that already has a token loads the profile. Without one, the user sends a
 * phone number, then a verification code; a stored timestamp can jump straight to the code screen.
 * A successful login shows the agreement dialog if it is not yet accepted, then opens the
 * notification target, home or tutorial, and finishes; an update dialog and APK download may come
 * first.
 */
package com.minedor.plaan.activity.splash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.dalvenor.framework.components.activity.AsyncActivity;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.ui.edittext.REditText;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.agreement.AgreementDialog;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.notification.NotificationActivity;
import com.minedor.plaan.activity.notification.NotificationItem;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;
import com.minedor.plaan.activity.splash.config.AppConfig;
import com.minedor.plaan.activity.tutorial.TutorialActivity;
import com.minedor.plaan.activity.splash.config.ConfigLoader;
import com.minedor.plaan.activity.splash.config.ConfigRequest;
import com.minedor.plaan.activity.splash.login.PhoneLoginManager;
import com.minedor.plaan.activity.splash.profile.ProfileLoader;
import com.minedor.plaan.activity.splash.version.VersionChecker;
import com.minedor.plaan.activity.splash.version.VersionInfo;
import com.minedor.plaan.activity.splash.version.VersionRequest;
import com.minedor.plaan.activity.verification.VerificationResponse;
import com.minedor.plaan.activity.verification.confirm.VerificationCache;
import com.minedor.plaan.api.ServerConfig;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.videoplayer.BasePlayer.StreamSource;
import com.minedor.plaan.service.notification.gcm.GcmRegisterService;
import com.minedor.plaan.service.notification.gcm.GcmRequester;
import com.minedor.plaan.util.NetworkUtils;
import com.minedor.plaan.util.PhoneValidator;
import com.minedor.plaan.util.PreferencesUtil;
import com.minedor.plaan.util.cafe.CafeSubscription;
import com.minedor.plaan.util.shimmer.ShimmerStarter;
import com.minedor.plaan.util.shimmer.ShimmerTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One activity swaps three layouts (phone entry, code entry, loading) by visibility, and every
 * result callback below decides which one is shown.
 */
public class SplashActivity extends AsyncActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private static final String TAG = SplashActivity.class.getName();

	/**
	 * Built once at class load from external storage; downloadApk creates the missing parent
	 * directory before writing, and the install intent reads the same path.
	 */
	private static final String APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/appupdate/appupdate.apk";
	private boolean fromNotification = false;
	/**
	 * These loaders are shared singletons, so each request method sets its callback again right
	 * before executing.
	 */
	private VersionChecker versionChecker = VersionChecker.getInstance();
	private PhoneLoginManager phoneLoginManager = PhoneLoginManager.getInstance();
	private VerificationCache verifyCodeManager = VerificationCache.getInstance();
	private ProfileLoader profileLoader = ProfileLoader.getInstance();
	private Button verifyButton;
	private REditText verifyEditText;
	private Button phoneButton;
	private REditText phoneEditText;
	private View phoneLayout;
	private View verifyLayout;
	private View loadingLayout;
	private String phoneNumber;
	private CafeSubscription cafeSubscription;
	/**
	 * Read from the launch intent and used only when fromNotification is true; it may be null,
	 * which falls back to the notification list.
	 */
	private NotificationItem pendingNotification;

	/**
	 * The three readiness flags that proceedIfReady checks; each is set by its own path: config
	 * callback, version check or skip, and the delay task.
	 */
	private boolean versionChecked = false;
	private boolean configLoaded = false;
	private boolean delayElapsed = false;
	/**
	 * Kept after the version check so the download button and the re-offer after a failed or web
	 * download can reuse the same info.
	 */
	private VersionInfo updateInfo;
	private ProgressDialog progressDialog;
	/**
	 * Held in a field so the progress dialog's cancel listener can cancel the running download.
	 */
	private ApkDownloadTask downloadTask;
	/**
	 * Decides whether dismissing or cancelling an update finishes the activity or lets startup
	 * continue.
	 */
	private boolean forceUpdate = false ;
	private boolean pendingFlag = false;
	private boolean agreementAccepted = false;
	private ConfigLoader configLoader = ConfigLoader.getInstance();


	/**
	 * Result of submitting a verification code from submitVerifyCode.
	 */
	private ResponseCallback<VerificationResponse> verifyCallback = new ResponseCallback<VerificationResponse>() {
		@Override
		public void onError(Exception error) {
			onVerifyError(error);
		}

		@Override
		public void onSuccess(VerificationResponse response) {
			onLoginSuccess(response);
		}
	};

	/**
	 * Result of submitting a phone number from submitPhoneNumber.
	 */
	private ResponseCallback<VerificationResponse> sendCodeCallback = new ResponseCallback<VerificationResponse>() {
		@Override
		public void onError(Exception error) {
			onSendCodeError(error);
		}

		@Override
		public void onSuccess(VerificationResponse response) {
			onSendCodeResult(response);
		}
	};

	/**
	 * Result of loadProfile for an existing token; errors take the startup error path with a retry
	 * that reloads the profile.
	 */
	private ResponseCallback<VerificationResponse> loginCallback = new ResponseCallback<VerificationResponse>() {
		@Override
		public void onError(Exception error) {
			showStartupError(error);
		}

		@Override
		public void onSuccess(VerificationResponse response) {
			handleLoginResult(response);
		}
	};

	/**
	 * Result of requestConfig; success applies the config and sets configLoaded.
	 */
	private ResponseCallback<AppConfig> configCallback = new ResponseCallback<AppConfig>() {
		@Override
		public void onError(Exception error) {
			onConfigError(error);
		}

		@Override
		public void onSuccess(AppConfig config) {
			onConfigLoaded(config);
		}
	};

	/**
	 * Result of requestVersionInfo; a failure still sets versionChecked after showing the error,
	 * so startup is not blocked.
	 */
	private ResponseCallback<VersionInfo> versionCallback = new ResponseCallback<VersionInfo>() {
		@Override
		public void onError(Exception error) {
			handleInitError(error);
		}

		@Override
		public void onSuccess(VersionInfo versionInfo) {
			checkVersion(versionInfo);
		}
	};
	private int retryCount = 0;

	/**
	 * Shows the error, then treats the version check as done so the other flags can still release
	 * proceedIfReady.
	 */
	private void handleInitError(Exception error) {
		showError(error);
		versionChecked = true;
		proceedIfReady();
	}

	/**
	 * Three outcomes: an invalid response returns to phone entry; a token starts the session; no
	 * token with getCanLogin false shows code entry. A valid response with no token and
	 * getCanLogin true changes no layout.
	 */
	private void handleLoginResult(VerificationResponse response) {
		if (!response.isValid()) {
			loadingLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(response.getToken())) {
			Session.getInstance().setToken(response.getToken());
			Session.getInstance().setVerified(response.getMobileVerified());
			Session.getInstance().setAccountType(response.getOperator());
			startSession();
		} else if (!response.getCanLogin()) {
			loadingLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Common end of every successful login path; it must run after the token is stored in Session,
	 * because the background thread and login both read it.
	 */
	private void startSession() {

		// Update tokens
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread, not joined: each pending download's URI string and the
				// current token go through StreamSource.replaceKey, and the result is written back
				// as the new download URI.
				com.mozillaonline.providers.DownloadManager manager = ((FilmNetApplication) getApplication()).getDownloadProvider();
				for (Pair<Long, String> p : manager.getPendingDownloads()) {
					manager.updateDownloadUri(p.first, Uri.parse(StreamSource.replaceKey(p.second, Session.getInstance().getToken())));
				}
			}
		}).start();

		Session.getInstance().login(this, true);

		// Acceptance is stored under "accepted" in the "agreement" preferences; when it is
		// missing, the dialog's agreed_bt click in onClick writes it and continues.
		final SharedPreferences prefs = getSharedPreferences("agreement", Context.MODE_PRIVATE);
		if (! prefs.getBoolean("accepted", false)) {
			try {
				new AgreementDialog(this, this).show();
			} catch (Exception e) {
				Log.i(TAG, "Can not show agreement dialog", e);
			}
		} else {
			agreementAccepted = true;
			launchNextScreen();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (cafeSubscription != null) {
			cafeSubscription.dispose();
			cafeSubscription = null;
		}
	}

	/**
	 * Does nothing until agreementAccepted is true, so it is safe to call from both startSession
	 * and the agreement button.
	 */
	private void launchNextScreen() {

		if (!agreementAccepted) {
			return;
		}

		// Show home activity
		if (fromNotification) {
			openNotificationTarget();
		} else {
			// Chooses HomeActivity when "tororial_seen" is true in the "agreement" preferences,
			// otherwise TutorialActivity.
			startActivity(new Intent(this, getSharedPreferences("agreement", Context.MODE_PRIVATE)
					.getBoolean("tororial_seen", false) ? HomeActivity.class : TutorialActivity.class));
		}

		// Push registration and finish happen on both branches, including when
		// openNotificationTarget starts no activity.
		registerPushService();
		SplashActivity.this.finish();
	}

	/**
	 * Maps the notification type to a target: 2 opens its content as a URI with ACTION_VIEW, 3 a
	 * movie info screen, 4 a category list, 5 a package screen.
	 */
	private void openNotificationTarget() {

		NotificationItem item = pendingNotification;

		// A null item, type 1 or a non-direct item all open the notification list instead of a
		// specific target.
		if (item == null || item.getType() == 1 || !item.isDirect()) {
			startActivity(new Intent(this, NotificationActivity.class));
			return;
		}

		if (item.getType() == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(item.getContent()));
			startActivity(intent);
			return;
		}

		Intent intent = null;
		// For types other than 1 and 2, the content must be an integer string; parseInt runs
		// before the switch, so a non-numeric content throws NumberFormatException even for an
		// unknown type.
		Movie movie = new Movie(Integer.parseInt(item.getContent()));
		// Example: type 4 with content "12" builds a category intent with an empty title, mode 2
		// and id 12; any type outside 3–5 leaves intent null.
		switch (item.getType()) {
			case 3:
				intent = MovieInfoActivity.createIntent(this, movie);
				break;
			case 4:
				intent = MovieListActivityWithFragment.createCategoryIntent(
						this, "", 2, Integer.parseInt(item.getContent()));
				break;
			case 5:
				intent = PackageActivity.newIntent(this, movie);
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * The requester is a shared singleton, so the service is set before each execute.
	 */
	private void registerPushService() {
		GcmRequester requester = GcmRequester.getInstance();
		requester.setService(new GcmRegisterService(getApplicationContext()));
		requester.execute(null);
	}

	/**
	 * FilmNetException errors are fully handled by showError; only other exceptions get the
	 * retry/exit dialog, where retry calls loadProfile again.
	 */
	private void showStartupError(Exception error) {
		showError(error);
		if (!(error instanceof FilmNetException)) {
			showRetryDialog(R.string.initial_error, R.string.retry, R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						finish();
					} else if (which == DialogInterface.BUTTON_POSITIVE) {
						loadProfile();
					}
				}
			});
		}
	}

	/**
	 * The timestamp is cleared only here, after a code is verified, so later starts no longer jump
	 * to code entry.
	 */
	private void onLoginSuccess(VerificationResponse response) {
		logLoginEvent(true, null);
		Session.getInstance().setVerified(response.getMobileVerified());
		Session.getInstance().setPhoneNumber(phoneNumber);
		Session.getInstance().setToken(response.getToken());
		Session.getInstance().setAccountType(response.getOperator());
		clearRetryTimestamp();
		startSession();
	}

	private void onVerifyError(Exception error) {
		logLoginEvent(false, error);
		showError(error);
		// Error code -101 keeps the user on code entry with a field error; any other error offers
		// a retry that resubmits the same code.
		if (error instanceof FilmNetException && ((FilmNetException) error).getErrorCode() == -101) {
			loadingLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.VISIBLE);
			verifyEditText.setError(R.string.invalid_verification_code_error);
		} else {
			showRetryDialog(R.string.initial_error, R.string.retry, R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						finish();
					} else if (which == DialogInterface.BUTTON_POSITIVE) {
						submitVerifyCode();
					}
				}
			});
		}
	}

	/**
	 * Logs the attempt to Answers with method "Mobile"; the error message is attached only for
	 * failures.
	 */
	private void logLoginEvent(boolean success, Exception error) {
		LoginEvent e = new LoginEvent();
		e.putMethod("Mobile").putSuccess(success);
		if (error != null) {
			e.putCustomAttribute("Error", error.getMessage());
		}
		Answers.getInstance().logLogin(e);
	}

	/**
	 * A response that can log in and carries a token skips code entry. Otherwise a code is
	 * expected, and the stored timestamp makes proceedIfReady reopen code entry for 15 minutes.
	 */
	private void onSendCodeResult(VerificationResponse response) {
		logLoginEvent(true, null);
		if (response.getCanLogin() && !TextUtils.isEmpty(response.getToken())) {
			Session.getInstance().setToken(response.getToken());
			Session.getInstance().setPhoneNumber(phoneNumber);
			Session.getInstance().setVerified(response.getMobileVerified());
			Session.getInstance().setAccountType(response.getOperator());
			startSession();
		} else {
			// The phone number is stored in Session here, so submitVerifyCode can use it after the
			// activity is recreated.
			Session.getInstance().setPhoneNumber(phoneNumber);
			Session.getInstance().login(this, false);
			saveRetryTimestamp();
			phoneLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void onSendCodeError(Exception error) {
		logLoginEvent(false, error);
		showError(error);
		// A FilmNetException returns the user to phone entry to edit the number; other failures
		// offer a retry of the same submission.
		if (error instanceof FilmNetException) {
			loadingLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
		} else {
			showRetryDialog(R.string.initial_error, R.string.retry, R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						submitPhoneNumber();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						finish();
					}
				}
			});
		}
	}

	/**
	 * There is no path forward without config: the user either retries the request or the activity
	 * finishes.
	 */
	private void onConfigError(Exception error) {
		showError(error);
		showRetryDialog(R.string.initial_error, R.string.retry, R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					requestConfig();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					finish();
				}
			}
		});
	}

	/**
	 * The config is applied to the application before configLoaded is set, so the next screen sees
	 * it.
	 */
	private void onConfigLoaded(AppConfig config) {
		// Apply new config
		((FilmNetApplication) getApplication()).applyConfig(config);
		configLoaded = true;
		proceedIfReady();
	}

	/**
	 * Compares the server's version codes with the constant 33. A minimum above it forces an
	 * update in a non-cancellable dialog; only a latest above it offers an optional one; otherwise
	 * the check completes at once.
	 */
	protected void checkVersion(final VersionInfo info) {
		updateInfo = info;
		// Example: minimum 34 sets forceUpdate; minimum 30 with latest 35 gives the optional
		// dialog; minimum 30 with latest 33 goes to markVersionChecked.
		if (33 < info.getMinVersionCode()) {
			forceUpdate = true;
			((FilmNetApplication) getApplication()).setUpdateForced(true);
			UpdateDialog dialog = new UpdateDialog(SplashActivity.this, true, SplashActivity.this);
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onUpdateDismissed();
				}
			});
			dialog.show();
		} else if (33 < info.getLatestVersionCode()) {
			// The activity is given to UpdateDialog, and onClick handles the update_cancel_bt and
			// update_download_bt ids.
			forceUpdate = false;
			UpdateDialog dialog = new UpdateDialog(SplashActivity.this, false, SplashActivity.this);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onUpdateDismissed();
				}
			});
			dialog.show();
		} else {
			((FilmNetApplication) getApplication()).setUpdateForced(false);
			// The check completes directly only when no update is needed; in the other branches it
			// completes through onUpdateDismissed or the download outcome.
			markVersionChecked();
		}
	}

	/**
	 * Views must be bound before checkNetworkAndStart, since every callback it triggers changes
	 * the layouts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		hideTitle();
		setContentView(R.layout.splash_activity_new);
		// Both extras are read once here; onNewIntent does not refresh them.
		fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
		pendingNotification = (NotificationItem) getIntent().getSerializableExtra("notification_content");
		bindViews();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Orientation is locked before any network work starts.
		checkNetworkAndStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Starts the shimmer on the two title texts and routes both buttons and both IME actions back
	 * to this activity.
	 */
	private void bindViews() {

		ShimmerStarter shimmerStarter = new ShimmerStarter();

		shimmerStarter.start((ShimmerTextView) findViewById(R.id.splash_filmnet));
		shimmerStarter.start((ShimmerTextView) findViewById(R.id.splash_web_address));

		verifyButton = (Button) findViewById(R.id.splash_verify_bt);
		verifyButton.setOnClickListener(this);
		verifyEditText = (REditText) findViewById(R.id.splash_verify_et);
		verifyLayout = findViewById(R.id.splash_verify_layout);
		verifyEditText.setOnEditorActionListener(this);

		phoneButton = (Button) findViewById(R.id.splash_phone_bt);
		phoneButton.setOnClickListener(this);
		phoneEditText = (REditText) findViewById(R.id.splash_phone_et);
		phoneLayout = findViewById(R.id.splash_phone_layout);
		phoneEditText.setOnEditorActionListener(this);

		loadingLayout = findViewById(R.id.splash_loading_layout);
	}

	/**
	 * executeTask starts the delay that sets delayElapsed. If isDataMissing is true, config is
	 * always requested, and the version check runs only when isCharkhonehEnabled is true.
	 * Otherwise both flags are set, so startup waits only for the delay.
	 */
	private void startAuthFlow() {

		executeTask();
		FilmNetApplication app = (FilmNetApplication) getApplication();

		if (app.isDataMissing()) {
			if (ServerConfig.getInstance().isCharkhonehEnabled()) {
				requestVersionInfo();
			} else {
				// Skipping version check
				versionChecked = true;
			}
			// Config is requested even when the version check is skipped, so configLoaded always
			// comes from a real callback on this branch.
			requestConfig();

		} else {
			// This proceedIfReady call usually returns without action, because delayElapsed is
			// still false until the delay task ends.
			configLoaded = true;
			versionChecked = true;
			proceedIfReady();
		}
	}

	/**
	 * Runs only from startAuthFlow when data is missing and the Charkhoneh flag is on.
	 */
	private void requestVersionInfo() {
		versionChecker.setRequest(VersionRequest.create());
		versionChecker.setCallback(versionCallback);
		versionChecker.execute(null);
	}

	private void requestConfig() {
		configLoader.setRequest(ConfigRequest.create());
		configLoader.setCallback(configCallback);
		configLoader.execute(null);
	}

	/**
	 * Loops through the retry button until connected; the exit button and cancelling the dialog
	 * both finish the activity.
	 */
	private void checkNetworkAndStart() {
		if (!NetworkUtils.isConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(TextFormatter.format(getString(R.string.no_connection)));
			builder.setCancelable(true);
			builder.setPositiveButton(TextFormatter.format(getString(R.string.retry)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkNetworkAndStart();
				}
			});
			builder.setNegativeButton(TextFormatter.format(getString(R.string.exit)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			builder.show();
		} else {
			startAuthFlow();
		}
	}

	/**
	 * Sets the last of the three readiness flags; the delay comes from doInBackgroundTask sleeping
	 * one second.
	 */
	@Override
	protected void onTaskPostExecute() {
		delayElapsed = true;
		proceedIfReady();
	}

	/**
	 * An interrupt only shortens the delay; it is logged and the task still completes.
	 */
	@Override
	protected void doInBackgroundTask() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Log.v(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Shared end of the version check for the no-update case, a dismissed optional update and a
	 * cancelled optional download.
	 */
	protected void markVersionChecked() {
		versionChecked = true;
		proceedIfReady();
	}

	/**
	 * Handles the splash buttons and the update and agreement dialog buttons, which use this
	 * activity as their listener; the keyboard is hidden first in every case.
	 */
	@Override
	public void onClick(View view) {
		hideKeyboard();
		switch (view.getId()) {
			case R.id.splash_verify_bt:
				if (TextUtils.isEmpty(verifyEditText.getText())) {
					verifyEditText.setError(R.string.verify_code_empty_error_message);
					return;
				}
				submitVerifyCode();
				break;
			case R.id.splash_phone_bt:
				if (TextUtils.isEmpty(phoneEditText.getText())) {
					phoneEditText.setError(R.string.phone_empty_error_message);
					return;
				}
				// Empty input and invalid input get different messages; the request is sent only
				// after both checks pass.
				if (!PhoneValidator.isValid(phoneEditText.getText().toString())) {
					phoneEditText.setError(R.string.invalid_phone_error_message);
					return;
				}
				submitPhoneNumber();
				break;
			case R.id.update_cancel_bt:
				onUpdateDismissed();
				break;
			case R.id.update_download_bt:
				startUpdateDownload();
				break;
			// Persists acceptance before launching, so later logins skip the dialog.
			case R.id.agreed_bt:
				getSharedPreferences("agreement", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).apply();
				agreementAccepted = true;
				launchNextScreen();
				break;
		}
	}

	/**
	 * Shows loading and sends the phone and code; setLoggedIn(false) marks the session as not
	 * logged in until the response arrives.
	 */
	private void submitVerifyCode() {
		verifyLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		List<NameValuePair> params = new ArrayList<>();
		// The session's number is preferred because the phoneNumber field is only set by
		// submitPhoneNumber in this instance, while the session keeps the number stored in
		// onSendCodeResult.
		if (!TextUtils.isEmpty(Session.getInstance().getPhoneNumber())) {
			params.add(new BasicNameValuePair("phone", Session.getInstance().getPhoneNumber()));
		} else {
			params.add(new BasicNameValuePair("phone", phoneNumber));
		}
		params.add(new BasicNameValuePair("code", verifyEditText.getText().toString()));
		verifyCodeManager.setCallback(verifyCallback);
		Session.getInstance().setLoggedIn(false);
		verifyCodeManager.execute(params);
	}

	/**
	 * The number is copied from the field into phoneNumber here; onLoginSuccess and
	 * onSendCodeResult later store that copy in Session.
	 */
	private void submitPhoneNumber() {
		phoneLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		phoneNumber = phoneEditText.getText().toString();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		Session.getInstance().setLoggedIn(false);
		phoneLoginManager.setCallback(sendCodeCallback);
		phoneLoginManager.execute(params);
	}

	/**
	 * The code-entry shortcut ignores the readiness flags and can run on any call, even before
	 * config has loaded.
	 */
	private void proceedIfReady() {

		// A missing timestamp reads as 0, so the difference is the full current epoch time and the
		// check fails. Example: saved at T and read at T+600000 ms gives 600000 < 900000, so code
		// entry is shown; at T+1000000 the flags decide instead.
		long lastRetry = PreferencesUtil.getPreferences(this, "shg", Context.MODE_PRIVATE).getLong("lvcrt", 0);

		// A verification code was requested less than 15 minutes ago
		if (Calendar.getInstance().getTimeInMillis() - lastRetry < 900000L) {
			loadingLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.VISIBLE);
		} else if (configLoaded && versionChecked && delayElapsed) {
			// A stored token is validated through the profile request; with no token the user must
			// start at phone entry.
			if (Session.getInstance().hasToken()) {
				loadProfile();
			} else {
				loadingLayout.setVisibility(View.GONE);
				verifyLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The loader singleton gets loginCallback again before each execute, including retries from
	 * the startup error dialog.
	 */
	private void loadProfile() {

		profileLoader.setCallback(loginCallback);
		profileLoader.execute(null);
	}

	/**
	 * A forced update leaves no way past it: dismissing finishes the activity, while an optional
	 * one lets startup continue.
	 */
	protected void onUpdateDismissed() {
		if (forceUpdate) {
			SplashActivity.this.finish();
		} else {
			markVersionChecked();
		}
	}

	/**
	 * Formats the text, then spans the whole string with the byekan.ttf typeface and the pixel
	 * size of the given dimension resource.
	 */
	public SpannableString buildStyledText(String text, int smallTextSize) {
		String raw = TextFormatter.format(text);

		SpannableString spanner = new SpannableString(raw);

		// Apply the custom typeface to the span
		Typeface fontFile = FontUtils.getTypeface(this.getAssets(), "byekan.ttf");
		spanner.setSpan(new RTypefaceSpan(fontFile), 0, raw.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Apply the small text size to the span
		spanner.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(smallTextSize)), 0, raw.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanner;
	}

	/**
	 * Routing the IME action through performClick runs the same validation as tapping the button;
	 * editors other than the two fields return false, so default handling applies.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v.getId() == R.id.splash_phone_et) {
			phoneButton.performClick();
			return true;
		} else if (v.getId() == R.id.splash_verify_et) {
			verifyButton.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Errors are always logged first. A 401 clears the session and returns to phone entry; other
	 * FilmNetException errors toast their own message only when it is non-empty.
	 */
	protected void showError(Exception error) {
		Log.d(TAG, error.getMessage(), error);
		if (error instanceof FilmNetException) {
			if (((FilmNetException) error).getErrorCode() == 401) {
				Toast.makeText(SplashActivity.this, getString(R.string.invalid_token_message), Toast.LENGTH_LONG).show();
				Session.getInstance().clear(this);
				loadingLayout.setVisibility(View.GONE);
				verifyLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(((FilmNetException) error).getErrorMessage())) {
				Toast.makeText(SplashActivity.this, buildStyledText(((FilmNetException) error).getErrorMessage(), R.dimen.general_text_size_normal),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Non-FilmNetException errors get a generic connection message.
			Toast.makeText(SplashActivity.this, buildStyledText(getString(R.string.connection_error_message), R.dimen.general_text_size_normal),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * One listener serves both buttons and must branch on which. The dialog cannot be cancelled,
	 * so the user must pick one, and a failure to show it is only logged.
	 */
	private void showRetryDialog(int messageResId, int positiveLabelResId, int negativeLabelResId, @NonNull DialogInterface.OnClickListener listener) {

		try {
			new AlertDialog.Builder(this)
					.setMessage(TextFormatter.format(getString(messageResId)))
					.setCancelable(false)
					.setPositiveButton(TextFormatter.format(getString(positiveLabelResId)), listener)
					.setNegativeButton(TextFormatter.format(getString(negativeLabelResId)), listener)
					.show();
		} catch (Exception e) {
			Log.i(TAG, "Can not show dialog", e);
		}
	}

	/**
	 * Records when a code was sent; proceedIfReady compares against it for the 15-minute shortcut.
	 */
	private void saveRetryTimestamp() {

		long currentTime = Calendar.getInstance().getTimeInMillis();

		SharedPreferences preferences = PreferencesUtil.getPreferences(this, "shg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lvcrt", currentTime);
		editor.apply();
	}

	private void clearRetryTimestamp() {
		SharedPreferences preferences = PreferencesUtil.getPreferences(this, "shg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("lvcrt");
		editor.apply();
	}

	/**
	 * The keyboard is hidden only when a view has focus, since the window token comes from that
	 * view.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Three cases: a direct URL downloads the APK; any other URL opens in a browser if one
	 * resolves; otherwise the built-in default URL is downloaded.
	 */
	private void startUpdateDownload() {

		if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownloadUrl())) {

			if (updateInfo.isDirectDownload()) {

				// Download APK
				downloadTask = new ApkDownloadTask(this);
				// The returns on the direct and browser branches keep the fallback download below
				// from also running.
				downloadTask.execute(updateInfo.getDownloadUrl());
				return;
			} else {

				// Download from web
				final PackageManager packageManager = getPackageManager();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(updateInfo.getDownloadUrl()));
				if (intent.resolveActivity(packageManager) != null) {
					// The update dialog is shown again right away, so returning from the page
					// still needs a choice.
					startActivity(intent);
					// offer the update again for when the user comes back from the page
					checkVersion(updateInfo);
					return;
				}
			}
		}

		// Fallback to the default download if download url was empty or couldn't resolve
		downloadTask = new ApkDownloadTask(this);
		// Reached when updateInfo is null, its URL is empty, or no activity can view the URL.
		downloadTask.execute("http://appupdate.example/appupdate.apk");
	}

	/**
	 * True only when the archive parses with signatures, has this app's package name, and its
	 * signature array equals the installed one element by element in the same order.
	 */
	private boolean matchesInstalledPackage(String archivePath) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archive = packageManager.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Downloads to APK_PATH on a background thread. A null result means success, a String an HTTP
	 * failure and an Exception any other failure; a cancel goes to onCancelled instead of
	 * onPostExecute.
	 */
	private class ApkDownloadTask extends AsyncTask<String, Integer, Object> {

		private final Context context;
		/**
		 * Acquired in onPreExecute and released in both onPostExecute and onCancelled, so every
		 * outcome releases it.
		 */
		private PowerManager.WakeLock wakeLock;

		@Override
		protected Object doInBackground(String... sUrl) {
			return downloadApk(sUrl);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		ApkDownloadTask(Context context) {

			this.context = context;
		}

		/**
		 * Downloads apk.
		 */
		protected Object downloadApk(String... sUrl) {

			// The streams and connection are declared outside the try so the finally block can
			// close whatever was opened.
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report instead of the apk
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// The message is returned as a String instead of thrown, so onPostExecute logs
					// it without a stack trace.
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// The parent directory may not exist on first use; without mkdirs the
				// FileOutputStream would fail.
				new File(APK_PATH).getParentFile().mkdirs();
				output = new FileOutputStream(APK_PATH);

				// Reads 4 KB at a time, checking for cancellation before each write.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) {// only if total length is known
						// total is a long, so total * 100 does not overflow for large files.
						// Example: 2048000 of 4096000 bytes publishes 50; with a length of -1
						// nothing is published and the dialog stays indeterminate.
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, including a malformed URL or a write error, is returned as the
				// result; the finally block still closes the streams and disconnects.
				return e;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					Log.i(TAG, e.getMessage(), e);
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
			// Runs only after a complete download and after the streams are closed, so the whole
			// file on disk is checked before it is offered for install.
			if (!matchesInstalledPackage(APK_PATH)) {
				return new IOException("Downloaded package does not match the installed application signature");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog is an activity field so updateProgress and onPostExecute can reach it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.downloading_update_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(true);
			// Cancelling cancels the task, then does what a dismissal would: a forced update
			// finishes the activity, an optional one completes the version check.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (downloadTask != null) {
						downloadTask.cancel(true);
						if (forceUpdate) {
							((FilmNetApplication) getApplication()).setUpdateForced(true);
							SplashActivity.this.finish();
						} else {
							markVersionChecked();
						}
					}
				}
			});

			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off, so the download
			// continues.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			wakeLock.acquire();
			progressDialog.show();
		}

		protected void updateProgress(Integer... progress) {

			// Called only when the length is known, so switching to determinate progress out of
			// 100 is correct here.
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Object result) {

			// The wake lock is released and the dialog dismissed before either branch, so neither
			// stays held.
			wakeLock.release();
			progressDialog.dismiss();
			if (result != null) {
				if (result instanceof Exception) {
					Log.d(TAG, ((Exception) result).getMessage(), (Exception) result);
				} else {
					Log.d(TAG, (String) result);
				}
				// After a failure, the same update dialog is offered again, so a forced update
				// still cannot be bypassed.
				Toast.makeText(context, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
				// offer the update again: download once more, or skip it (exit when forced)
				checkVersion(updateInfo);
			} else {
				Toast.makeText(context, getString(R.string.update_complete), Toast.LENGTH_SHORT).show();
				// The verified file is handed to the package installer through its MIME type, and
				// the activity then finishes.
				Intent intent = new Intent(Intent.ACTION_VIEW)
						.setDataAndType(Uri.fromFile(new File(APK_PATH)),
								"application/vnd.android.package-archive");
				startActivity(intent);

				finish();
			}
		}

		@Override
		protected void onCancelled(Object result) {

			// Only the wake lock is released here; the progress dialog was already dismissed by
			// the cancel that led here.
			wakeLock.release();
		}
	}
}

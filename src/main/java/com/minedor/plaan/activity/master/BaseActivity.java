/*
 * Abstract base for the app's screens. onCreate locks portrait mode, sets up the action bar,
 * registers a receiver that finishes the screen on a logout broadcast, sends a screen-view hit and
 * creates the billing helper. setContentView wraps each subclass layout in a shared master layout
 * with a right-side navigation drawer. The drawer's items come from buildNavigationMenu, are
 * cached on the application, and onChildClick dispatches taps on them by item code. The action-bar
 * search, QR scan results, in-app purchase results and the charge request that follows them, error
 * toasts and analytics events are also handled here. Subclasses supply getScreenName and call
 * setContentView in their own onCreate.
 */
package com.minedor.plaan.activity.master;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontUtils;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.download.DownloadListActivity;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.home.homefagment.HomeItemsLoader;
import com.minedor.plaan.activity.htmlviewer.HtmlTextViewActivity;
import com.minedor.plaan.activity.manual.ManualActivity;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.master.navbar.NavbarItem;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.movielist.MovieListCache;
import com.minedor.plaan.activity.notification.NotificationActivity;
import com.minedor.plaan.activity.payment.charge.ChargeLoader;
import com.minedor.plaan.activity.payment.charge.ChargeRequest;
import com.minedor.plaan.activity.payment.charge.CreditSelectDialog;
import com.minedor.plaan.activity.profile.ProfileActivity;
import com.minedor.plaan.activity.setting.SettingActivity;
import com.minedor.plaan.activity.setting.aboutfilmnet.AboutPlaanActivity;
import com.minedor.plaan.activity.setting.aboutus.AboutUsActivity;
import com.minedor.plaan.activity.setting.ethicalcharter.EthicalCharterActivity;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.verification.RequestVerificationDialog;
import com.minedor.plaan.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.plaan.activity.voucher.redeem.RedeemVoucherDialog;
import com.minedor.plaan.activity.voucher.uservoucher.UserVoucherListActivity;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.components.RefreshMenuItemHelper;
import com.minedor.plaan.util.animatedexpandablelistview.AnimatedExpandableListView;
import com.minedor.plaan.util.cafe.CafeSubscription;
import com.minedor.plaan.util.cafe.PurchaseInventory;
import com.minedor.plaan.util.cafe.PurchaseResult;

import eu.livotov.zxscan.ZXScanHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the search, drawer-child, amount-selection and purchase callbacks itself, so every
 * subclass inherits them. Subclasses must provide getScreenName, which is read during this class's
 * onCreate.
 */
public abstract class BaseActivity extends ActionBarActivity implements
        SearchView.OnQueryTextListener, ExpandableListView.OnChildClickListener, CreditSelectDialog.AmountSelectListener, CafeSubscription.PurchaseListener {
    private final static String LOG_TAG = BaseActivity.class.getName();
    /**
     * Because LOG_TAG is the fully qualified class name, this action is that name with "_EXIT"
     * appended.
     */
    public final static String EXIT_ACTION = LOG_TAG + "_EXIT";


    /**
     * Read by initDrawer, onPostCreate, onResume, onKeyDown and onBackPressed. When false, the
     * drawer is locked closed and the menu and back keys fall through to default handling.
     */
    private boolean drawerEnabled = true;
    /**
     * Read only by initActionBar during onCreate to show or hide the up arrow, so changing it
     * later leaves the action bar as it was.
     */
    private boolean backEnabled = true;
    /**
     * Read in onCreateOptionsMenu to show or hide the sync item each time the menu is built.
     */
    private boolean hasSyncMenu = true;
    /**
     * Guards setContentView(int) so that master_activity is inflated and the drawer is built only
     * on the first call. Later calls only swap what sits in the container.
     */
    private boolean masterLayoutInflated = false;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence defaultTitle;
    private CharSequence currentTitle;
    protected DrawerExpandableAdapter drawerAdapter;
    private AnimatedExpandableListView drawerList;
    public DrawerLayout drawerLayout;
    private BroadcastReceiver logoutReceiver;
    private MenuItem searchMenuItem;

    /**
     * Created lazily for the first non-null item passed to showRefreshSpinner and then reused.
     * Later calls with a different item still drive the first helper.
     */
    public RefreshMenuItemHelper menuHelper;

    /**
     * Setting true makes the next setContentView(int) skip master_activity and initDrawer and
     * inflate straight into the container. Setting false makes it build both again.
     */
    protected void setMasterLayoutInflated(boolean masterLayoutInflated) {
        this.masterLayoutInflated = masterLayoutInflated;
    }

    private boolean billingEnabled = false;

    /**
     * Created in onCreate, then disposed and set to null in onDestroy. The purchase paths check
     * for null, so callbacks that arrive after destruction do nothing.
     */
    private CafeSubscription billingHelper;
    /**
     * Assigned by initAnalytics during onCreate. Both trackEvent overloads use it without a null
     * check, so they must not run before onCreate.
     */
    protected Tracker tracker;
    /**
     * Holds the most recent dialog shown by showConfirmDialog. Each new call replaces it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so that the support action bar exists before initActionBar
        // touches it.
        super.onCreate(savedInstanceState);
        // Also re-applied in onRestart, so the screen returns to portrait whenever it comes back
        // from the stopped state.
        lockPortraitOrientation();
        hideKeyboard();
        initActionBar();
        registerLogoutReceiver();
        // This calls the abstract getScreenName while the subclass's onCreate is still inside its
        // super call. The name must therefore not depend on state the subclass sets up after that
        // call.
        initAnalytics();
        billingHelper = new CafeSubscription(this);
    }

    private void lockPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Hides the soft keyboard for the window of the focused view. With no focused view it does
     * nothing.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initActionBar() {
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // backEnabled is read at this point, which is why setBackEnabled has to be called before
        // onCreate reaches here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        // Goes through the setTitle override below, so currentTitle starts as an empty string
        // until initDrawer or a subclass sets it.
        setTitle("");
    }

    /**
     * Every live instance registers in onCreate and unregisters in onDestroy. One "LOGOUT_ACTION"
     * broadcast, such as the one the drawer's exit item sends, therefore finishes every open
     * screen built on this class.
     */
    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGOUT_ACTION");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutReceiver, intentFilter);
    }

    /**
     * Error code 401 clears the session and returns to splash in a cleared task, so no earlier
     * screen is left behind it. A FilmNetException with an empty message shows nothing. Any other
     * exception is shown as a connection error.
     */
    public void showError(String tag, Exception e) {
        // Logged at debug level with the stack trace before any user-facing handling.
        Log.d(tag, e.getMessage(), e);
        if (e instanceof FilmNetException) {
            if (((FilmNetException) e).getErrorCode() == 401) {
                Toast.makeText(this, getString(R.string.invalid_token_message), Toast.LENGTH_LONG)
                        .show();
                Session.getInstance().clear(this);
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // This screen is finished after splash starts, so the user cannot press back to
                // return to a screen that needs the cleared session.
                finish();
            } else if (!TextUtils.isEmpty(((FilmNetException) e).getErrorMessage())) {
                Toast.makeText(this, createStyledText(((FilmNetException) e).getErrorMessage(), R.dimen.general_text_size_normal),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, createStyledText(getString(R.string.connection_error_message), R.dimen.general_text_size_normal),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the text through TextFormatter, then covers the whole formatted string with the
     * byekan.ttf typeface and with a pixel size read from the given dimension resource. Both spans
     * use the formatted string's length, not the input's, so they stay in range whatever
     * TextFormatter returns.
     */
    public SpannableString createStyledText(String text, int dimenResId) {
        String unstyledText = TextFormatter.format(text);
        SpannableString s = new SpannableString(unstyledText);
        Typeface font = FontUtils.getTypeface(this.getAssets(), "byekan.ttf");

        s.setSpan(new RTypefaceSpan(font), 0, unstyledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(dimenResId)), 0,
                unstyledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Needs master_activity to be inflated already, because it looks up drawer_layout and
     * left_drawer. Both setContentView overloads call it right after inflating that layout.
     */
    protected void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (AnimatedExpandableListView) findViewById(R.id.left_drawer);
        // Captured on each initDrawer call. The drawer listener shows defaultTitle while the
        // drawer is open and restores currentTitle when it closes.
        defaultTitle = currentTitle = getTitle();
        // The 0, 0 arguments are the open and close description resources. The toggle's indicator
        // is disabled below, so it serves only as a listener and an options-item hook.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, 0, 0
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(currentTitle);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(defaultTitle);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // The action_nav_menu item opens or closes the right-side drawer. Any other item
                // goes to the toggle's default handling, which BaseActivity.onOptionsItemSelected
                // relies on for non-home items.
                if (item != null && item.getItemId() == R.id.action_nav_menu) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }

        };
        // With the indicator off, the home button keeps the up arrow. The drawer is reached only
        // through action_nav_menu, the menu key or a swipe from the right edge.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        // The menu may be the map cached on the application, so every screen shares the same group
        // and child DrawerItem objects.
        drawerAdapter = new DrawerExpandableAdapter(this, buildNavigationMenu(), drawerList);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnChildClickListener(this);
        // The same lock is re-applied in onPostCreate and onResume, so a drawerEnabled value set
        // after initDrawer still takes effect at those points.
        if (!drawerEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        //  expand and collapse groups with animation
        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, long id) {
                if (drawerList.isGroupExpanded(groupPosition)) {
                    drawerList.collapseGroupAnimated(groupPosition);
                } else {
                    drawerList.expandGroupAnimated(groupPosition);
                }
                // Returning true consumes the click, so the list does not also run its own
                // non-animated expand or collapse.
                return true;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // First call only: inflate the master layout and build the drawer. Every call after that
        // only replaces the container's contents.
        if (!masterLayoutInflated) {
            super.setContentView(R.layout.master_activity);
            initDrawer();
            masterLayoutInflated = true;
        }

        // Emptying the container first means repeated calls replace the previous layout instead of
        // stacking another on top of it.
        clearContainer();
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        LayoutInflater.from(this).inflate(layoutResID, container, true);
    }

    public void clearContainer() {
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.removeAllViews();
    }

    @Override
    public void setContentView(View view) {
        // Unlike the int overload, this always re-inflates master_activity and rebuilds the
        // drawer, and it leaves masterLayoutInflated unchanged. A later setContentView(int) will
        // therefore inflate the master layout again.
        super.setContentView(R.layout.master_activity);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(view);
        initDrawer();
    }

    public void setDrawerEnabled(boolean drawerEnabled) {
        this.drawerEnabled = drawerEnabled;
    }

    /**
     * Set before super.onCreate: the back flag is read there, the sync flag with the menu.
     */
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void setHasSyncMenu(boolean hasSyncMenu) {
        this.hasSyncMenu = hasSyncMenu;
    }

    /**
     * Must run before any setContentView, because the platform rejects window features requested
     * once content has been added.
     */
    public void enableFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_items, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        // The menu resource is expected to contain both action_search and action_sync. findItem
        // returns null for a missing id, and these lines dereference the results directly.
        menu.findItem(R.id.action_sync).setVisible(hasSyncMenu);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();
        // Starts collapsed and unfocused, so the keyboard does not open just because the menu was
        // built.
        searchView.setIconified(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            // The home button navigates up through NavUtils. The target comes from
            // getParentActivityIntent, which always points to HomeActivity.
            if (item.getItemId() == android.R.id.home) {
                NavUtils.navigateUpFromSameTask(this);
                result = true;
            } else if (drawerToggle.onOptionsItemSelected(item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Can not handle options menu", e);
            trackEvent("Error", "Master Activty: " + getClass().getName(),
                    "Can not handle options menu, " + e.getClass().getSimpleName() + ": " + e.getMessage());
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle exists only after setContentView. This callback, and onPostCreate below,
        // assume the subclass set its content during onCreate.
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
        if (!drawerEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so the drawer-close listener can restore it. super.setTitle is never called, so
        // getTitle keeps returning the activity's own title, which initDrawer reads as
        // defaultTitle.
        currentTitle = title;
        SpannableString titleText = new SpannableString(title);
        getSupportActionBar().setTitle(titleText);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers screens whose content has not been set, since drawerLayout is
        // assigned only in initDrawer.
        if (!drawerEnabled && drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Reads the DrawerItem that the adapter stored in the view's value_tag and closes the drawers
     * first. It then dispatches on the item code assigned in buildNavigationMenu. Unknown codes
     * only close the drawers, and the method always returns true.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, final long id) {
        DrawerItem item = (DrawerItem) v.getTag(R.id.value_tag);
        drawerLayout.closeDrawers();

        switch (item.getCode()) {
            case 100:
                trackEvent("NAV_DRAWER", "HOME");
                // Finishes this screen unless it is already HomeActivity, but always starts a new
                // HomeActivity afterward.
                if (!(this instanceof HomeActivity)) {
                    finish();
                }
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                break;
            case 1302:
                trackEvent("NAV_DRAWER", "MY_LIST");
                Intent purchaseListIntent = MovieListActivityWithFragment.createListsIntent(this, false, true);
                startActivity(purchaseListIntent);
                break;
            case 1301:
                trackEvent("NAV_DRAWER", "WISH_LIST");
                Intent wishListIntent = MovieListActivityWithFragment.createListsIntent(this, true, false);
                startActivity(wishListIntent);
                break;
            case 1500:
                // Exit sequence: the broadcast finishes every registered screen, the session is
                // cleared, splash is started, this screen finishes, and the movie-list and
                // home-item caches are emptied.
                trackEvent("NAV_DRAWER", "EXIT", "");
                Intent closeIntent = new Intent();
                closeIntent.setAction("LOGOUT_ACTION");
                sendBroadcast(closeIntent);

                Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Session.getInstance().clear(this);
                startActivity(splashIntent);
                finish();
                MovieListCache.clearAll();
                HomeItemsLoader.clearInstances();
                break;
            case 2200:
                trackEvent("NAV_DRAWER", "PROFILE");
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case 1200:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case 1800:
                trackEvent("NAV_DRAWER", "QR_SCANNER");
                // Request code 202 is matched in onActivityResult to read the scanned code.
                ZXScanHelper.scan(this, 202);
                break;
            case 1400:
                trackEvent("NAV_DRAWER", "ABOUT_US");
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case 3200:
                trackEvent("NAV_DRAWER", "VOUCHER_LIST");
                startActivity(new Intent(this, AvailableVoucherActivity.class));
                break;
            case 3300:
                trackEvent("NAV_DRAWER", "MY_VOUCHER_LIST");
                startActivity(new Intent(this, UserVoucherListActivity.class));
                break;
            case 3400:
                trackEvent("NAV_DRAWER", "REDEEM_VOUCHER");
                new RedeemVoucherDialog(this).show();
                break;
            case 3100:
                trackEvent("NAV_DRAWER", "FAQ");
                startActivity(HtmlTextViewActivity.createIntent(this, R.string.faq_text));
                break;
            case 3900:
                trackEvent("NAV_DRAWER", "PRIVACY_POLICY");
                startActivity(HtmlTextViewActivity.createIntent(this, R.string.privacy_policy_text));
                break;
            case 2800:
                trackEvent("NAV_DRAWER", "ETHICAL_CHARTER");
                startActivity(new Intent(this, EthicalCharterActivity.class));
                break;
            case 3000:
                trackEvent("NAV_DRAWER", "SMS");
                // The support phone from the splash config becomes an "smsto:" URI, so the
                // messaging app opens addressed to that number.
                String number = ((FilmNetApplication) getApplication()).getSplashConfig().getSupportPhone();
                Uri uri = Uri.parse("smsto:" + number);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(smsIntent);
                break;
            case 2900:
                trackEvent("NAV_DRAWER", "EMAIL");
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("plain/text");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{((FilmNetApplication) getApplication()).getSplashConfig().getSupportEmail()});
                // The chooser is shown only when some activity can handle the send intent.
                // Otherwise the tap just closes the drawer.
                if (mailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(mailIntent, getString(R.string.send_filmnet_email_picker_hint)));
                }
                break;
            case 2500:
                String instagramURl = ((FilmNetApplication) getApplication()).getSplashConfig().getInstagramUrl();
                Uri instagramUri = Uri.parse("http://instagram.com/_u/" + instagramURl.replace("http://instagram.com/", ""));
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUri);
                instagramIntent.setPackage("com.instagram.android");

                // If the app is not installed, the configured URL is opened unchanged with a plain
                // view intent instead.
                if (canHandleIntent(instagramIntent)) {
                    startActivity(instagramIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramURl)));
                }
                break;
            case 2700:
                trackEvent("NAV_DRAWER", "ABOUT_PLAAN");
                startActivity(new Intent(this, AboutPlaanActivity.class));
                break;
            case 2400:
                trackEvent("NAV_DRAWER", "SETTING");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case 2300:
                trackEvent("NAV_DRAWER", "MANUAL");
                startActivity(new Intent(this, ManualActivity.class));
                break;
            case 400:
                // Category children carry a CategoryItem as their extra. Its name and id are
                // passed with the fixed values 1 and 0 between them.
                CategoryItem category = (CategoryItem) item.getExtra();
                intent = MovieListActivityWithFragment.createGenreIntent(this, category.getName(), 1, 0, category.getId());
                startActivity(intent);
                break;
            case 4500:
                // Navbar children carry a NavbarItem. Its id goes in the second position and both
                // later positions are 0, unlike the category case above.
                NavbarItem nav = (NavbarItem) item.getExtra();
                intent = MovieListActivityWithFragment.createGenreIntent(this, nav.getName(), nav.getId(), 0, 0);
                startActivity(intent);
                break;
            case 5800:
                trackEvent("NAV_DRAWER", "DOWNLOAD_MANAGER");

                intent = new Intent(this, DownloadListActivity.class);
                startActivity(intent);
                break;
            default:
                // nothing
        }
        return true;
    }


    /**
     * Opens RequestVerificationDialog with the arguments true and null.
     */
    public void showInfoDialog() {
        RequestVerificationDialog dialog = new RequestVerificationDialog(this, true, null);
        dialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is cleared and focus dropped before the search screen starts, so this screen's
        // search box is empty when the user returns.
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
        Intent searchIntent = MovieListActivityWithFragment.createSearchIntent(this, query);
        startActivity(searchIntent);
        // Returning true marks the submission as handled, so the search view takes no default
        // action of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the search view's default behavior. Results are
        // fetched only on submit.
        return false;
    }

    /**
     * Read once during onCreate by initAnalytics. An empty or null name sends no screen-view hit.
     */
    protected abstract String getScreenName();

    public void showRefreshSpinner(@Nullable MenuItem menuItem) {
        if (menuItem != null) {
            // Once created, the helper stays bound to the menu item it was first given.
            if(menuHelper == null) {
                menuHelper = new RefreshMenuItemHelper(this, menuItem);
            }
            menuHelper.start();
        }
    }

    public void hideRefreshSpinner() {
        if (menuHelper != null) {
            menuHelper.stop();
        }
    }

    protected void showWaitDialog() {
        // The dialog is indeterminate and cannot be cancelled by the user. Each call overwrites
        // progressDialog, so hideWaitDialog dismisses only the latest one.
        progressDialog = ProgressDialog.show(this,
                createStyledText(getString(R.string.wait_dialog_title), R.dimen.general_text_size_large),
                createStyledText(getString(R.string.wait_dialog_message), R.dimen.general_text_size_normal),
                true, false);
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens or closes the right-side drawer when it is enabled. When the drawer
        // is disabled, the case falls through to default and the key gets the platform's handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (drawerEnabled) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    return true;
                }
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so back first closes the drawer and only a second
        // press leaves the screen.
        if (drawerEnabled && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 202 is the QR scan started from the drawer. A cancelled scan skips this
        // block and falls through to super.
        if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                String barCode = ZXScanHelper.getScannedCode(intent);
                trackEvent("Barcode Scanned", barCode, "");
                // Only codes starting with "plaan:" are accepted. After the prefix is removed, the
                // rest must parse as an int. For example, "plaan:123" opens movie info for id 123,
                // while "plaan:abc" shows the invalid-code toast.
                if (barCode.startsWith("plaan:")) {
                    barCode = barCode.replace("plaan:", "");
                    int movieId;
                    try {
                        movieId = Integer.parseInt(barCode);
                        Movie movie = new Movie();
                        movie.setId(movieId);
                        Intent movieInfoIntent = MovieInfoActivity.createIntent(this, movie);
                        startActivity(movieInfoIntent);

                    } catch (NumberFormatException e) {
                        Toast.makeText(this, createStyledText(getString(R.string.scan_invalid_code_error_message),
                                R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
                        Log.v(LOG_TAG, e.getMessage(), e);
                    }
                } else {
                    Toast.makeText(this, createStyledText(getString(R.string.scan_not_filmnet_barcode_error_message),
                            R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 125) {
            if (billingHelper != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, intent);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns the map cached on the application when one exists. Otherwise it builds one, stores
     * it on the application and returns it, so the menu is built once per application instance.
     */
    public Map<DrawerItem, List<DrawerItem>> buildNavigationMenu() {

        final Map<DrawerItem, List<DrawerItem>> menuItems = ((FilmNetApplication) getApplication()).getMenuItemMap();
        if (menuItems == null) {
            // LinkedHashMap keeps the groups in insertion order, which is the order the drawer
            // shows them in.
            Map<DrawerItem, List<DrawerItem>> drawerItems = new LinkedHashMap<>();

            // home
            DrawerItem groupItem = new DrawerItem(0, 0, "", false);
            List<DrawerItem> homeItems = new ArrayList<>();
            homeItems.add(new DrawerItem(0, 100,
                    getString(R.string.nav_drawer_home), true, R.drawable.ic_home));
            drawerItems.put(groupItem, homeItems);

            // user account
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.nav_drawer_user_account), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_user_account);
                add(R.drawable.ic_user_account_expanded);
            }});
            List<DrawerItem> userAccountItems = new ArrayList<>();
            userAccountItems.add(new DrawerItem(1, 2200,
                    getString(R.string.nav_drawer_profile), true));
            userAccountItems.add(new DrawerItem(1, 1302,
                    getString(R.string.nav_drawer_purchased), true));
            userAccountItems.add(new DrawerItem(1, 1301, getString(R.string.nav_drawer_my_list), true));
            userAccountItems.add(new DrawerItem(1, 1500, getString(R.string.nav_drawer_exit), true));
            drawerItems.put(groupItem, userAccountItems);

            // vouchers
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.nav_drawer_voucher), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_voucher);
                add(R.drawable.icon_voucher_expanded);
            }});

            List<DrawerItem> voucherItems = new ArrayList<>();
            voucherItems.add(new DrawerItem(1, 3400, getString(R.string.nav_drawer_redeem_voucher), true));
            voucherItems.add(new DrawerItem(1, 3200, getString(R.string.nav_drawer_voucher_list), true));
            voucherItems.add(new DrawerItem(1, 3300, getString(R.string.nav_drawer_user_vouchers), true));
            drawerItems.put(groupItem, voucherItems);

            // category
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.nav_drawer_category), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_category);
                add(R.drawable.ic_category_expanded);
            }});

            // The category group is added only when the application has category items. Because
            // the built map is cached below, a map built while the list was null keeps lacking
            // this group for as long as it is returned.
            List<DrawerItem> categoryItems = ((FilmNetApplication) getApplication()).getCategoryItems();
            if (categoryItems != null) {
                drawerItems.put(groupItem, categoryItems);
            }

            //film groups for navdrawer.
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.nav_drawer_film), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_genre);
                add(R.drawable.ic_genre_expanded);
            }});
            // Same rule as for categories: the film group appears only if the application's genre
            // list is non-null when the map is first built.
            List<DrawerItem> filmGroups = ((FilmNetApplication) getApplication()).getGenreItems();
            if (filmGroups != null) {
                drawerItems.put(groupItem, filmGroups);
            }


            // download manager, scanner and notifications
            groupItem = new DrawerItem(0, 0, "", false);
            List<DrawerItem> settingItems = new ArrayList<>();
            settingItems.add(new DrawerItem(1, 5800, getString(R.string.nav_Drawer_download_manager), true, R.drawable.ic_download_manager));
            settingItems.add(new DrawerItem(1, 1800, getString(R.string.nav_drawer_scanner), true, R.drawable.ic_barcode));
            settingItems.add(new DrawerItem(1, 1200, getString(R.string.nav_drawer_notification), true, R.drawable.ic_notification_navdrawer));
            drawerItems.put(groupItem, settingItems);

            // setting
            groupItem = new DrawerItem(0, 0, "", false);
            settingItems = new ArrayList<>();
            settingItems.add(new DrawerItem(0, 2400, getString(R.string.nav_drawer_setting), true, R.drawable.ic_setting));
            drawerItems.put(groupItem, settingItems);

            // contact us
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.contact_us), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_contanc_us);
                add(R.drawable.ic_contanc_us_expanded);
            }});
            List<DrawerItem> manualItems = new ArrayList<>();
            manualItems.add(new DrawerItem(1, 3000, getString(R.string.nav_drawer_sms), true));
            manualItems.add(new DrawerItem(1, 2900, getString(R.string.nav_drawer_email), true));
            manualItems.add(new DrawerItem(1, 2500, getString(R.string.nav_drawer_insta), true));
            drawerItems.put(groupItem, manualItems);

            // about us
            groupItem = new DrawerItem(0, 0,
                    getString(R.string.nav_drawer_about_us), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_about_us);
                add(R.drawable.ic_about_us_expanded);
            }});
            List<DrawerItem> aboutItems = new ArrayList<>();
            aboutItems.add(new DrawerItem(1, 1400, getString(R.string.nav_drawer_about_us), true));
            aboutItems.add(new DrawerItem(1, 2700, getString(R.string.about_film_net), true));
            aboutItems.add(new DrawerItem(1, 2800, getString(R.string.ethical_charter), true));
            aboutItems.add(new DrawerItem(1, 3900, getString(R.string.nav_drawer_privacy_policy), true));
            aboutItems.add(new DrawerItem(1, 3100, getString(R.string.nav_drawer_faq), true));
            aboutItems.add(new DrawerItem(1, 2300, getString(R.string.nav_drawer_manual), true));

            drawerItems.put(groupItem, aboutItems);

            ((FilmNetApplication) getApplication()).setMenuItemMap(drawerItems);

            return drawerItems;
        } else {
            return menuItems;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies the portrait lock each time the stopped activity comes back.
        lockPortraitOrientation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would stay registered
        // to a destroyed activity.
        unregisterReceiver(logoutReceiver);

        if (billingHelper != null) {
            billingHelper.dispose();
            // Set to null after disposal so that late purchase or charge callbacks fail their null
            // checks and do nothing.
            billingHelper = null;
        }

    }


    /**
     * Sets the flag and locks immediately if the drawer exists. If not, initDrawer, onPostCreate
     * and onResume apply the lock later from the flag.
     */
    protected void lockDrawer() {
        setDrawerEnabled(false);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Empty hook, called after a successful charge in onPurchaseResult. Subclasses override it to
     * reload their data.
     */
    public void refresh() {

    }

    /**
     * Sends the event to the analytics tracker and to Adjust. The Adjust token is the three parts
     * joined by spaces, so ("NAV_DRAWER", "EXIT", "") yields "NAV_DRAWER EXIT " with a trailing
     * space.
     */
    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

        //adjust
        AdjustEvent adjustEvent = new AdjustEvent(category + " " + action + " " + label);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Same as the three-argument form but with an empty label. The Adjust token is "category
     * action", for example "NAV_DRAWER HOME".
     */
    public void trackEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel("")
                .build());

        //adjust
        AdjustEvent adjustEvent = new AdjustEvent(category + " " + action);
        Adjust.trackEvent(adjustEvent);
    }

    private void initAnalytics() {
        // Uses the application's app tracker. trackEvent reuses this instance for the rest of the
        // activity's life.
        tracker = ((FilmNetApplication) getApplication()).getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
        String screenName = getScreenName();

        if (!TextUtils.isEmpty(screenName)) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());

            // The screen view is also reported to Adjust as "Screen View: " followed by the name.
            AdjustEvent adjustEvent = new AdjustEvent("Screen View: " + screenName);
            Adjust.trackEvent(adjustEvent);
        }

    }

    private boolean canHandleIntent(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity needs to succeed.
        List<ResolveInfo> resolvedActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolvedActivities.size() > 0;
    }

    @Nullable
    @Override
    public Intent getParentActivityIntent() {
        // Every screen's up navigation goes to HomeActivity, whatever the manifest declares as its
        // parent.
        return new Intent(this, HomeActivity.class);
    }

    @Override
    public void onPurchaseResult(PurchaseResult purchaseResult, final PurchaseInventory inventory) {
        // On failure the message is tracked. Response code 1 shows the cancellation toast and any
        // other code shows the generic purchase error.
        if (purchaseResult.isFailure()) {
            trackEvent("Error", "Payment", purchaseResult.getMessage());
            if (purchaseResult.getResponseCode() == 1) {
                Toast.makeText(this, R.string.payment_canceled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.purchase_error_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            // ChargeRequest is a shared instance, so setting the loader and callback here replaces
            // whatever another screen set before.
            final ChargeRequest chargeRequest = ChargeRequest.getInstance();
            chargeRequest.setLoader(ChargeLoader.getInstance());
            chargeRequest.setCallback(new ResponseCallback<Boolean>() {
                @Override
                public void onError(Exception e) {
                    trackEvent("Error", "Payment", e.getMessage());
                    showError(LOG_TAG, e);
                }

                @Override
                public void onSuccess(Boolean chargeRequestResult) {
                    // The purchase is consumed and refresh is called only when the server reports
                    // true and this activity's billing helper still exists. A false result does
                    // nothing.
                    if (billingHelper != null && chargeRequestResult) {
                        trackEvent("Payment", "Bazaar", "success ");
                        Toast.makeText(BaseActivity.this, R.string.balance_increase_successfull, Toast.LENGTH_SHORT).show();
                        billingHelper.consumePurchase(inventory, null);
                        refresh();
                    }
                }
            });
            // Sends the purchases from the inventory. The outcome arrives in the callback set
            // above.
            chargeRequest.execute(inventory.getPurchases());
        }
    }

    @Override
    public void onAmountSelected(String amount) {
        // The selected amount is tracked before purchasing. Any exception from launchPurchase,
        // including a missing MD5 algorithm, shows the purchase error toast instead of
        // propagating.
        trackEvent("Payment", "Bazaar", amount);
        try {
            launchPurchase(amount);
        } catch (Exception e) {
            trackEvent("Error", "Payment", e.getMessage());
            Toast.makeText(BaseActivity.this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void launchPurchase(String amount) throws NoSuchAlgorithmException {
        if (billingHelper != null) {
            // prepare is called before every purchase, and the purchase flow reports back through
            // onActivityResult with request code 125.
            billingHelper.prepare();

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] mdbytes = md5.digest(Session.getInstance().getPhoneNumber().getBytes());
            // The developer payload is the Base64 form of the MD5 digest of the session phone
            // number's bytes. NO_WRAP keeps it on one line without a trailing newline.
            String developerPayload = Base64.encodeToString(mdbytes, Base64.NO_WRAP);

            // This activity is passed both as the launching activity and as the listener, so the
            // result arrives in onPurchaseResult.
            billingHelper.purchase(this, amount, 125, this, developerPayload);
        }
    }

    public void setBillingEnabled(boolean billingEnabled) {
        this.billingEnabled = billingEnabled;
    }

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // If the platform says a rationale should be shown, a confirm dialog explains it first and
        // the request runs only on OK. Cancel has no listener and just dismisses. Otherwise the
        // request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showConfirmDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                }
            }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }

    }

    protected void showConfirmDialog(@Nullable String title, @Nullable String description,
                                     @Nullable DialogInterface.OnClickListener positiveClick,
                                     @NonNull String positiveButton,
                                     @Nullable DialogInterface.OnClickListener negativeClick,
                                     @NonNull String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setPositiveButton(positiveButton, positiveClick);
        builder.setNegativeButton(negativeButton, negativeClick);
        // builder.show creates and displays the dialog. The reference replaces any earlier one
        // held in alertDialog.
        alertDialog = builder.show();
    }

}

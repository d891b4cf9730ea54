/*
 * Drives the app's start-up and account flows end to end under Robolectric. Each test builds real
 * activities, mostly SplashActivity, clicks their views, and waits with await until the screen,
 * the session or the server's request log shows the expected outcome. Server behaviour, such as
 * the offered versions, is set before the splash is built. Sign-in state lives in the Session
 * singleton and in SharedPreferences, which keepToken fills so that a later start can skip the
 * login screens. Robolectric only records the activities and services that a screen starts, so the
 * tests build each next screen themselves from the recorded Intent.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.home.HomeActivity;
import com.minedor.plaan.activity.master.DrawerItem;
import com.minedor.plaan.activity.movieinfo.MovieInfoActivity;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.notification.NotificationItem;
import com.minedor.plaan.activity.profile.ProfileActivity;
import com.minedor.plaan.activity.splash.SplashActivity;
import com.minedor.plaan.activity.splash.UpdateDialog;
import com.minedor.plaan.activity.tutorial.TutorialActivity;
import com.minedor.plaan.api.ServerConfig;
import com.minedor.plaan.application.FilmNetApplication;
import com.minedor.plaan.service.notification.gcm.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * Jobs 1 to 9: start, phone login, code, returning user, update, notification start, push,
 * promote popup and exit, from the launcher activity against the replacement server.
 */
public class StartAccountTest extends ApiTestBase {
    private static final String PHONE = "09121234567";

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start and resume and makes the window visible, so the splash has begun
     * its start-up by the time it is returned. The controller is dropped here, which is why the
     * web-page update test builds its own.
     */
    private SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * INVISIBLE and GONE both count as not shown. An id that is missing from the layout makes
     * findViewById return null, and the call then throws NullPointerException instead of returning
     * false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Looks only for a GET to the endpoint and says nothing of when or how often it was sent.
     */
    private boolean requested(String endpoint) {
        return server.log().contains("GET /" + endpoint);
    }

    /**
     * After login(phone) and Session.login, the two flags mark the agreement and the tutorial as
     * done, so a later splash start goes straight to Home. commit() writes synchronously, so the
     * flags are stored before the next activity reads them.
     */
    private void keepToken(String phone) throws Exception {
        login(phone);
        Session.getInstance().login(app(), true);
        app().getSharedPreferences("agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("accepted", true).putBoolean("tororial_seen", true).commit();
    }

    /** Job 1: the version check and the config, then the phone form. */
    @Test
    public void startChecksVersionLoadsConfigAndShowsPhoneForm() throws Exception {
        SplashActivity splash = splash(null);
        await(() -> shown(splash, R.id.splash_phone_layout));
        // Both the version check and the config request must have gone out by the time the phone
        // form appears.
        assertTrue(requested("versionhandler.ashx") && requested("confighandler.ashx"));
        // isDataMissing must be false, so the config answer was taken in before the form showed.
        assertFalse(((FilmNetApplication) app()).isDataMissing());
        assertFalse(shown(splash, R.id.splash_verify_layout));
    }

    /** Jobs 2 and 3: phone refused when empty or malformed, then code, agreement, tutorial, Home. */
    @Test
    public void phoneAndCodeLogInThroughAgreementAndTutorialToHome() throws Exception {
        SplashActivity splash = splash(null);
        await(() -> shown(splash, R.id.splash_phone_layout));
        EditText phone = (EditText) splash.findViewById(R.id.splash_phone_et);
        // An empty field is refused on the spot with the empty-phone error.
        splash.findViewById(R.id.splash_phone_bt).performClick();
        assertEquals(splash.getString(R.string.phone_empty_error_message), phone.getError().toString());
        // A five-digit number gets the invalid-phone error, a different message from the empty
        // case.
        type(splash, R.id.splash_phone_et, "12345");
        splash.findViewById(R.id.splash_phone_bt).performClick();
        assertEquals(splash.getString(R.string.invalid_phone_error_message), phone.getError().toString());
        assertFalse(requested("loginhandler.ashx"));

        type(splash, R.id.splash_phone_et, PHONE);
        splash.findViewById(R.id.splash_phone_bt).performClick();
        await(() -> shown(splash, R.id.splash_verify_layout));
        // The code the server issued for PHONE, read back through ApiTestBase.
        String code = smsCode(PHONE);
        // Types a code that is sure to differ from the real one: if the real code is 11111 it
        // types 22222, otherwise 11111, so a real code of 48213 gets 11111.
        type(splash, R.id.splash_verify_et, code.equals("11111") ? "22222" : "11111");
        splash.findViewById(R.id.splash_verify_bt).performClick();
        EditText verify = (EditText) splash.findViewById(R.id.splash_verify_et);
        // Awaited rather than read at once, so the test does not depend on the error being set
        // within the click.
        await(() -> verify.getError() != null);
        assertEquals(splash.getString(R.string.invalid_verification_code_error), verify.getError().toString());

        type(splash, R.id.splash_verify_et, code);
        splash.findViewById(R.id.splash_verify_bt).performClick();
        // The right code must bring up the agreement dialog, and the token must already be held
        // before anything is agreed.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Session.getInstance().hasToken());
        ShadowDialog.getLatestDialog().findViewById(R.id.agreed_bt).performClick();
        // getNextStartedActivity removes the intent from Robolectric's record, unlike
        // peekNextStartedActivity, so each start can be taken only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.tutorial_skip_bt).performClick();
        Intent home = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(HomeActivity.class, home).setup().get().isFinishing());
        // The token must also be persisted in the session preferences, not only held in memory.
        assertTrue(app().getSharedPreferences("session", Context.MODE_PRIVATE).contains("token"));
    }

    /** Job 4: a stored token goes straight to Home; an unknown one (401) back to the phone form. */
    @Test
    public void returningUserGoesHomeAndUnknownTokenBackToPhoneForm() throws Exception {
        keepToken("09121230004");
        SplashActivity splash = splash(null);
        // peek leaves the intent recorded, so the next line can still take it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(requested("tokenhandler.ashx"));
        assertFalse(shown(splash, R.id.splash_phone_layout));

        // The server rejects this token, so the second start must clear the session, return to the
        // phone form and show the invalid-token toast.
        Session.getInstance().setToken("unknown");
        SplashActivity again = splash(null);
        await(() -> shown(again, R.id.splash_phone_layout));
        assertFalse(Session.getInstance().hasToken());
        assertEquals(again.getString(R.string.invalid_token_message), ShadowToast.getTextOfLatestToast().toString());
    }

    /**
     * Job 4: a token rejected on a screen opened from Home, in a list's fragment or in the profile
     * screen itself, clears the session and starts the splash in a cleared task.
     */
    @Test
    public void tokenRejectedOnALaterScreenStartsSplashInAClearedTask() throws Exception {
        // Parallel arrays: the drawer item with codes[i] must open screens[i], so both arrays must
        // keep the same length.
        int[] codes = {1301, 2200};
        Class<?>[] screens = {MovieListActivityWithFragment.class, ProfileActivity.class};
        for (int i = 0; i < codes.length; i++) {
            // Each round signs in again, because the round before ended with the session cleared.
            keepToken("09121230014");
            SplashActivity splash = splash(null);
            await(() -> shadowOf(splash).peekNextStartedActivity() != null);
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            // The token is spoiled only after this wait, so the rejection must come from the
            // opened screen rather than from Home's own requests.
            awaitRequests();
            Session.getInstance().setToken("unknown");
            // A bare TextView serves as the clicked row and carries the DrawerItem under
            // value_tag; onChildClick gets a null parent and fixed positions.
            View item = new TextView(home.get());
            item.setTag(R.id.value_tag, new DrawerItem(1, codes[i], "", true));
            home.get().onChildClick(null, item, 1, 1, 0);
            Intent intent = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Home pauses before the new screen is built and stops after it resumes, the order
            // Android uses when one activity opens over another.
            home.pause();
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            home.stop();
            await(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            // The screen's class name labels a failure by round. The flags must be exactly
            // NEW_TASK and CLEAR_TASK, with no other flag set.
            assertEquals(screens[i].getName(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            assertFalse(Session.getInstance().hasToken());
            assertTrue(screen.isFinishing());
        }
    }

    /** Job 5: an optional update can be skipped. */
    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        // With these two versions the offer is optional: the dialog's cancel leads on to the phone
        // form.
        server.setVersions(30, 40);
        SplashActivity splash = splash(null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel_bt).performClick();
        await(() -> shown(splash, R.id.splash_phone_layout));
    }

    /** The update dialog shown again after a failed download. */
    private static Dialog updateOfferedAgain(Activity splash) {
        // Expects the failure toast and a fresh UpdateDialog already showing, and returns that
        // dialog so the caller can press its next button.
        assertEquals(splash.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof UpdateDialog && again.isShowing());
        return again;
    }

    /**
     * Job 5: a forced update downloads the APK into a folder not made yet, refuses a file not
     * signed like the app, offers the update again, and exits.
     */
    @Test
    public void forcedUpdateDownloadsTheApkOrExits() throws Exception {
        server.setVersions(40, 40);
        SplashActivity splash = splash(null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // A forced offer cannot be cancelled, so Back cannot dismiss it.
        assertFalse(shadowOf(update).isCancelable());
        // Read by reflection with a null receiver, which works because the field is static.
        Field path = SplashActivity.class.getDeclaredField("APK_PATH");
        path.setAccessible(true);
        File apk = new File((String) path.get(null));
        // The file and its folder are deleted so that the download must create the folder itself.
        // File.delete quietly returns false on a folder that still holds files, so the folder goes
        // only if it is empty.
        apk.delete();
        apk.getParentFile().delete();
        update.findViewById(R.id.update_download_bt).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The file must have been fetched and written even though it is refused afterwards.
        assertTrue(requested("appupdate.apk") && apk.isFile());
        // Cancelling a forced update ends the splash rather than going on to the phone form.
        updateOfferedAgain(splash).findViewById(R.id.update_cancel_bt).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(shown(splash, R.id.splash_phone_layout));
    }

    /**
     * Job 5: an optional update whose download the server refuses is offered again; a download
     * cancelled with the back key lets the start go on and keeps the CPU awake no longer.
     */
    @Test
    public void optionalUpdateFailedOrCancelledGoesOn() throws Exception {
        server.setVersions(30, 40);
        // The server now refuses the APK, so every download attempt in this test fails.
        server.setUpdateServed(false);
        SplashActivity splash = splash(null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_download_bt).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        updateOfferedAgain(splash).findViewById(R.id.update_download_bt).performClick();
        // Back on whatever dialog the second download opened, which cancels that download.
        ShadowDialog.getLatestDialog().onBackPressed();
        // getLatestWakeLock gives null if no wake lock was ever made, and the call would then
        // throw, so the download must have taken one and released it.
        await(() -> shown(splash, R.id.splash_phone_layout) && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Job 5: an update that the server offers as a web page opens it, and is offered again on the return. */
    @Test
    public void updateOfferedAsWebPageOpensItAndIsOfferedAgain() throws Exception {
        server.setVersions(30, 40);
        server.setUpdateDirect(false);
        // A browser that accepts VIEW on http, registered so that any check for a handler of the
        // update link can find one.
        ComponentName browser = new ComponentName("browser.example", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // The controller is kept, unlike in splash(), so the return from the browser can be driven
        // later.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.update_download_bt).performClick();
        // With direct updates off, the download button sends the APK's address in a VIEW intent
        // instead of fetching it.
        assertEquals(server.baseUrl() + "appupdate.apk", shadowOf(splash).getNextStartedActivity().getDataString());
        // Pausing, stopping, restarting and resuming plays out coming back from the browser.
        controller.pause().stop().restart().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance must be showing, not the first one reused.
        assertTrue(again != update && again.isShowing());
        again.findViewById(R.id.update_cancel_bt).performClick();
        await(() -> shown(splash, R.id.splash_phone_layout));
    }

    /**
     * message and each extra value are URL-encoded as UTF-8, the other fields are plain, and
     * content repeats the id. more holds keys and values in turn, so push("7", "7",
     * "promoteContent", json) adds one key; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle push(String type, String id, String... more) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("id", id);
        extras.putString("message", URLEncoder.encode("پیام", "UTF-8"));
        extras.putString("content", id);
        extras.putString("dateTime", "1704067200000");
        extras.putString("direct", "true");
        for (int i = 0; i < more.length; i += 2) {
            extras.putString(more[i], URLEncoder.encode(more[i + 1], "UTF-8"));
        }
        return extras;
    }

    /** Job 6: a start from a notification opens its target screen once signed in. */
    @Test
    public void startFromNotificationOpensItsTarget() throws Exception {
        keepToken("09121230006");
        // The item built from a push of type 3 with id 3 must lead to MovieInfoActivity once the
        // stored token is accepted.
        Intent intent = new Intent(app(), SplashActivity.class)
                .putExtra("FROM_NOTIFICATION", true)
                .putExtra("notification_content", new NotificationItem(push("3", "3")));
        SplashActivity splash = splash(intent);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MovieInfoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 7: the device id reaches the server; a push shows a notification, and lets the device
     * sleep again, or changes settings.
     */
    @Test
    public void pushRegistersAndShowsNotificationsOrChangesSettings() throws Exception {
        keepToken("09121230007");
        splash(null);
        // The registration id must both reach the device-id endpoint and be kept in the gcm
        // preferences.
        await(() -> requested("devidhandler.ashx"));
        assertNotNull(app().getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("gcm_reg_id", null));

        // The receive broadcast must start a service. Robolectric only records that start, so the
        // test builds GcmIntentService itself and hands it the recorded intent.
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push("1", "42")), null);
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onStart(shadowOf(app()).getNextStartedService(), 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, and the wake lock must be released afterwards.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1 && !ShadowPowerManager.getLatestWakeLock().isHeld());

        // A settings push, whose JSON push URL-encodes, must switch the base URL and turn
        // isCharkhonehEnabled off.
        service.onStart(new Intent().putExtras(push("10000", "0",
                "appSettingsNotification", "{\"baseUrl\":\"http://localhost:9/\",\"checkVersion\":false}")), 2);
        await(() -> !ServerConfig.getInstance().isCharkhonehEnabled());
        assertEquals("http://localhost:9/", ServerConfig.getInstance().getBaseUrl());
    }

    /** Jobs 7 and 8: a promote push shows the popup; the choice reaches the server. */
    @Test
    public void promotePopupSendsTheChoice() throws Exception {
        // login alone, without keepToken: no splash runs, and the popup comes straight from the
        // service.
        login("09121230008");
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onStart(new Intent().putExtras(push("7", "7", "promoteContent",
                "{\"choices\":[{\"id\":1,\"text\":\"الف\"},{\"id\":2,\"text\":\"ب\"}]}")), 1);
        // The popup is added to the window manager directly, not as an activity, so it is found in
        // the shadow's list of attached views.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        await(() -> !windows.getViews().isEmpty());
        View popup = windows.getViews().get(0);
        popup.findViewById(R.id.promote_confirmBt).performClick();
        // Confirming with no choice made must give the no-choice toast.
        assertEquals(app().getString(R.string.promote_no_choice_error), ShadowToast.getTextOfLatestToast());
        RadioGroup choices = (RadioGroup) popup.findViewById(R.id.promote_rg);
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        popup.findViewById(R.id.promote_confirmBt).performClick();
        // Detaching from the window shows that the popup closed itself after confirming.
        await(() -> !popup.isAttachedToWindow());
        assertTrue(requested("submitpromote.ashx"));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    /** Job 8: the popup closed before the server answers the confirmation stays closed; the answer is shown. */
    @Test
    public void promotePopupClosedBeforeTheAnswer() throws Exception {
        login("09121230018");
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onStart(new Intent().putExtras(push("6", "6")), 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        await(() -> !windows.getViews().isEmpty());
        View popup = windows.getViews().get(0);
        // Confirm, then close at once, so the answer arrives after the popup is gone.
        popup.findViewById(R.id.promote_confirmBt).performClick();
        popup.findViewById(R.id.promote_close_iv).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The choice was still sent, and the popup did not come back when the answer arrived.
        assertTrue(requested("submitpromote.ashx") && windows.getViews().isEmpty());
    }

    /** Job 9: exit from the drawer clears the session and returns to the splash. */
    @Test
    public void exitFromDrawerClearsSessionAndReturnsToSplash() throws Exception {
        keepToken("09121230009");
        SplashActivity splash = splash(null);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View exit = new TextView(home);
        exit.setTag(R.id.value_tag, new DrawerItem(1, 1500, "", true));
        home.onChildClick(null, exit, 1, 3, 0);
        assertFalse(Session.getInstance().hasToken());
        // The token must be gone from the session preferences as well as from memory.
        assertFalse(app().getSharedPreferences("session", Context.MODE_PRIVATE).contains("token"));
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // hasToken being false does not alone rule out a leftover value, so getToken must be null
        // too.
        assertNull(Session.getInstance().getToken());
    }
}

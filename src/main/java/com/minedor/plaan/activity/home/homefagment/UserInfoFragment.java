/*
 * Shows a footer with one of three layouts: a verification prompt while a recently requested code
 * may still be pending, the user's phone number and credit when the session is logged in and
 * verified, or a guest layout otherwise. The profile comes from a shared ProfileCache whose
 * fetcher and callback are set when the view is created. onResume reattaches the callback and
 * reloads the profile, and onStop detaches the callback. The verification dialogs report back
 * through onDismiss and verifyListener, and both recompute the visible layout.
 */
package com.minedor.plaan.activity.home.homefagment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseFragment;
import com.minedor.plaan.activity.profile.Profile;
import com.minedor.plaan.activity.profile.load.ProfileCache;
import com.minedor.plaan.activity.profile.load.ProfileLoader;
import com.minedor.plaan.activity.verification.RequestVerificationDialog;
import com.minedor.plaan.activity.verification.VerificationDialog;
import com.minedor.plaan.activity.verification.VerificationResponse;
import com.minedor.plaan.util.PreferencesUtil;

import java.util.Calendar;

public class UserInfoFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, ResponseCallback<Profile> {

    private static final String TAG = UserInfoFragment.class.getName();
    private View footerView;
    private View userLayout;
    private View guestLayout;
    private View verificationLayout;
    private TextView phoneText;
    private TextView creditText;
    /**
     * Shared profile cache; it holds the last loaded profile so updateVisibility can show it
     * before a new load returns.
     */
    private ProfileCache profileLoader = ProfileCache.forId(1);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);

        // A footer view kept from an earlier onCreateView is detached from its old parent before a
        // new one is inflated.
        if (footerView != null) {
            ViewGroup parent = (ViewGroup) footerView.getParent();
            if (parent != null)
                parent.removeView(footerView);
        }
        try {
            footerView = layoutInflater.inflate(R.layout.user_info_footer_fragment, viewGroup, false);
        } catch (InflateException ie) {
            Log.e(TAG, ie.getMessage(), ie);
        }
        setupLoader();
        setupViews();
        return footerView;
    }

    private void setupLoader() {
        profileLoader.setFetcher(ProfileLoader.forId(1));
        profileLoader.setCallback(this);
    }

    private void setupViews() {
        userLayout = footerView.findViewById(R.id.user_info_user_layout);
        guestLayout = footerView.findViewById(R.id.user_info_guest_layout);
        verificationLayout = footerView.findViewById(R.id.user_info_verification_layout);

        footerView.findViewById(R.id.user_info_verify_bt).setOnClickListener(this);
        footerView.findViewById(R.id.user_info_get_code_bt).setOnClickListener(this);
        phoneText = (TextView) footerView.findViewById(R.id.user_info_cell_tv);
        creditText = (TextView) footerView.findViewById(R.id.user_info_credit_tv);

        updateVisibility();
    }

    private void updateVisibility() {
        SharedPreferences prf = PreferencesUtil.getPreferences(getActivity(), "shg", 0);
        // The time of the last code request defaults to 0 when none was saved, which lies far more
        // than 15 minutes in the past, so the verification layout stays hidden.
        long smsTryTime = prf.getLong("lvcrt", 0L);
        // A code was requested less than 15 minutes ago: show the verification layout
        if (Calendar.getInstance().getTimeInMillis() - smsTryTime < 900000L) {
            verificationLayout.setVisibility(View.VISIBLE);
            guestLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
        } else {
            verificationLayout.setVisibility(View.GONE);
            if (com.minedor.plaan.activity.auth.Session.getInstance().isLoggedIn() && com.minedor.plaan.activity.auth.Session.getInstance().isVerified()) {
                userLayout.setVisibility(View.VISIBLE);
                guestLayout.setVisibility(View.GONE);
                // Any cached profile fills the user layout right away; the load started in
                // onResume replaces it on success.
                if (profileLoader.getProfile() != null)
                    showProfile(profileLoader.getProfile());
            } else {
                userLayout.setVisibility(View.GONE);
                guestLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_verify_bt:
                RequestVerificationDialog rvd = new RequestVerificationDialog(getActivity(), false, verifyListener);
                rvd.setOnDismissListener(this);
                rvd.show();
                break;
            case R.id.user_info_get_code_bt:
                VerificationDialog vd = new VerificationDialog(getActivity(), verifyListener);
                vd.setOnDismissListener(this);
                vd.show();
                break;
        }
    }

    /**
     * A successful verification recomputes which layout is shown; errors change nothing here.
     */
    private ResponseCallback<VerificationResponse> verifyListener = new ResponseCallback<VerificationResponse>() {
        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess(VerificationResponse result) {
            refreshVisibility();
        }
    };


    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Returns false after starting the reload, so other handlers of the same item still
        // receive it.
        if (item.getItemId() == R.id.action_sync && profileLoader != null) {
            result = false;
            loadProfile();
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Profile result) {
        profileLoader.setProfile(result);
        showProfile(result);
    }

    /**
     * When the session has no phone number yet, it takes the one from the profile and calls login
     * again with the current logged-in state. The credit shown is the profile value divided by
     * ten, followed by the tomans string.
     */
    protected void showProfile(Profile result) {
        if (TextUtils.isEmpty(com.minedor.plaan.activity.auth.Session.getInstance().getPhoneNumber())) {
            com.minedor.plaan.activity.auth.Session.getInstance().setPhoneNumber(result.getPhoneNumber());
            com.minedor.plaan.activity.auth.Session.getInstance().login(getActivity(), com.minedor.plaan.activity.auth.Session.getInstance().isLoggedIn());
        }
        this.phoneText.setText(result.getPhoneNumber());
        this.creditText.setText(getString(R.string.credit) + ": " + result.getCredit() / 10 + " " + getString(R.string.tomans));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (profileLoader != null) {
            profileLoader.setCallback(this);
            // Every resume starts a fresh profile load.
            loadProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (profileLoader != null)
            profileLoader.setCallback(null);
    }

    public void loadProfile() {
        if (profileLoader != null)
            profileLoader.load(null);
    }

    public void refreshVisibility() {
        updateVisibility();
    }

    /**
     * Closing either verification dialog, whatever the outcome, recomputes which layout is shown.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        refreshVisibility();
    }
}

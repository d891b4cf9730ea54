/*
 * Loads the profile when created and fills its views when the load succeeds. The save button posts
 * the name and e-mail through the shared SaveCache, the pick button opens the system picker, and
 * the remove button sends no picture. A picked image is copied to a cache file and uploaded
 * through the shared PicCache with PicLoader. After an upload succeeds the profile is loaded
 * again, so the new picture shows. Every failure goes to showError with this class's TAG.
 */
package com.minedor.plaan.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;
import com.minedor.plaan.activity.profile.load.ProfileLoader;
import com.minedor.plaan.activity.profile.picture.PicCache;
import com.minedor.plaan.activity.profile.picture.PicLoader;
import com.minedor.plaan.activity.profile.save.ProfileSaver;
import com.minedor.plaan.activity.profile.save.SaveCache;
import com.minedor.plaan.api.Urls;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's profile: phone, credit and picture, and the name and e-mail, which can be saved.
 * A picture picked from the device is uploaded; the picture can also be removed.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<Profile> {
    private static final String TAG = ProfileActivity.class.getName();
    /**
     * Request code that identifies the picker's result in onActivityResult.
     */
    private static final int PICK_PICTURE = 301;
    /**
     * One request reused by every refresh, with this activity as the callback for profile results.
     */
    private final BaseRequest<Profile> profileLoader = new BaseRequest<>(ProfileLoader.forId(1), this);
    private TextView phoneText;
    private TextView creditText;
    private ImageView pictureImage;
    private EditText nameInput;
    private EditText emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        phoneText = (TextView) findViewById(R.id.profile_phone_tv);
        creditText = (TextView) findViewById(R.id.profile_credit_tv);
        pictureImage = (ImageView) findViewById(R.id.profile_picture_iv);
        nameInput = (EditText) findViewById(R.id.profile_name_et);
        emailInput = (EditText) findViewById(R.id.profile_email_et);
        findViewById(R.id.profile_save_bt).setOnClickListener(this);
        findViewById(R.id.profile_picture_remove_bt).setOnClickListener(this);
        findViewById(R.id.profile_picture_pick_bt).setOnClickListener(this);
        refresh();
    }

    @Override
    public void refresh() {
        // Sends null parameters, which ResponseLoader allows.
        profileLoader.load(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_save_bt) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("name", nameInput.getText().toString()));
            params.add(new BasicNameValuePair("email", emailInput.getText().toString()));
            // SaveCache is shared, so its loader and callback are set again on every save. The
            // callback holds this activity and is read when the result arrives.
            SaveCache saver = SaveCache.getInstance();
            saver.setLoader(ProfileSaver.getInstance());
            saver.setCallback(new ResponseCallback<Boolean>() {
                @Override
                public void onError(Exception e) {
                    showError(TAG, e);
                }

                @Override
                public void onSuccess(Boolean saved) {
                    Toast.makeText(ProfileActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                }
            });
            // Each tap starts a new task, so tapping twice saves twice.
            saver.execute(params);
        } else if (v.getId() == R.id.profile_picture_pick_bt) {
            // ACTION_GET_CONTENT with an image MIME type lets any app that offers images answer.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
        } else if (v.getId() == R.id.profile_picture_remove_bt) {
            sendPicture(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PICTURE) {
            // Results for other request codes go to the base class, and a cancelled or empty pick
            // does nothing.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked picture is copied to a file, which PicLoader sends as the "file" part.
            File file = new File(getCacheDir(), "profile_picture");
            // The fixed file name means each pick overwrites the previous copy. Both streams close
            // when the block ends, including on failure.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                showError(TAG, e);
                // Nothing is uploaded when the copy fails.
                return;
            }
            // Reached only after a complete copy.
            sendPicture(file);
        }
    }

    /**
     * Uploads the file as the new picture; without a file the picture is removed.
     */
    private void sendPicture(File file) {
        // The file is put on the shared PicLoader before the request runs. A null file here is the
        // removal case.
        PicLoader.getInstance().setFile(file);
        PicCache picture = PicCache.getInstance();
        picture.setLoader(PicLoader.getInstance());
        picture.setCallback(new ResponseCallback<String>() {
            @Override
            public void onError(Exception e) {
                showError(TAG, e);
            }

            @Override
            public void onSuccess(String path) {
                // Reloads the profile so the changed picture shows.
                refresh();
            }
        });
        // No parameters are sent; the picture travels through PicLoader.
        picture.execute(null);
    }

    @Override
    public void onError(Exception e) {
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Profile profile) {
        phoneText.setText(profile.getPhoneNumber());
        // Credit is in rials, and integer division by 10 gives tomans: 12345 becomes 1234.
        creditText.setText(getString(R.string.credit) + ": " + profile.getCredit() / 10 + " " + getString(R.string.tomans));
        nameInput.setText(profile.getName());
        emailInput.setText(profile.getEmail());
        // A null or empty image clears the view instead of loading anything.
        if (TextUtils.isEmpty(profile.getImage())) {
            pictureImage.setImageDrawable(null);
        } else {
            // The image field is appended to the image handler's base URL.
            ImageLoader.getInstance().displayImage(Urls.getImageHandlerUrl() + profile.getImage(), pictureImage);
        }
    }

    @Override
    protected String getScreenName() {
        return "Profile";
    }
}

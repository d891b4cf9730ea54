/*
 * Keeps one request object per user id, each holding the Profile last stored with setProfile, or
 * null before that. forId creates the entry on first use with no loader or callback.
 */
package com.minedor.plaan.activity.profile.load;

import android.util.SparseArray;

import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.activity.profile.Profile;

public class ProfileCache extends BaseRequest<Profile> {

    /**
     * Filled only by forId and never emptied, so an id keeps the same instance, and its stored
     * Profile, for the life of the process.
     */
    private static SparseArray<ProfileCache> instances = new SparseArray<>();
    private Profile profile;

    public ProfileCache(ResponseLoader<Profile> loader, ResponseCallback<Profile> listener) {
        super(loader, listener);
    }

    public static ProfileCache forId(int userId) {
        if (instances.get(userId) == null) {
            instances.put(userId, new ProfileCache(null, null));
        }
        return instances.get(userId);
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}

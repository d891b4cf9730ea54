/*
 * Obtains this device's GCM registration id and reports it to the server on every call. It reuses
 * the id cached in the private "gcm" preferences, or registers with GCM and caches the new id.
 * ResponseLoader.load forwards its parameters straight to register.
 */
package com.minedor.plaan.service.notification.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.api.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GcmRegisterService implements ResponseLoader {
    private Context context;

    @Override
    public Object load(List params) throws IOException {
        return register(params);
    }

    public GcmRegisterService(Context context) {
        this.context = context;
    }


    private static String getStoredRegId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        return prefs.getString("gcm_reg_id", null);
    }

    /**
     * Returns the result of commit; register ignores it, so a failed write only means the next
     * call registers again.
     */
    static boolean storeRegId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_reg_id", regId);
        return editor.commit();
    }


    /**
     * The params argument is not used; the only parameter sent is DeviceKey. Any failure,
     * including a null context, is logged under "REGID" and rethrown to the caller.
     */
    public String register(List<NameValuePair> params) throws IOException {
        String regId = null;
        try {

            if (context == null)
                throw new NullPointerException("Context can not be null, set context before using this service");
            regId = getStoredRegId(context);
            if (TextUtils.isEmpty(regId)) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // GCM Sender Id
                regId = gcm.register("YOUR_GCM_SENDER_ID");
                storeRegId(context, regId);
            }

            // send key to server
            sendRegIdToServer(regId);
        } catch (Exception ex) {
            Log.e("REGID", "callService: " + ex.getMessage(), ex);
            throw ex;
        }
        return regId;
    }

    private void sendRegIdToServer(String regId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("DeviceKey", regId));
        // A GET to DevIDHandler.ashx whose response is discarded.
        HttpHelper.get("DevIDHandler.ashx", params);
    }

}

/*
 * Stand-in for the MSA device-identifier SDK (a device service, not rebuilt here): it accepts only
 * a certificate in PEM form, and answers with ids made once on this device, supported only after
 * an accepted certificate.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;
import java.util.regex.Pattern;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";
    private static final Pattern PEM_CERTIFICATE = Pattern.compile(
            "-----BEGIN CERTIFICATE-----\\s+[A-Za-z0-9+/=\\s]+-----END CERTIFICATE-----");
    private static boolean certAccepted = false;

    public static boolean InitCert(Context context, String cert) {
        certAccepted = cert != null && PEM_CERTIFICATE.matcher(cert).find();
        Log.d(TAG, "InitCert accepted:" + certAccepted);
        return certAccepted;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final boolean supported = certAccepted;
        final SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public boolean isLimited() {
                return false;
            }

            @Override
            public String getOAID() {
                return deviceId(prefs, "oaid");
            }

            @Override
            public String getVAID() {
                return deviceId(prefs, "vaid");
            }

            @Override
            public String getAAID() {
                return deviceId(prefs, "aaid");
            }
        });
        return supported ? 0 : -1;
    }

    /** An id made once on this device and kept. */
    private static synchronized String deviceId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}

/*
 * Supplies the certificate text that the device-identifier SDK needs, starts that SDK and stores
 * the identifiers it reports in StartupConfig. initPem loads the certificate once, preferring a
 * copy saved earlier in the app's files directory over the one bundled in assets, and keeps its
 * MD5. setPemData accepts a new certificate only when its MD5 matches the given digest, saves it
 * and then calls initSDK. initSDK passes the certificate to MdidSdkHelper and asks for the
 * identifiers on a background thread. All state lives in one lazily created instance.
 */
package com.misarel.happyfish.OAID;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.utils.MD5Helper;
import com.misarel.poseidon.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAIDController {
    /**
     * Created on the first getInstance call; every caller shares the flags and certificate fields
     * below.
     */
    private static OAIDController mInstance = null;
    private static String TAG = "OAIDController";

    private Activity mActivity = null;

    /**
     * mInitPem turns true once certificate loading finishes without throwing. mInit turns true
     * only after the SDK reports usable identifiers, so initSDK keeps trying until then.
     */
    private boolean mInitPem = false;
    private boolean mInit = false;
    /**
     * Both start as empty strings, and each loader sets them together, so mOaidMd5 is the digest
     * of mOaidPem once a certificate is loaded.
     */
    private String mOaidPem = "";
    private String mOaidMd5 = "";

    public static OAIDController getInstance() {
        if (mInstance == null) {
            mInstance = new OAIDController();
        }
        return mInstance;
    }

    public void initPem() {
        if (mInitPem) {
            return;
        }

        try {
            // A certificate saved by writePem at this path takes priority over the bundled asset,
            // so an updated certificate is used again after a restart.
            String oaidCertPemPath = MainActivityHolder.ACTIVITY.getFilesDir() + "/oaid.cert.pem";
            // 判断本地是否已有pem文件
            if (FileUtils.fileExists(oaidCertPemPath)) {
                // 加载本地已有pem文件
                loadLocalPem();
            } else {
                // 加载apk自带pem文件
                mOaidPem = loadPemFromAssetFile(MainActivityHolder.ACTIVITY.getApplicationContext(), "data/oaid.cert.pem");
                mOaidMd5 = MD5Helper.MD5(mOaidPem);
            }
            // This is reached even when loadLocalPem failed to read the file, because that method
            // catches its own exceptions and leaves the fields unchanged.
            mInitPem = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "initPem error");
        }
    }

    public void initSDK(Activity activity) {
        if (mInit) {
            return;
        }

        // The activity is kept so the background thread below can get its application context
        // later.
        mActivity = activity;

        // The certificate has to be loaded here, because InitCert below reads mOaidPem.
        initPem();

        try {
            // On releases older than Android 10 (API 29), nothing is started and mInit stays
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                System.loadLibrary("msaoaidsec");

                MdidSdkHelper.InitCert(mActivity.getApplicationContext(), mOaidPem);

                // InitSdk runs on a new thread and reports through the listener, so the
                // StartupConfig values appear only after initSDK has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MdidSdkHelper.InitSdk(mActivity.getApplicationContext(), true, new IIdentifierListener() {
                            @Override
                            public void onSupport(IdSupplier _supplier) {
                                Log.d(TAG, "OnSupport ,_supplier:" + _supplier);
                                if (_supplier != null) {
                                    Log.d(TAG, "OnSupport ,isSupported:" + _supplier.isSupported() + ",isLimited:" + _supplier.isLimited());
                                }
                                // Identifiers are stored only when the supplier is non-null,
                                // supported and not limited. Otherwise nothing is saved and mInit
                                // stays false, so a later initSDK call tries again.
                                if (_supplier != null && _supplier.isSupported() && !_supplier.isLimited()) {

                                    StartupConfig.setOAID(_supplier.getOAID());
                                    StartupConfig.setVAID(_supplier.getVAID());
                                    StartupConfig.setAAID(_supplier.getAAID());

                                    Log.d(TAG, "oaid: " + _supplier.getOAID());
                                    Log.d(TAG, "vaid: " + _supplier.getVAID());
                                    Log.d(TAG, "aaid: " + _supplier.getAAID());
                                    mInit = true;
                                }
                            }

                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset line by line and adds '\n' after every line, the last one included, so the
     * original line endings become '\n'. Returns an empty string if opening or reading the asset
     * fails.
     */
    public static String loadPemFromAssetFile(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }

    /**
     * Overwrites the file at the path initPem checks first. An IO failure is only logged.
     */
    public static void writePem(String pem) {
        try {
            String oaidCertPemPath = MainActivityHolder.ACTIVITY.getFilesDir() + "/oaid.cert.pem";
            FileUtils.writeStringToFile(new File(oaidCertPemPath), pem);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "writePem failed");
        }

    }

    /**
     * initPem runs first so the current certificate state exists. The new pem is kept, saved and
     * passed to initSDK only when its MD5 equals md5; otherwise nothing changes. If the SDK has
     * already reported identifiers, initSDK returns at once and the saved pem is picked up by
     * initPem on a later start.
     */
    public void setPemData(String pem, String md5) {
        initPem();
        try {
            if (MD5Helper.MD5(pem).equals(md5)) {
                mOaidPem = pem;
                mOaidMd5 = md5;
                writePem(pem);
                initSDK(MainActivityHolder.ACTIVITY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the certificate on demand so callers can compare digests; the result is empty while
     * nothing is loaded.
     */
    public String getCurrentPemMd5() {
        initPem();
        return mOaidMd5;
    }

    /**
     * Reads the saved copy and its digest. A failure is logged and leaves both fields unchanged.
     */
    private void loadLocalPem() {
        try {
            String oaidCertPemPath = MainActivityHolder.ACTIVITY.getFilesDir() + "/oaid.cert.pem";
            mOaidPem = FileUtils.readFileToString(new File(oaidCertPemPath));
            mOaidMd5 = MD5Helper.MD5(mOaidPem);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "There is no pem file locally");
        }
    }
}

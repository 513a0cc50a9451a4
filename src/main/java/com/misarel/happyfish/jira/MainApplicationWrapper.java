/*
 * Runs the application's startup work and keeps the Application and its context in static fields
 * for the static helpers. attachBaseContext initializes StartupConfig, whose flags onCreate later
 * reads. onCreate does its initialization only in the main process: metadata, the manager setups,
 * load-step reports and optional controllers loaded by reflection. initAfterAgreePolicy holds the
 * setup that waits until the privacy policy is accepted, and the referrer value is kept in shared
 * preferences. The helpers at the end wipe local data, print the call stack and exit, or schedule
 * a restart through AlarmManager and then exit.
 */
package com.misarel.happyfish.jira;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.misarel.happyfish.Debug.AppLifeTimeMgr;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.FileUtils;
import com.misarel.poseidon.MetaInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

public class MainApplicationWrapper {
    /**
     * Static so the static helpers below can reach the application. It is set only by the
     * constructor, so those helpers need an instance to have been created first.
     */
    public static Application application;
    /**
     * Stays null until attachBaseContext or the main-process branch of onCreate assigns it. While
     * it is null, the referrer helpers store nothing and read only an empty string.
     */
    public static Context context = null;

    private static final String TAG = MainApplicationWrapper.class.getSimpleName();
    private static final String REFERRER_KEY = "refferrer";
    private static final String PREF_KEY = "com.misarel.happyfish.ReferrerReciever";

    /**
     * Holds the Intent passed to setStartIntent so it can be read later; this class only stores
     * and returns it.
     */
    private static Intent startIntent = null;

    public static Intent getStartIntent() {
        Log.d(TAG, TAG + " getStartIntent:" + (startIntent == null ? "null" : startIntent.toString()));
        return startIntent;
    }

    public static void setStartIntent(Intent intent) {
        startIntent = intent;
        Log.d(TAG, TAG + " setStartIntent:" + (startIntent == null ? "null" : startIntent.toString()));
    }

    public MainApplicationWrapper(Application app) {
            application = app;
    }

    public void attachBaseContext(Context base) {
        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() start");
        // StartupConfig is initialized from the base context before anything else, because
        // onCreate reads its SDK flags.
        StartupConfig.init(base);
		Log.d(TAG, TAG + " StartupConfig init 1...");
        // onCreate assigns this again in the main process.
        context = application.getApplicationContext();
        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() context:" + (context == null ? "null" : context.toString()));
        Log.d(TAG, String.format("cpu:%s ,SDK_INT:%d", Build.CPU_ABI, Build.VERSION.SDK_INT));
        Log.d(TAG, ">>>>>MainApplicationWrapper attachBaseContext() end");
    }

    public void onCreate() {
        //创建进程的过程中，也会执行到这里，需要判断这个进程是不是主进程
        String processName = getCurrentProcessNameByFile(application);
        String packageName = application.getPackageName();
        if (processName == null || !processName.equals(packageName)) {
            //表示非主进程
            Log.d(TAG, "new process create ,processName=" + processName);
        }  else {
            Log.d(TAG, "package process create");
            Log.d(TAG, ">>>>>MainApplicationWrapper onCreate() ");
            context = application.getApplicationContext();
            Log.d(TAG, ">>>>>MainApplicationWrapper onCreate() context:" + (context == null ? "null" : context.toString()));
            Log.d(TAG, TAG + " MetaInfo init...1");
            // MetaInfo is set up before isNewInstalled is queried below.
            MetaInfo.init(context);
            Log.d(TAG, TAG + " MetaInfo init...2");
            BuglyManager.initBugly(context);
            // first_open is posted only when MetaInfo reports a fresh install.
            if (MetaInfo.isNewInstalled()) {
                DCProcessor.postInstallToDC("first_open", "");
            }

            // Load step 1 is posted here and step 10 at the end of this branch, around the setup
            // steps between them.
            DCProcessor.postAppLoadStepToDC(1);

            AppLifeTimeMgr.getInstance().onAppLaunch();
            // The controller is looked up by name. A ClassNotFoundException is ignored, so startup
            // goes on when the class is not in the build; any other failure is only printed.
            try {
                Class<?> clazz = Class.forName("com.misarel.happyfish.offerwall.AppsflyerCtl");
                Method method = clazz.getMethod("getInstance");
                Object ctl = method.invoke(null);
                method = clazz.getMethod("init", Application.class);
                method.invoke(ctl, application);
            } catch (ClassNotFoundException ee) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each optional controller is loaded only when its StartupConfig flag is set, through
            // getInstance and then an init method that takes the Application. Unlike the block
            // above, a missing class here is printed too.
            if (StartupConfig.isSDKxiaomiEnabled()) {
                try {
                    Class<?> clazz = Class.forName("com.misarel.happyfish.sdk.Mi.SDKMiController");
                    Method method = clazz.getMethod("getInstance");
                    Object o = method.invoke(null);
                    method = clazz.getMethod("initMiSdk", Application.class);
                    method.invoke(o, application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (StartupConfig.isSDKTikTokEnabled()) {

                try {
                    Class<?> clazz = Class.forName("com.misarel.happyfish.sdktiktok.SDKTikTokController");
                    Method method = clazz.getMethod("getInstance");
                    Object o = method.invoke(null);
                    method = clazz.getMethod("initSdk", Application.class);
                    method.invoke(o, application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 设置程序启动完成
            DCProcessor.postAppLoadStepToDC(10);
        }
    }

    /**
     * 同意隐私政策后可能需要初始化调用的接口
     */
    public static void initAfterAgreePolicy() {
        // Both calls are made by reflection, and each only when its StartupConfig flag is on. Any
        // failure is printed and the next step still runs.
        if(StartupConfig.isSDK360Enabled()) {
            try {
                Class clazz = Class.forName("com.qihoo.gamecenter.sdk.matrix.Matrix");
                Method method = clazz.getMethod("initInApplication", Application.class);
                method.invoke(null,application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (StartupConfig.isSDKTencentEnabled()) {
            //应用宝敏感权限申请
            try {
                Class clazz = Class.forName("com.tencent.ysdk.api.YSDKApi");
                // The lookup uses Boolean.class, so it matches only a boxed Boolean parameter; the
                // true below is autoboxed to fit it.
                Method method = clazz.getMethod("setSensitivePermissionSwitchStatus",Boolean.class);
                method.invoke(null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs unconditionally after the optional steps above, using the stored application.
        IPayManagerProxy.getInstance().initWhenApp(application);
    }

    public static void saveReferrerValue(String value) {
        if (context != null)
        {
            // commit writes synchronously. The value is dropped when context is null.
            SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(REFERRER_KEY, value);
            editor.commit();
        }
    }

    public static String getReferrerValue() {
        String ret = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            // A saved value is returned when one exists, otherwise the default "googleplay". With
            // a null context the result is an empty string.
            ret = prefs.getString(REFERRER_KEY, "googleplay");
        }
        return  ret;
    }

    //获取当前进程名
    private static String getCurrentProcessNameByFile(Context context) {
        String procName = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            procName = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any read failure the package name is returned, so onCreate then treats this
            // process as the main one.
            procName = context.getApplicationContext().getPackageName();
        }
        return procName;
    }

    public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
    }

    public void onTerminate()
    {
    }

    public static void clearUserData() {
        // Resolves to a "data" directory next to the app's files directory, and deletes it before
        // clearing the last-sim-account flag.
        String sharedPath = application.getFilesDir() + "/../data";
        File sharedFile = new File(sharedPath);
        FileUtils.deleteFile(sharedFile);
        AppLifeTimeMgr.getInstance().setIsLastSimAccount(false);
    }

    public static void quit() {
        // A new Throwable captures the current call stack, so the chain of callers that led to
        // quit is printed to standard output before the exit.
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        if (stackElements != null)
        {
            for (int i = 0; i < stackElements.length; i++) {
                System.out.print(stackElements[i].getClassName() + "\t");
                System.out.print(stackElements[i].getFileName() + "\t");
                System.out.print(stackElements[i].getLineNumber() + "\t");
                System.out.println(stackElements[i].getMethodName());
                System.out.println("-----------------------------------");
            }
        }

        int myPid = android.os.Process.myPid();
        Log.i(TAG, "exit ..., pid: " + myPid);
        // System.exit(0) ends the whole process, so nothing after a quit call runs in the caller.
        System.exit(0);
    }

    public static void rebootApp()
    {
        // Uses the static context, so attachBaseContext or onCreate must have run first. The alarm
        // fires the restart intent 1000 ms from now, and quit then ends the process so that the
        // pending alarm relaunches the app.
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, MainActivity.getRestartIntent());
        quit();
    }
}

/*
 * Loads plugin APK files at runtime and launches their activities through a host-side proxy
 * activity. loadApk reads the archive's package info. preparePluginEnv then builds a
 * DexClassLoader, a reflectively created AssetManager and PluginResources, and caches the
 * resulting PluginPackage by package name in mPackagesHolder. startPluginActivityForResult looks
 * the package up in that cache, loads the plugin class and a proxy class from its loader, and
 * starts the proxy with extras that name the plugin class and package. A plugin must be loaded
 * before its activities can be started, or the start returns START_RESULT_NO_PKG.
 */
package com.pl.pllib.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.dynamic.plugin.runtime.PluginContext;
import com.dynamic.plugin.runtime.PluginClassLoaderHolder;
import com.dynamic.plugin.runtime.PluginPackage;
import com.dynamic.plugin.runtime.PluginResources;
import com.cs.bd.commerce.util.ExternalActivityUtil;
import com.pl.ext.PLExtActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class DLPluginManager {
    private static final String TAG = "DLPluginManager";
    /**
     * Return codes of startPluginActivityForResult; only START_RESULT_SUCCESS means an activity
     * start was attempted.
     */
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_CLASS = 2;
    public static final int START_RESULT_TYPE_ERROR = 3;

    private Context mContext;
    private int mResult;
    /**
     * Loaded plugins keyed by package name, filled by preparePluginEnv and read by getPackage,
     * getPackageContext and the start path; it is a plain HashMap with no locking.
     */
    private final HashMap<String, PluginPackage> mPackagesHolder = new HashMap<>();
    @Deprecated
    private final int mFrom = 1;
    private String mNativeLibDir = null;

    private static DLPluginManager sInstance;
    private String dexOutputPath;

    private DLPluginManager(Context context) {
        this.mContext = context.getApplicationContext();
        // Private directory passed to each DexClassLoader as its native library search path.
        this.mNativeLibDir = this.mContext.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Creates the single instance on the first call, from the application context; later calls
     * return it unchanged and ignore their argument, so the manager and its package cache outlive
     * any one Activity.
     */
    public static DLPluginManager getInstance(Context context) {
        synchronized (DLPluginManager.class){
            if (sInstance == null){
                synchronized (DLPluginManager.class){
                    if (sInstance == null){
                        Context appContext = context;
                        if (appContext instanceof Activity){
                            appContext = context.getApplicationContext();
                        }
                        sInstance = new DLPluginManager(appContext);
                    }
                }
            }
        }
        return sInstance;
    }

    public PluginPackage loadApk(String apkPath){
        // Reads the manifest of an APK file that is not installed; an archive that cannot be
        // parsed gives null, which callers must check.
        PackageInfo packageInfo = this.mContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        return packageInfo == null ? null : preparePluginEnv(packageInfo, apkPath);
    }

    private PluginPackage preparePluginEnv(PackageInfo packageInfo, String apkPath){
        // A package name already in the cache returns the existing entry without looking at
        // apkPath, so loading a new APK with the same package name keeps the old classes and
        // resources.
        PluginPackage wrapper = this.mPackagesHolder.get(packageInfo.packageName);
        if (wrapper != null) {
            return wrapper;
        } else {
            DexClassLoader dexClassLoader = this.createDexClassLoader(apkPath);
            // The loader is published through the shared holder and read back below, so the
            // package keeps whatever loader the holder returns; the holder is set even when asset
            // creation then fails.
            PluginClassLoaderHolder.getInstance().setClassLoader(dexClassLoader);
            AssetManager assetManager = this.createAssetManager(apkPath);
            if (assetManager == null) {
                return null;
            }
            Resources resources = this.createResources(assetManager);
            PluginPackage pluginPackage = new PluginPackage(apkPath, PluginClassLoaderHolder.getInstance().getClassLoader(), resources, packageInfo);
            // Gives the plugin a context built on the host's application context and this package,
            // which plugin screens receive through attach.
            pluginPackage.setPluginContext(new PluginContext(this.mContext.getApplicationContext(), pluginPackage));
            this.mPackagesHolder.put(packageInfo.packageName, pluginPackage);
            return pluginPackage;
        }
    }

    private DexClassLoader createDexClassLoader(String apkPath){
        // All plugins share one optimized-dex directory under the app's private storage.
        File dexOutputDir = this.mContext.getDir("dex", Context.MODE_PRIVATE);
        String dexOutputPath = dexOutputDir.getAbsolutePath();
        this.dexOutputPath = dexOutputPath;
        return new DexClassLoader(apkPath, dexOutputPath, this.mNativeLibDir, this.mContext.getClassLoader());
    }

    private AssetManager createAssetManager(String apkPath){
        try {
            // addAssetPath is not public API, so it is called by reflection; any exception, such
            // as the method being absent, is printed and becomes null, which makes
            // preparePluginEnv return null.
            AssetManager assetManager = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, apkPath);
            return assetManager;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PluginPackage getPackage(String packageName) {
        return this.mPackagesHolder.get(packageName);
    }

    public Context getPackageContext(String packageName) {
        PluginPackage plugin = this.getPackage(packageName);
        return plugin != null ? plugin.pluginContext : null;
    }

    private Resources createResources(AssetManager assetManager) {
        Resources hostResources = this.mContext.getResources();
        // Plugin resources are built from the host's Resources together with the plugin's
        // AssetManager.
        return new PluginResources(hostResources, assetManager);
    }

    /**
     *
     * @param caller Activity
     * @param intent 插件Activity的intent
     */
    public int startPluginActivity(Context caller, DLIntent intent) {
        // A request code of -1 makes performStartActivityForResult take the path that expects no
        // result.
        return this.startPluginActivityForResult(caller, intent, -1);
    }

    public int startPluginActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        // A getFrom() value of 0 means the class lives in the caller's own package, so it is
        // started directly with no plugin lookup or proxy.
        if (dlIntent.getFrom() == 0) {
            dlIntent.setClassName(context, dlIntent.getPluginClass());
            this.performStartActivityForResult(context, dlIntent, requestCode);
            return START_RESULT_SUCCESS;
        } else {
            String packageName = dlIntent.getPluginPackage();
            // An empty package name throws instead of returning a code, while an unloaded package
            // returns START_RESULT_NO_PKG.
            if (TextUtils.isEmpty(packageName)) {
                throw new NullPointerException("disallow null packageName.");
            } else {
                PluginPackage dLPlugin = this.mPackagesHolder.get(packageName);
                if (dLPlugin == null) {
                    return START_RESULT_NO_PKG;
                } else {
                    String className = dlIntent.getPluginClass();
                    Class<?> pluginActivityClass = this.loadPluginClass(dLPlugin.classLoader, dlIntent.getPluginClass());
                    if (pluginActivityClass == null) {
                        return START_RESULT_NO_CLASS;
                    } else {
                        // A proxy named in the intent is used only if it loads from the plugin
                        // loader and extends PLExtActivity; otherwise it is chosen from the plugin
                        // class type. For example, a plugin class extending
                        // DyFragmentActivityPlugin with no proxy given gets PLExtActivity, while
                        // any other class yields START_RESULT_TYPE_ERROR.
                        Class<?> proxyActivityClass = this.loadPluginClass(dLPlugin.classLoader, dlIntent.getProxyClass());
                        if (proxyActivityClass == null || !PLExtActivity.class.isAssignableFrom(proxyActivityClass)) {
                            proxyActivityClass = this.getProxyActivityClass(pluginActivityClass);
                            if (proxyActivityClass == null) {
                                return START_RESULT_TYPE_ERROR;
                            }
                        }

                        // These extras carry the real plugin class name and its package along with
                        // the intent that starts the proxy.
                        dlIntent.putExtra("extra.class", className);
                        dlIntent.putExtra("extra.package", packageName);
                        // The intent now targets the proxy class against the host context,
                        // replacing the component that named the plugin class.
                        dlIntent.setClass(this.mContext, proxyActivityClass);
                        this.performStartActivityForResult(context, dlIntent, requestCode);
                        return START_RESULT_SUCCESS;
                    }
                }
            }
        }
    }

    /**
     * Empty names and ClassNotFoundException both give null; the class is initialized, so its
     * static initializers run here.
     */
    private Class<?> loadPluginClass(ClassLoader classLoader, String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        } else {
            Class<?> clazz = null;

            try {
                clazz = Class.forName(className, true, classLoader);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            return clazz;
        }
    }

    @Deprecated
    private String getPluginActivityFullPath(DLIntent dlIntent, PluginPackage pluginPkg) {
        String plugin = dlIntent.getPluginClass();
        // Falls back to the package's default activity when the intent names none, and expands a
        // leading dot: package a.b with class .Main gives a.b.Main.
        String _plugin = plugin != null ? plugin : pluginPkg.defaultActivity;
        return _plugin.startsWith(".") ? dlIntent.getPluginPackage() + _plugin : _plugin;
    }

    /**
     * Only subclasses of DyFragmentActivityPlugin map to a proxy; every other class returns null.
     */
    private Class<? extends Activity> getProxyActivityClass(Class<?> pluginActivity) {
        Class<? extends Activity> superClass = null;
        if (DyFragmentActivityPlugin.class.isAssignableFrom(pluginActivity)) {
            superClass = PLExtActivity.class;
        }

        return superClass;
    }

    private void performStartActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
        Log.d(TAG, "launch " + dlIntent.getPluginClass());
        // A result is requested only for a non-negative code from an Activity; other contexts and
        // codes go through ExternalActivityUtil, so a code passed with a non-Activity context gets
        // no result.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(dlIntent, requestCode);
        } else {
            ExternalActivityUtil.startActivity(context, dlIntent);
        }
    }
}

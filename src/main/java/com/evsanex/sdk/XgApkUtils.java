/*
 * Finds installer packages saved today in a fixed set of download folders, reads each one's label,
 * package, version and icon, and records a per-package, per-day state string in the "user"
 * SharedPreferences. init stores the Activity and runs the scan. It must come first, because the
 * other methods read the static activity and downloadApkList. Entries in state "2" are dropped
 * both by the scan and by getAllPackageName. launchApp checks whether the app is installed and
 * then either opens the system installer or starts the app.
 */
package com.evsanex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.evsanex.sdk.apkCom.DownloadAPKInfo;
import com.evsanex.sdk.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description：APK操作相关工具类
 */
public class XgApkUtils {

    /**
     * Set by init; preferences, the package manager and all storage paths are reached through it.
     */
    public static Activity activity;//主上下文
    /**
     * Rebuilt on each getApkInfo call with today's installer files whose stored state is not "2".
     */
    public static List<DownloadAPKInfo> downloadApkList;//下载的APK List
    /**
     * Raised by installApk just before the installer screen opens.
     */
    public static boolean installAppPause = false;
    /**
     * Raised by launchApp before starting the app, and lowered again if that start throws.
     */
    public static boolean launchAppPause = false;
    /**
     * Last package handed to installApk or launchApp that matched a scanned entry.
     */
    public static String curPackageName;

    //获取APP信息
    public static void init(Activity activity) {
        XgApkUtils.activity = activity;
        // Runs after the assignment because getApkInfo resolves its folders through the stored
        // Activity.
        getApkInfo();
    }

    /**
     * 查找手机内下载APK文件
     */
    public static void getApkInfo() {
        // A fresh list drops entries from any earlier scan whose files have since gone.
        downloadApkList = new ArrayList<>();
        //判断sdcard是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // With external storage mounted, one shared folder and three app-specific external folders
        // are scanned; otherwise three internal counterparts are scanned.
        if (sdCardExist) {
            getFileApk(Environment.getExternalStorageDirectory() + File.separator + "ByteDownload");//头条激活apk路径
            getFileApk(activity.getExternalFilesDir(null) + File.separator + "Download");
            getFileApk(activity.getExternalCacheDir() + File.separator + "com_qq_e_download" + File.separator + "apk");//优量汇激活apk路径
            getFileApk(activity.getExternalFilesDir(null) + File.separator + "ksadsdk" + File.separator + "Download");//快手激活apk路径
        }else{
            getFileApk(activity.getFilesDir() + File.separator + "Download");
            getFileApk(activity.getCacheDir() + File.separator + "com_qq_e_download" + File.separator + "apk");//优量汇激活apk路径
            getFileApk(activity.getFilesDir() + File.separator + "ksadsdk" + File.separator + "Download");//快手激活apk路径
        }
    }

    /**
     * 查找指定目录下安装包文件
     */
    public static void getFileApk(String filePath) {
        File fileDownload = new File(filePath);
        // Missing folders are skipped, and so is a null from listFiles, as for a path that is not
        // a directory; only direct children are checked.
        if (fileDownload.exists()) {
            File[] fileList = fileDownload.listFiles();
            if(fileList != null) {
                for (File file : fileList) {

                    String fileName = file.getName();
                    // True only when the name ends in ".apk": "a.apk" counts, "a.apk.tmp" and "log" do not.
                    boolean isAPK = fileName.endsWith(".apk");
                    if (isAPK) {

                        Date time = new Date(file.lastModified());
                        // The same-day test compares formatted dates. A file modified at 23:59
                        // yesterday gives yesterday's string and is skipped, while one modified at
                        // 00:01 today matches; both strings use the default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        //当前系统时间
                        String sysDate = sdf.format(new Date());
                        //文件最后一次修改日期
                        String fileDate = sdf.format(time);
                        //当天下载的文件
                        if (fileDate.equals(sysDate)) {
                            DownloadAPKInfo apkInfo = new DownloadAPKInfo(file.getAbsolutePath(), file);
                            // Must run before the state lookup, since it fills in the package name
                            // that getLocalApkState keys on.
                            setAPKInfo(apkInfo);

                            // Today's stored state for the package, or "0" if none was written.
                            String apkState = getLocalApkState(apkInfo.getPackageName());
                            //是否已经激活过
                            if (!"2".equals(apkState)) {
                                // Starting from the stored value means a "1" saved earlier today
                                // survives a rescan.
                                apkInfo.setApkState(apkState);
                                downloadApkList.add(apkInfo);
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * The key is the package name with today's yyyyMMdd appended, so each package falls back to
     * the "0" default when the day changes.
     */
    public static String getLocalApkState(String packageName){
        //从 SharedPreferences 中读取
        return activity.getSharedPreferences("user", Activity.MODE_PRIVATE).getString(packageName+new SimpleDateFormat("yyyyMMdd").format(new Date()), "0");
    }

    /**
     * Returns "1" or "0"; a package missing from the scanned list gives "0" without asking the
     * system.
     */
    public static String isAppInstalled(String packageName) {
        DownloadAPKInfo apkInfo = getApkByPackageName(packageName);
        String installState = "0";
        if (apkInfo != null) {
            PackageManager packageManager = activity.getPackageManager();
            boolean installed = false;
            try {
                packageManager.getPackageInfo(apkInfo.getPackageName(), PackageManager.GET_ACTIVITIES);
                installed =true;
            } catch (PackageManager.NameNotFoundException e) {
                installed =false;
            }
            if (installed){
                Logger.i("XgApkUtils.isAppInstalled---"+ apkInfo.getAppName()+"已安装");
            }else{
                Logger.i("XgApkUtils.isAppInstalled---"+ apkInfo.getAppName()+"未安装");
            }

            // A stored "1" on an installed app is left alone. Any other case writes the fresh
            // result to preferences and to the entry, so a "2" becomes "0" or "1" here.
            if ("1".equals(apkInfo.getApkState()) && installed) {
                installState = "1";
            } else {
                installState = installed ? "1" : "0";
                setLocalApkState(packageName, installState);
                apkInfo.setApkState(installState);
            }
        }
        return installState;
    }

    /**
     *  安装应用
     * @param packageName 应用包名
     */
    public static void installApk(String packageName) {
        Logger.i("XgApkUtils.installApk---"+packageName);
        DownloadAPKInfo apkInfo = getApkByPackageName(packageName);
        if (apkInfo != null) {
            curPackageName = packageName;
            File apk = apkInfo.getApkFile();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is this app's package name plus ".provider", so the manifest must
            // declare a FileProvider with that authority covering the APK's folder.
            Uri uriForFile = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", apk);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            installAppPause = true;
            activity.startActivity(intent);
        }
    }

    /**
     *  获取未激活的应用包名
     * @return  未激活的应用包名数组
     */
    public static List getAllPackageName() {
        List<String> list = new ArrayList<>();
        if (downloadApkList.size() > 0) {
            for (DownloadAPKInfo apkInfo : downloadApkList) {
                if (!"2".equals( apkInfo.getApkState())) {
                    list.add(apkInfo.getPackageName());
                }
            }
        }
        return list;
    }

    public static Map<String, String> getApkInfoByName(String packageName) {
        // Empty when the package is absent; otherwise filled from the first matching entry.
        Map<String, String> map = new HashMap<>();
        if (downloadApkList.size() > 0) {
            for (DownloadAPKInfo apkInfo : downloadApkList) {
                if (apkInfo.getPackageName().equals(packageName)) {
                    map.put("packageName", apkInfo.getPackageName());
                    map.put("iconPath", apkInfo.getIconPath());
                    map.put("appName", apkInfo.getAppName());
                    map.put("appState", apkInfo.getApkState());
                    break;
                }
            }
        }
        return map;
    }

    public static  void launchApp(String packageName) {
        DownloadAPKInfo apkInfo = getApkByPackageName(packageName);
        String installState = isAppInstalled(packageName);
        // A "0", which is also what unscanned packages give, routes to installApk, and installApk
        // in turn does nothing for an unscanned package.
        if ("0".equals(installState)) {
            installApk(packageName);
             return ;
        }

        if (apkInfo != null) {
            curPackageName = packageName;
            Intent localIntent = null;
            // Any exception while resolving or starting the launch intent clears launchAppPause
            // and is only logged.
            try {
                localIntent = activity.getPackageManager().getLaunchIntentForPackage(apkInfo.getPackageName());
                launchAppPause = true;
                activity.startActivity(localIntent);
            }catch (Exception exception) {
                launchAppPause = false;
                Logger.i("XgApkUtils.launchApp---"+ apkInfo.getAppName()+"启动失败");
            }

        }
    }


    public static void setLocalApkState(String packageName, String state) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Uses the same package-plus-today key that getLocalApkState reads; apply writes to disk
        // asynchronously, so callers update the in-memory entry themselves.
        editor.putString(packageName+new SimpleDateFormat("yyyyMMdd").format(new Date()), state);
        editor.apply();
    }

    /**
     * Linear search returning the first entry with that package name, or null before any scan or
     * when nothing matches.
     */
    public static DownloadAPKInfo getApkByPackageName(String packageName) {
        if(downloadApkList != null) {
            for (DownloadAPKInfo apkInfo : downloadApkList) {
                if (packageName.equals(apkInfo.getPackageName())) {
                    return apkInfo;
                }
            }
        }
        return null;
    }

    /**
     * Stores and applies the new state, then returns the packages not in state "2"; for an
     * unscanned package nothing is stored and the list comes back empty.
     */
    public static List setApkState(String packageName, String apkState) {
        List<String> list = new ArrayList<>();
        DownloadAPKInfo apkInfo = getApkByPackageName(packageName);
        if (apkInfo != null) {
            setLocalApkState(packageName, apkState);
            apkInfo.setApkState(apkState);
            list = getAllPackageName();
        }
        return list;
    }

    //设置APK信息
    public static void setAPKInfo(DownloadAPKInfo apkInfo) {
        String apkPath = apkInfo.getApkPath();
        PackageManager pm = activity.getPackageManager();
        // Parses the archive without installing it; an unreadable file gives null, and the entry
        // then gets no app details.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
        if (null != packageInfo) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets getApplicationLabel and
            // getApplicationIcon load resources from an uninstalled file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            String appName = pm.getApplicationLabel(appInfo).toString();// 得到应用名
            String packageName = appInfo.packageName; // 得到包名
            String version = packageInfo.versionName; // 得到版本信息
            Drawable icon = pm.getApplicationIcon(appInfo);
            String iconPath = null;
            // A write failure is printed and leaves iconPath null, while the other details are
            // still stored.
            try {
                //生成icon文件并返回路径
                iconPath = createIconFile(icon, packageName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            apkInfo.setAppInfo(appName, packageName, version, icon, iconPath);
        }
    }

    /**
     * 生成icon文件
     *
     * @param icon        drawable
     * @param packageName 包名
     * @return Icon存放路径
     */
    public static String createIconFile(Drawable icon, String packageName) throws IOException {
        Bitmap bitmap;

        // Bitmap drawables are used as they are; other drawables are drawn into a new ARGB bitmap
        // of their intrinsic size.
        if (icon instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // 将非位图图标绘制到新建的位图上
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        File file = new File(activity.getFilesDir() + File.separator + "iconPic", packageName + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file is never rewritten, so an icon saved by an earlier scan is reused even
        // if the app's icon has changed.
        if (!file.exists()) {
            file.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // PNG is lossless, so the quality argument 0 does not lower the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            if (fos != null) {
                fos.close();
            }
        }
        Logger.i("XgApkUtils.createIconFile---"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

}

/*
 * Holds one downloaded installer package: its path and File, a string state that starts at "0",
 * and app metadata (name, package, version, icon, icon cache path). The constructor sets only the
 * path and the file, so the metadata getters return null until setAppInfo fills all five fields at
 * once. setIconPath can later replace just the cache path.
 */
package com.evsanex.sdk.apkCom;

import android.graphics.drawable.Drawable;

import java.io.File;

public class DownloadAPKInfo {

    /**
     * Stays "0" until setApkState is called; no meaning for the state strings is defined in this
     * class.
     */
    public String apkState = "0";  			//安装包状态
    public String apkPath; 					//安装包路径
    public File apkFile;                 //安装包文件路径

    public String appName;                 //APP名称
    public String packageName;             //APP的包名
    public String versionName;             //APP的版本号
    public Drawable icon;        			//APP的Icon
    public String iconPath;                //APP图标缓存路径地址


    public DownloadAPKInfo(String apkPath,File apkFile) {
        this.apkPath = apkPath;
        this.apkFile = apkFile;
    }

    public String getApkPath() {
        return apkPath;
    }

    public File getApkFile() {
        return apkFile;
    }

    public String getApkState() {
        return apkState;
    }

    public void setApkState(String apkState) {
        this.apkState = apkState;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setAppInfo(String appName,String packageName,String versionName,Drawable icon,String iconPath){
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.icon = icon;
        this.iconPath = iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

}

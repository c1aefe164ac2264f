/*
 * Reads the running app's own version code, version name, package name and display label through
 * one shared, lazily created instance.
 */
package com.example.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ProgramInfo {


public ProgramInfo(Context context) throws Exception {
this.mContext = context;
packageManager = context.getPackageManager(); // 获取PackageManager管理对象
packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
}

private Context mContext;
private static ProgramInfo Instance;
private PackageManager packageManager;
private PackageInfo packageInfo;

/**
 * Created on the first call and reused after that, so later contexts are ignored; a failed lookup
 * returns null, and the next call tries again.
 */
public static ProgramInfo getInstance(Context context) {
if (Instance == null)
try {
Instance = new ProgramInfo(context);
} catch (Exception e) {
Instance = null;
}
return Instance;
}

public int getCurVerCode() {
return packageInfo.versionCode;
}

public String getCurVerName() {
return packageInfo.versionName;
}

public String getPakageName() {
return packageInfo.packageName;
}

/**
 * Returns null if the label lookup fails.
 */
public String getProgramname() {
try {
ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
return (String) packageManager.getApplicationLabel(info);
} catch (Exception e) {
return null;
}
}
}

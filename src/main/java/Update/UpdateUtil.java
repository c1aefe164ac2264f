/*
 * The flow is checkVersion, then a GET of the version record, then a versionCode comparison, then
 * askForUpdate's dialog, then download with a progress dialog, then installation. The caller hears
 * about the outcome through the optional VersionCheckCallBack. A successful download stores its
 * file in mApkFile, which downCompleted later reads. If the install permission is missing, the
 * download's success handler opens the system settings screen instead of installing, and the
 * caller must call downCompleted after that screen returns.
 */
package Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import http.OkHttpUtils;
import http.builder.GetBuilder;
import http.callback.FileCallBack;
import http.callback.StringCallback;
import okhttp3.Call;

/**
 * 版本更新：读取更新地址上的版本记录
 * {"versionCode": 2, "versionName": "1.1.0", "apkUrl": "...", "description": "..."}，
 * 比已安装的版本新时询问用户，下载安装包并安装。
 * Android O 起没有安装权限时以请求码 1101 申请，授权后由界面调用 downCompleted() 安装。
 */
public class UpdateUtil {
    public static final int INSTALL_PERMISSION_REQUEST_CODE = 1101;

    /**
     * withNewVersion fires just before the update dialog appears. withoutNewVersion covers a
     * network error, an unreadable record and an up-to-date app. cancelUpdate fires when the user
     * picks "以后再说".
     */
    public interface VersionCheckCallBack {
        void withoutNewVersion();

        void withNewVersion();

        void cancelUpdate();
    }

    private final Activity mActivity;
    private VersionCheckCallBack mCallBack;
    /**
     * Set only when a download succeeds; downCompleted needs it.
     */
    private File mApkFile;

    public UpdateUtil(Activity activity) {
        mActivity = activity;
    }

    public UpdateUtil setVersionCheckCallBack(VersionCheckCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public void checkVersion(String url, Map<String, String> params) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        if (params != null) {
            builder.params(params);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (mCallBack != null) mCallBack.withoutNewVersion();
            }

            @Override
            public void onResponse(String response, int id) {
                // Any failure here (bad JSON, a missing versionCode, a package lookup error) falls
                // through to withoutNewVersion. Example: a record with versionCode 2 against an
                // installed 1 counts as new.
                try {
                    JSONObject record = new JSONObject(response);
                    PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                    if (record.getInt("versionCode") > info.versionCode) {
                        if (mCallBack != null) mCallBack.withNewVersion();
                        askForUpdate(record);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCallBack != null) mCallBack.withoutNewVersion();
            }
        });
    }

    private void askForUpdate(final JSONObject record) {
        // Showing a dialog for a finishing Activity can fail, so nothing is shown in that case.
        if (mActivity.isFinishing()) return;
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + record.optString("versionName"))
                .setMessage(record.optString("description"))
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(record.optString("apkUrl"), record.optString("versionName"));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallBack != null) mCallBack.cancelUpdate();
                    }
                })
                .show();
    }

    private void download(String apkUrl, String versionName) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The file is named after versionName, so "1.1.0" is saved as futuredoctor-1.1.0.apk in
        // FutureDoctor/Download on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "FutureDoctor" + File.separator + "Download");
        OkHttpUtils.get().url(apkUrl).build().execute(new FileCallBack(dir.getAbsolutePath(), "futuredoctor-" + versionName + ".apk") {
            @Override
            public void inProgress(float progress, long total, int id) {
                // progress is a fraction of total bytes; with total 5,000,000 and progress 0.4 the
                // bar shows 2,000,000 of 5,000,000.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) (progress * total));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressDialog.dismiss();
                new AlertDialog.Builder(mActivity).setMessage("下载新版本失败！").setPositiveButton("确定", null).show();
            }

            @Override
            public void onResponse(File response, int id) {
                progressDialog.dismiss();
                mApkFile = response;
                // From Android O, installing needs the per-app "install unknown apps" permission,
                // so installation waits for the caller to call downCompleted with
                // INSTALL_PERMISSION_REQUEST_CODE's result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !mActivity.getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + mActivity.getPackageName()));
                    mActivity.startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_CODE);
                } else {
                    downCompleted();
                }
            }
        });
    }

    /**
     * 安装下载好的安装包
     */
    public void downCompleted() {
        // Returns silently if nothing was downloaded or the file has since gone.
        if (mApkFile == null || !mApkFile.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI, and NEW_TASK lets it start as
        // its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared in the manifest as packageName +
        // ".provider", or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", mApkFile);
        intent.setDataAndType(uri, MIMEType.getMIMEType(mApkFile));
        mActivity.startActivity(intent);
    }
}

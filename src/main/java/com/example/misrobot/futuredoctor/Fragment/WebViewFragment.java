/*
 * Hosts a web page in a JavaScript-bridged web view and answers the page's native requests: Wi-Fi
 * status, app version, user info, QR scanning, photo and signature uploads, document opening,
 * video playback, sharing and WeChat login. initWebView registers a bridge handler for each
 * request name. Results that arrive later come back in one of two ways: through onActivityResult
 * for the grade screens, the QR scanner and the picture picker, or through an EventBus
 * MessageEvent for WeChat. Each pending request is held in one of the fields mQRCodeCallback,
 * mUploadPhotoCallback or mWeChatCallback, so only one request of each kind is served at a time.
 * Uploads post a multipart file to the URL in the param8 field of the stored config JSON, and they
 * count only a reply code of "200" as success. Native code also calls page handlers such as
 * goBack, ckStuRefresh, skToGrade and Notification.
 */
package com.example.misrobot.futuredoctor.Fragment;

import Update.MIMEType;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.example.misrobot.futuredoctor.Activity.MainActivity;
import com.example.misrobot.futuredoctor.Activity.MarkGradeActivity;
import com.example.misrobot.futuredoctor.Activity.QRActivity;
import com.example.misrobot.futuredoctor.Activity.VideoActivity;
import com.example.misrobot.futuredoctor.Base.BaseApplication;
import com.example.misrobot.futuredoctor.Base.BaseFragment;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.example.misrobot.futuredoctor.Response.UpLoadFileResponse;
import com.example.utils.FilePathUtil;
import com.example.utils.FileUtils;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import custom.SignatureView;

import http.OkHttpUtils;
import http.builder.PostFormBuilder;
import http.callback.FileCallBack;
import http.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Subscriber;

/**
 * The xUtils ContentView annotation names the layout, and the web view field is bound by
 * ViewInject rather than looked up by hand.
 */
@ContentView(R.layout.fragment_webview)
public class WebViewFragment extends BaseFragment {
    private final String TAG = WebViewFragment.class.getName();

    /**
     * Request code for QRActivity. It is kept apart from REQUEST_OK (1) and
     * PictureConfig.CHOOSE_REQUEST so that onActivityResult can tell the three kinds of result
     * apart.
     */
    private final int QR_CODE_SCAN_REQUEST_CODE = 5;

    private final int PERMISSON_REQUEST_CODE = 2;

    private LayoutInflater mInflater = null;

    /**
     * Set in onViewCreated by casting the host activity. The cast means this fragment must be
     * hosted by MainActivity, or a ClassCastException is thrown. It provides the progress dialog,
     * the user info and the permission requests.
     */
    private MainActivity mActivity = null;

    private Handler mHandler = new Handler();

    /**
     * One request code is shared by the mark screen, the course screen and VideoActivity. For the
     * grade screens, the result code decides which page handler is refreshed.
     */
    private static int REQUEST_OK = 1;

    /**
     * Null unless a non-empty URL is passed to the constructor. initView loads it, and the retry
     * handler reloads it.
     */
    private String mURL = null;

    private Gson mGson = new Gson();

    private IWXAPI api;

    /**
     * Holds the picker's selection. TakeAndUploadPhoto clears it before each pick, it is passed
     * back to the picker as preselected media, and onActivityResult replaces it with the picker's
     * result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private Bitmap bitmap = null;

    @ViewInject(R.id.webview)
    private WVJBWebView mWebView;

    /**
     * One dialog slot shared by the document download and the showProgressDialog and
     * dismissProgressDialog helpers. openFileOnLne dismisses any leftover dialog before opening a
     * cached file.
     */
    private ProgressDialog mProgressDialog = null;

    public WebViewFragment() {
    }

    /**
     * A null or empty url leaves mURL null, so initView then loads a null URL.
     */
    public WebViewFragment(String url) {
        super();
        if (!StringUtils.nullOrEmpty(url)) mURL = url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For example, MarkGradeActivity returning RESULT_OK_MARK makes the page's ckStuRefresh
        // handler run with "Android", and RESULT_OK_COURSE makes skToGrade run instead.
        if (requestCode == REQUEST_OK && resultCode == MarkGradeActivity.RESULT_OK_MARK) {
            callJavaScriptToExamination("Android");
        }
        if (requestCode == REQUEST_OK && resultCode == MarkGradeActivity.RESULT_OK_COURSE) {
            callJavaScriptToClass("Android");
        }

        if (requestCode == QR_CODE_SCAN_REQUEST_CODE) {
            // If no scan is pending, the result is dropped.
            if (mQRCodeCallback == null) return;

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK this expects QRActivity to return an Intent whose extras hold the
                // scanned text under "QRCodeResult".
                String result = data.getExtras().getString("QRCodeResult");
                mQRCodeCallback.onOk(result);
            } else {
                mQRCodeCallback.onCancel();
            }
        }

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (mUploadPhotoCallback == null) return;
                // The picker is opened in single-selection mode with one item at most, so only the
                // first entry is used.
                selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia media = selectList.get(0);
                // The picker is opened with compress(true), so the compressed path is the file
                // that gets uploaded. Uncompressed media is not uploaded, and the page is told.
                if (media.isCompressed()) {
                    String filePath = media.getCompressPath();
                    File resultFile = new File(filePath);
                    FileUtils.getFileSize(resultFile.getAbsolutePath());

                    // Every failure path below calls onCancel and then clears
                    // mUploadPhotoCallback. selectPicture ignores new requests while the field is
                    // set, so leaving it set would block later uploads.
                    if (filePath == null || !resultFile.exists()) {
                        mUploadPhotoCallback.onCancel("图片文件不存在！");
                        mUploadPhotoCallback = null;
                        return;
                    }

                    // The upload address comes from the stored base config as JSON, not from the
                    // page.
                    String configInfo = getBasicConfInfo();
                    if (StringUtils.nullOrEmpty(configInfo)) {
                        mUploadPhotoCallback.onCancel("地址参数有误！");
                        mUploadPhotoCallback = null;
                        return;
                    }

                    String uploadUrl = null;

                    try {
                        Type type = new TypeToken<IpConfResponse.IpConfBean>() {
                        }.getType();
                        // The config is parsed as an IpConfBean, and its param8 must hold the
                        // upload URL.
                        IpConfResponse.IpConfBean ipConfResponseBean = mGson.fromJson(configInfo, type);

                        if (StringUtils.nullOrEmpty(ipConfResponseBean.getParam8())) {
                            mUploadPhotoCallback.onCancel("地址参数有误！");
                            mUploadPhotoCallback = null;
                            return;
                        }

                        if (!ipConfResponseBean.getParam8().contains("http") && !ipConfResponseBean.getParam8().contains("https") && !ipConfResponseBean.getParam8().contains("HTTPS") && !ipConfResponseBean.getParam8().contains("HTTP")) {
                            mUploadPhotoCallback.onCancel("地址参数有误！");
                            mUploadPhotoCallback = null;
                            return;
                        }
                        uploadUrl = ipConfResponseBean.getParam8();
                    } catch (Exception ex) {
                        showToast("Json解析出错！");
                        mUploadPhotoCallback.onCancel("Json解析出错！");
                        mUploadPhotoCallback = null;
                        return;
                    }

                    if (StringUtils.nullOrEmpty(uploadUrl)) {
                        mUploadPhotoCallback.onCancel("地址参数有误！");
                        mUploadPhotoCallback = null;
                        return;
                    }

                    // The activity-level progress dialog stays up until the upload finishes. Each
                    // callback branch below dismisses it.
                    mActivity.showProgressDialog("正在上传文件");

                    // 文件资源
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("password", "");

                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("APP-Secret", "");

                    // Multipart POST with the picked file in the form part "file", under the
                    // file's own name.
                    OkHttpUtils.post()
                            .addFile("file", resultFile.getName(), resultFile)
                            .url(uploadUrl)
                            .params(params)
                            .headers(headers)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // String.valueOf turns a missing exception message into the
                                    // text "null" rather than passing null to the page.
                                    mUploadPhotoCallback.onCancel(String.valueOf(e.getMessage()));
                                    mUploadPhotoCallback = null;
                                    mActivity.dismissProgressDialog();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    System.out.print(response);
                                    UpLoadFileResponse upload_file_response = null;

                                    try {
                                        // The reply body must be JSON that maps to
                                        // UpLoadFileResponse. A body that does not parse is
                                        // reported through onCancel with the exception message.
                                        upload_file_response = mGson.fromJson(response, UpLoadFileResponse.class);
                                    } catch (Exception ex) {
                                        showToast("Json解析出错！" + ex);
                                        mUploadPhotoCallback.onCancel(ex.getMessage().toString());
                                        mUploadPhotoCallback = null;
                                        mActivity.dismissProgressDialog();
                                        return;
                                    }

                                    if (upload_file_response != null) {
                                        // The code is compared as the string "200", so only that
                                        // exact value counts as success.
                                        if ("200".equals(upload_file_response.getCode())) {
                                            // The response object goes to the bridge callback,
                                            // which clears mUploadPhotoCallback itself. The
                                            // picker's cache directory is then emptied.
                                            mUploadPhotoCallback.onOk(upload_file_response);
                                            PictureFileUtils.deleteCacheDirFile(getContext());
                                            mActivity.dismissProgressDialog();
                                        } else {
                                            showToast("上传失败！");
                                            mUploadPhotoCallback.onCancel("上传失败");
                                            mUploadPhotoCallback = null;
                                            mActivity.dismissProgressDialog();
                                        }
                                    } else {
                                        showToast("上传失败！");
                                        mUploadPhotoCallback.onCancel("上传失败");
                                        mUploadPhotoCallback = null;
                                        mActivity.dismissProgressDialog();
                                    }
                                }
                            });
                } else {
                    mUploadPhotoCallback.onCancel("图片压缩失败！");
                    mUploadPhotoCallback = null;
                }
            } else {
                // A cancelled picker only clears the pending callback, which allows the next photo
                // request. No cancel is sent to the page here.
                mUploadPhotoCallback = null;
            }
        }
    }


    /**
     * The one pending photo upload. It is set by selectPicture, read in onActivityResult, and
     * cleared on every failure path and by the bridge callbacks.
     */
    private UploadPhotoCallback mUploadPhotoCallback = null;

    /**
     * onOk receives the UpLoadFileResponse of a successful upload, and onCancel receives a message
     * string.
     */
    public interface UploadPhotoCallback {
        void onOk(Object object);

        void onCancel(Object object);
    }

    /**
     * While this is set, scanQRCode ignores new scan requests. The bridge callbacks clear it
     * before replying.
     */
    private QRCodeCallback mQRCodeCallback = null;

    /**
     * onOk receives the scanned text as a String. onCancel is called for any result other than
     * RESULT_OK.
     */
    public interface QRCodeCallback {
        void onOk(Object object);

        void onCancel();
    }

    /**
     * Links uploadSignatureImage to popSignatureDialog. The data is an UpLoadFileResponse on
     * success and a message string on failure.
     */
    private interface SignatureUploadCallback {
        void OnUploadSuccess(Object data);

        void OnUploadFail(Object data);
    }

    /**
     * Reports the signature outcome from popSignatureDialog to the GetSingure bridge handler.
     */
    private interface SignatureCallback {
        void OnSuccess(Object data);

        void OnError(Object data);
    }

    /**
     * Holds the page's callback from GetWeChatInfo until a "WeChat" MessageEvent arrives. A newer
     * request replaces an older one that has not been answered.
     */
    private WVJBWebView.WVJBResponseCallback mWeChatCallback = null;

    /**
     * EventBus delivers events here on the main thread. A "WeChat" event sends its map to the page
     * as JSON once, then clears the callback, so a duplicate event gets no reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        if ("WeChat".equals(event.getKey())) {
            HashMap map = event.getMap();
            if (mWeChatCallback != null) {
                mWeChatCallback.callback(mGson.toJson(map));
                mWeChatCallback = null;
            }
        }

        if ("".equals(event.getKey())) {
        }
    }

    /**
     * Event posted to this fragment through EventBus. The key picks the branch in onMessageEvent,
     * and the map is the payload forwarded to the page.
     */
    public static class MessageEvent {
        private String mKey;
        private HashMap<String, String> mMap;

        public MessageEvent(String key, HashMap<String, String> map) {
            this.mKey = key;
            this.mMap = map;
        }

        public HashMap<String, String> getMap() {
            return mMap;
        }

        public void setMap(HashMap<String, String> map) {
            this.mMap = map;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            this.mKey = key;
        }
    }

    /**
     * Gson serializes this as {"status":...,"result":...}. On cancel, result keeps its initial
     * value.
     */
    private class QRCodeResult {
        private String status = "";
        private String result = "";

        public String getStatus() {
            return status;
        }

        public String getResult() {
            return result;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    @Override
    protected void exceptionExitSave() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for popSignatureDialog, which inflates the signature layout with it.
        mInflater = getLayoutInflater(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Registering the same subscriber twice makes EventBus throw, and the view can be created
        // again for the same fragment, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // initData runs first, so old downloaded documents are gone before the page can ask to
        // open one.
        initData();
        initView();

        //通过WXAPIFactory工厂，获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initView() {
        initWebView();
        mWebView.setFocusable(true);
        mWebView.requestFocus();
        mWebView.loadUrl(mURL);
        // Attaches Bugly's JavaScript crash monitoring to this web view.
        CrashReport.setJavascriptMonitor(mWebView, false);
    }

    @Override
    protected void initData() {
        if (hasExternalStoragePermission(mActivity)) {
            String tempPath = FilePathUtil.getTempDirPath();
            FileUtils.deleteFile(tempPath);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE makes every page load come from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // The custom client extends WVJBWebViewClient and hands its calls to the superclass. It
        // replaces only the SSL error behaviour.
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView));
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false);//垂直不显示

        //设置调用
        mWebView.registerHandler("GetWiFiStatus", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, final WVJBWebView.WVJBResponseCallback callback) {
                final int SDK_INT = android.os.Build.VERSION.SDK_INT;

                // On Android 8.0 and later, the location and Wi-Fi permissions are requested
                // first, and the SSID is read in onCompleted.
                if (SDK_INT >= Build.VERSION_CODES.O) {
                    getPermissions(mActivity).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE)
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {
                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        // getWIFISSID picks its source by Android version. Some
                                        // versions return "unknown id" instead of the SSID.
                                        jsonObject.put("currentWiFi", getWIFISSID(mActivity));
                                        jsonObject.put("designWiFi", getGlobalInfo().getIdentifyWiFiSSID());
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    callback.callback(jsonObject.toString());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showToast("获取权限失败，请授权才能使用！");
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    // A denied permission only shows a toast. The reply itself is
                                    // sent from onCompleted.
                                    if (!aBoolean) {
                                        showToast("获取权限失败，请授权才能使用！");
                                    }
                                }
                            });
                } else {
                    // Below Android 8.0, the SSID comes from BaseApplication without asking for
                    // permissions.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("currentWiFi", BaseApplication.getCurrentWiFiSSID(getActivity()));
                        jsonObject.put("designWiFi", getGlobalInfo().getIdentifyWiFiSSID());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    callback.callback(jsonObject.toString());
                }

            }
        });

        mWebView.registerHandler("Logout", new WVJBWebView.WVJBHandler() {
            // Ends the host activity. The isFinishing guard stops a second call from finishing
            // again or showing the toast twice. The page gets no reply.
            @Override
            public void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                if (mActivity.isFinishing()) return;
                mActivity.finish();
                showToast("注销成功！！！");
            }
        });

        //获取用户信息
        mWebView.registerHandler("GetUserInfo", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // 调用原生获取用户信息接口
                String result = mActivity.getUserInfo();
                callback.callback(result);
            }
        });

        mWebView.registerHandler("IntentMarkGradeActivity", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // The raw payload text goes to MarkGradeActivity under the "MarkGradeActivity"
                // extra, with Tag "mark". The result comes back through onActivityResult under
                // REQUEST_OK.
                String data = object.toString();
                if (!StringUtils.nullOrEmpty(data)) {
                    Intent intent = new Intent(mActivity, MarkGradeActivity.class);
                    intent.putExtra("Tag", "mark");
                    intent.putExtra("MarkGradeActivity", data);
                    startActivityForResult(intent, REQUEST_OK);
                } else {
                    showToast("请传入数据");
                }
            }
        });

        mWebView.registerHandler("IntentCourseGradeActivity", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // Same as the mark handler, but with Tag "course". The course result code makes
                // the page's skToGrade handler run.
                String data = object.toString();
                if (!StringUtils.nullOrEmpty(data)) {
                    Intent intent = new Intent(mActivity, MarkGradeActivity.class);
                    intent.putExtra("Tag", "course");
                    intent.putExtra("MarkGradeActivity", data);
                    startActivityForResult(intent, REQUEST_OK);
                } else {
                    showToast("请传入数据");
                }
            }
        });

        mWebView.registerHandler("GetCurrentVersion", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // Replies with the app's versionName, or with "UnknownVersion" when the package
                // lookup fails.
                PackageManager packageManager = getActivity().getPackageManager();
                String nowVersionName;
                // getPackageName()是你当前类的包名，0代表是获取版本信息
                PackageInfo packInfo = null;
                try {
                    packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                    nowVersionName = packInfo.versionName;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    nowVersionName = "UnknownVersion";
                }
                callback.callback(nowVersionName);
            }
        });

        mWebView.registerHandler("scanQRCode", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback call) {
                scanQRCode(new QRCodeCallback() {
                               @Override
                               public void onOk(Object object) {
                                   mQRCodeCallback = null;
                                   String result = (String) object;
                                   Type type = new TypeToken<QRCodeResult>() {
                                   }.getType();
                                   QRCodeResult codeResult = new QRCodeResult();
                                   codeResult.setStatus("OK");
                                   codeResult.setResult(result);
                                   String jsonLst = mGson.toJson(codeResult, type);
                                   call.callback(jsonLst);
                               }

                               @Override
                               public void onCancel() {
                                   mQRCodeCallback = null;
                                   Type type = new TypeToken<QRCodeResult>() {
                                   }.getType();
                                   QRCodeResult codeResult = new QRCodeResult();
                                   codeResult.setStatus("Cancel");
                                   String jsonLst = mGson.toJson(codeResult, type);
                                   call.callback(jsonLst);
                               }
                           }
                );
            }
        });

        mWebView.registerHandler("retry", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                mWebView.loadUrl(mURL);
                showToast("重新成功！！！");
            }
        });

        //显示消息
        mWebView.registerHandler("showJavaScriptContent", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // Shows the payload text as a toast, or a prompt toast when the payload is empty.
                String data = object.toString();
                if (!StringUtils.nullOrEmpty(data)) {
                    showToast(data);
                } else {
                    showToast("请传入数据");
                }
            }
        });

        //播放视频
        mWebView.registerHandler("PlayVideo", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // The payload is JSON with url and filename fields, parsed into FileOnlineUnit.
                Type type = new TypeToken<FileOnlineUnit>() {
                }.getType();
                FileOnlineUnit mFileOnlineUnit = mGson.fromJson(object.toString(), type);
                String playUrl = mFileOnlineUnit.getUrl();
                ArrayList<String> videoURLList = new ArrayList<>();
                // The single URL is wrapped in a one-element list because VideoActivity reads a
                // list extra. The fixed reply is sent even when the URL is empty and nothing
                // plays.
                videoURLList.add(playUrl);
                if (!StringUtils.nullOrEmpty(playUrl)) {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putStringArrayListExtra("VideoURLListTag", videoURLList);
                    WebViewFragment.this.startActivityForResult(intent, REQUEST_OK);
                }
                callback.callback("Response from Android System PlayVideo Callback!");
            }
        });

        //在线提取文件并打开
        mWebView.registerHandler("OpenDocument", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                Type type = new TypeToken<FileOnlineUnit>() {
                }.getType();
                // Opens a remote document by URL, using the given filename when there is one.
                FileOnlineUnit mFileOnlineUnit = mGson.fromJson(object.toString(), type);
                String playUrl = mFileOnlineUnit.getUrl();
                String fileName = mFileOnlineUnit.getFilename();
                if (!StringUtils.nullOrEmpty(playUrl)) {
                    if (!StringUtils.nullOrEmpty(fileName)) {
                        openOnlineDocumentFile(playUrl, fileName);
                    } else {
                        String newFileName = playUrl.substring(playUrl.lastIndexOf(File.separator) + 1, playUrl.length());
                        openOnlineDocumentFile(playUrl, newFileName);
                    }
                } else {
                    showToast("文件路径为空！");
                }

                callback.callback("Response from Android System OpenDocument Callback!");
            }
        });

        //分享
        mWebView.registerHandler("Share", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object object, WVJBWebView.WVJBResponseCallback callback) {
                // The payload is parsed as a flat string map, and only title, text, imageurl and
                // linkurl are kept. Missing keys keep the defaults in showShare.
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                HashMap data = mGson.fromJson(object.toString(), type);
                HashMap mappping = new HashMap();

                if (data.containsKey("title")) mappping.put("title", data.get("title"));
                if (data.containsKey("text")) mappping.put("text", data.get("text"));
                if (data.containsKey("imageurl")) mappping.put("imageurl", data.get("imageurl"));
                if (data.containsKey("linkurl")) mappping.put("linkurl", data.get("linkurl"));

                showShare(mappping);
                callback.callback("Response from Android System OpenDocument Callback!");
            }
        });

        mWebView.registerHandler("TakeAndUploadPhoto", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                // The replies are posted through the web view's Handler, so the page callback runs
                // on the thread that owns the view, whatever thread the upload result arrives on.
                Handler javaScriptHandler = mWebView.getHandler();

                // Cleared so the picker opens with nothing preselected.
                selectList.clear();
                selectPicture(
                        new UploadPhotoCallback() {
                            @Override
                            public void onOk(Object object) {
                                // The success path of onActivityResult does not clear
                                // mUploadPhotoCallback, so it is cleared here to allow the next
                                // photo request.
                                if (mUploadPhotoCallback != null) mUploadPhotoCallback = null;
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    UpLoadFileResponse uploadResponse = (UpLoadFileResponse) object;
                                    // The reply shape is url, uri, fullname, code and status "1"
                                    // on success. onCancel sends the same keys with status "0".
                                    jsonObject.put("url", uploadResponse.getData().getUrl());
                                    jsonObject.put("uri", uploadResponse.getData().getUri());
                                    jsonObject.put("fullname", uploadResponse.getData().getFullname());
                                    jsonObject.put("code", uploadResponse.getCode());
                                    jsonObject.put("status", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                javaScriptHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(jsonObject.toString());
                                    }
                                });
                            }

                            @Override
                            public void onCancel(Object object) {
                                if (mUploadPhotoCallback != null) mUploadPhotoCallback = null;
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("url", "");
                                    jsonObject.put("uri", "");
                                    jsonObject.put("fullname", "");
                                    jsonObject.put("code", "");
                                    jsonObject.put("status", "0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                javaScriptHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.callback(jsonObject.toString());
                                    }
                                });
                            }
                        }
                );
            }
        });

        //获取微信认证验证
        mWebView.registerHandler("GetWeChatInfo", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                // The page callback is kept until the WeChat result returns as a "WeChat"
                // MessageEvent, which onMessageEvent forwards.
                mWeChatCallback = callback;
                sendWeChatReq();
            }
        });

        //获取签名信息
        mWebView.registerHandler("GetSingure", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object o, WVJBWebView.WVJBResponseCallback callback) {
                // Shows the signature dialog. The reply has the same JSON shape and status values
                // as TakeAndUploadPhoto and is posted through the web view's Handler.
                Handler javaScriptHandler = mWebView.getHandler();
                popSignatureDialog(new SignatureCallback() {
                    @Override
                    public void OnSuccess(Object object) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            UpLoadFileResponse uploadResponse = (UpLoadFileResponse) object;
                            jsonObject.put("url", uploadResponse.getData().getUrl());
                            jsonObject.put("uri", uploadResponse.getData().getUri());
                            jsonObject.put("fullname", uploadResponse.getData().getFullname());
                            jsonObject.put("code", uploadResponse.getCode());
                            jsonObject.put("status", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        javaScriptHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(jsonObject.toString());
                            }
                        });
                    }

                    @Override
                    public void OnError(Object object) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", "");
                            jsonObject.put("uri", "");
                            jsonObject.put("fullname", "");
                            jsonObject.put("code", "");
                            jsonObject.put("status", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        javaScriptHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(jsonObject.toString());
                            }
                        });

                    }
                });
            }
        });
    }


    public void setUserInfo(String userInfo) {
        callJavaScriptSetUserInfo(userInfo);
    }


    public void back() {
        // Lets the page decide what back means by calling its goBack handler with "GOBack".
        callJavaScriptGoBack("GOBack");
    }

    private class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView mWebView) {
            super(mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("Web process:", newProgress + "");
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    }

    /**
     * Gson target for the url and filename JSON sent by PlayVideo and OpenDocument.
     */
    private static class FileOnlineUnit {
        private String url;

        private String filename;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    private void callJavaScriptGoBack(String mark) {
        // Any reply from the page is ignored.
        mWebView.callHandler("goBack", mark, new WVJBWebView.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
            }
        });
    }

    /**
     * Called from onActivityResult after the mark screen returns, so the page refreshes its exam
     * data.
     */
    public void callJavaScriptToExamination(String mark) {
        mWebView.callHandler("ckStuRefresh", mark, new WVJBWebView.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
            }
        });
    }

    /**
     * Called from onActivityResult after the course screen returns.
     */
    public void callJavaScriptToClass(String mark) {
        mWebView.callHandler("skToGrade", mark, new WVJBWebView.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
            }
        });
    }

    public void callJavaScriptInFormMessage(String mark) {
        // Brings the app's task forward first, so the notification shows up in a visible page.
        bringActivityToFront();
        mWebView.callHandler("Notification", mark, new WVJBWebView.WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
            }
        });
    }

    private void callJavaScriptSetUserInfo(String mark) {

    }

    /**
     * Only one scan at a time. A call made while a scan is pending is ignored, and its callback is
     * never invoked.
     */
    public void scanQRCode(QRCodeCallback Callback) {
        if (mQRCodeCallback == null) {
            mQRCodeCallback = Callback;
            // Once the permission request completes, QRActivity starts with
            // QR_CODE_SCAN_REQUEST_CODE, and onActivityResult completes the stored callback.
            getPermissions(mActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            Intent intent = new Intent(getActivity(), QRActivity.class);
                            startActivityForResult(intent, QR_CODE_SCAN_REQUEST_CODE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("获取权限失败，请授权才能使用！");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (!aBoolean) {
                                showToast("获取权限失败，请授权才能使用！");
                            }
                        }
                    });
        }
    }

    private void bringActivityToFront() {
        // Looks at up to 20 running tasks. On newer Android this list only covers the caller's own
        // tasks.
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activityList = activityManager.getRunningTasks(20);
        for (int i = 0; i < activityList.size(); i++) {
            // For each task whose top activity is in this package, that top activity is relaunched
            // through a launcher intent. NEW_TASK with RESET_TASK_IF_NEEDED brings the existing
            // task forward instead of stacking a copy.
            if (getActivity().getPackageName().equals(activityList.get(i).topActivity.getPackageName())) {
                String topActivityName = activityList.get(i).topActivity.getClassName();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = null;
                try {
                    // If the class cannot be loaded, the component stays null.
                    cn = new ComponentName(getContext(), Class.forName(topActivityName));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
            }
        }
    }

    private void openOnlineDocumentFile(final String fileUrl, final String filename) {
        // The file is only opened once the permission request completes. A denial shows a toast.
        getPermissions(mActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        openFileOnLne(fileUrl, filename);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("获取权限失败，请授权才能使用！");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            showToast("获取权限失败，请授权才能使用！");
                        }
                    }
                });
    }

    private void openFileOnLne(final String fileUrl, String filename) {
        // Downloads into the temp directory, which initData empties, and reuses a file already
        // there under the same name.
        final String filePath = FilePathUtil.getTempDirPath();
        // The URL extension is lower-cased. If the URL has no dot, lastIndexOf returns -1 and the
        // whole URL becomes the type.
        final String urlFileType = fileUrl.substring(fileUrl.lastIndexOf(".") + 1, fileUrl.length()).toLowerCase();

        String nameFileType = null;
        if (filename.contains(".")) {
            nameFileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
        }

        final String fullFileName;

        // The name is reconciled with the URL's extension. With the URL ending ".pdf", "report"
        // becomes "report.pdf", "report.pdf" stays as it is, and "report.docx" becomes
        // "report.docx.pdf".
        if (StringUtils.nullOrEmpty(nameFileType)) {
            filename = filename + "." + urlFileType;
        } else {
            if (!StringUtils.nullOrEmpty(urlFileType)&&urlFileType.equals(nameFileType)) {
            } else {
                filename = filename + "." + urlFileType;
            }
        }

        // A final copy of the name, so the download callback can rebuild the path.
        fullFileName = filename;

        // The name comes from the page, so a name that resolves outside the temp directory, such
        // as "../x.pdf", is refused before any file is read or written.
        if (!isInsideDir(filePath, new File(filePath + File.separator + filename))) {
            showToast("打开文件出错！");
            return;
        }

        File file = new File(filePath + File.separator + filename);
        // A file already downloaded under this name is opened directly, without fetching it again.
        if (file.exists()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // setFlags replaces all flags, so only NEW_TASK remains after the next line. The
            // FileProvider branch adds the read grant back with addFlags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    String type = MIMEType.getMIMEType(new File(filePath + File.separator + filename));
                    intent.setDataAndType(Uri.fromFile(new File(filePath + File.separator + filename)), type);
                } else {
                    // The authority is the package name plus ".provider", which must match the
                    // provider declared in the manifest.
                    String authority = getContext().getApplicationContext().getPackageName() + ".provider";
                    Uri uri = FileProvider.getUriForFile(getContext(), authority, new File(filePath + File.separator + filename));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, getContext().getContentResolver().getType(uri));
                }
                // Failures such as there being no app to view the type are caught and printed.
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-cancelable horizontal progress dialog stays up during the download. The
            // success and error callbacks both dismiss it.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("正在提取文件");
            mProgressDialog.setMessage("正在提取文件，请稍后...");
            mProgressDialog.setProgress(0);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            // FileCallBack saves the body to the temp directory under the reconciled name, so the
            // open step can find it by that path.
            OkHttpUtils.get().url(fileUrl).addHeader("Connection", "close").build().execute(new FileCallBack(filePath, filename) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            // Progress is a fraction of the total bytes. For example, 0.25 of
                            // 2000000 gives 500000 out of a maximum of 2000000.
                            mProgressDialog.setMax((int) (total));
                            mProgressDialog.setProgress((int) (progress * total));
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    showToast("打开文件出错！");
                }

                @Override
                public void onResponse(File response, int id) {
                    // Opens the downloaded file the same way as the cached-file branch, using the
                    // same version switch.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            String type = MIMEType.getMIMEType(new File(filePath + File.separator + fullFileName));
                            intent.setDataAndType(Uri.fromFile(new File(filePath + File.separator + fullFileName)), type);
                        } else {
                            String authority = getContext().getApplicationContext().getPackageName() + ".provider";
                            Uri uri = FileProvider.getUriForFile(getContext(), authority, new File(filePath + File.separator + fullFileName));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, getContext().getContentResolver().getType(uri));
                        }
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private static boolean isInsideDir(String dirPath, File file) {
        // Canonical paths resolve ".." and symbolic links before the comparison. The trailing
        // separator keeps "/tmp/a" from matching "/tmp/ab/x". An IOException counts as outside.
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void showProgressDialog(String title, String msg) {
        // An existing dialog is reused and set up again rather than replaced.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Also nulls the field, so the next show builds a new dialog.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    private void showShare(HashMap object) {
        // Starts the share sheet with the page's title, text, image URL and link URL, using the
        // defaults "Title" and "text" for missing values.
        if (object == null) return;

        String finalTitle = "Title";
        String finTextContent = "text";
        String finalImageurl = "";
        String finalLinkurl = "";

        if (object.containsKey("title")) finalTitle = (String) object.get("title");

        if (object.containsKey("text")) finTextContent = (String) object.get("text");

        if (object.containsKey("imageurl")) finalImageurl = (String) object.get("imageurl");

        if (object.containsKey("linkurl")) finalLinkurl = (String) object.get("linkurl");

        // Sharing stops with a toast unless the image URL passes isPicUrl, which requires an http
        // or https link.
        if (!isPicUrl(finalImageurl)) {
            showToast("图片链接有误！");
            return;
        }

        OnekeyShare oks = new OnekeyShare();
        // disableSSOWhenAuthorize makes the share library authorize through its own web flow
        // instead of a platform client.
        oks.disableSSOWhenAuthorize();
        final String finalTitle1 = finalTitle;
        final String finalLinkurl1 = finalLinkurl;
        final String finalImageurl1 = finalImageurl;
        final String finTextContent1 = finTextContent;
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                // Each platform is filled differently. Wechat and WechatMoments share a web page
                // through setUrl, QQ puts the link in titleUrl, and QZone also sets the app name
                // as site, with the image URL as siteUrl.
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle1);
                    paramsToShare.setUrl(finalLinkurl1);
                    paramsToShare.setText(finTextContent1);
                    paramsToShare.setImageUrl(finalImageurl1);
                    paramsToShare.setShareType(cn.sharesdk.framework.Platform.SHARE_WEBPAGE);
                }

                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle1);
                    paramsToShare.setUrl(finalLinkurl1);
                    paramsToShare.setText(finTextContent1);
                    paramsToShare.setImageUrl(finalImageurl1);
                    paramsToShare.setShareType(cn.sharesdk.framework.Platform.SHARE_WEBPAGE);
                }

                if ("QQ".equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle1);
                    paramsToShare.setTitleUrl(finalLinkurl1);
                    paramsToShare.setText(finTextContent1);
                    paramsToShare.setImageUrl(finalImageurl1);
                }

                if ("QZone".equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle1);
                    paramsToShare.setTitleUrl(finalLinkurl1);
                    paramsToShare.setText(finTextContent1);
                    paramsToShare.setImageUrl(finalImageurl1);
                    paramsToShare.setSite(getString(R.string.app_name));
                    paramsToShare.setSiteUrl(finalImageurl1);
                }
            }
        });
        // Only success shows a toast. Errors and cancels are only logged.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showToast("分享成功！");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("ShareLogin", "onError ----> " + " 失败" + throwable.getStackTrace().toString());
                Log.d("ShareLogin", "onError ----> " + " 失败" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("ShareLogin", "onCancel ----> " + " 分享取消");
            }
        });
        oks.show(getActivity());
    }

    private boolean isPicUrl(String url) {
        Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
        return pattern.matcher(url).matches();
    }

    /**
     * 选择上传图片
     *
     * @param callback
     */
    private void selectPicture(UploadPhotoCallback callback) {
        // A request made while an upload is pending is ignored, and its callback is never invoked.
        if (mUploadPhotoCallback != null) return;

        // The callback is stored before the picker opens, so onActivityResult can find it when the
        // result comes back.
        mUploadPhotoCallback = callback;
        getPermissions(mActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        boolean enableCrop = false;
                        int maxSelectNum = 1;
                        int minSelectNum = 1;
                        int thumbnailSize = 160;

                        // Single image, camera allowed, no crop, with compression on.
                        // onActivityResult uploads the compressed path, and the result returns
                        // under CHOOSE_REQUEST.
                        PictureSelector.create(WebViewFragment.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)
                                .minSelectNum(minSelectNum)
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .isCamera(true)
                                .enableCrop(enableCrop)// 是否裁剪 true or false
                                .compress(true)// 是否压缩 true or false
                                .glideOverride(thumbnailSize, thumbnailSize)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                .isGif(false)// 是否显示gif图片 true or false
                                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                                .circleDimmedLayer(false)// 是否圆形裁剪
                                .showCropFrame(true)// 是否显示裁剪矩形边框
                                .showCropGrid(false)// 是否显示裁剪矩形网格
                                .openClickSound(false)// 是否开启点击声音 true or false
                                .selectionMedia(selectList)// 是否传入已选图片
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("获取权限失败，请授权才能使用！");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            showToast("获取权限失败，请授权才能使用！");
                        }
                    }
                });
    }

    /**
     * 发起微信登录请求
     */
    public void sendWeChatReq() {
        // Uses the api created in onViewCreated. The result does not come back here but arrives as
        // a "WeChat" MessageEvent.
        final SendAuth.Req req = new SendAuth.Req();
        //应用的作用域，获取个人信息
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int perm2 = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when both the write and the read storage permissions are granted.
        return perm == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取当前的wifi连接
     *
     * @param activity
     * @return
     */
    public String getWIFISSID(Activity activity) {
        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // By API level: 27 reads the active network's extra info with quotes removed; 29 and
        // above, and 27 without a connected network, return "unknown id"; 26, 28 and lower use
        // WifiManager.
        if ((SDK_INT > Build.VERSION_CODES.O && SDK_INT != Build.VERSION_CODES.P)) {
            if (SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            return "unknown id";
        }

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Below API 19 the SSID is returned as reported. From 19 on, the surrounding quotes are
        // stripped, so "\"Lab\"" becomes Lab.
        if (SDK_INT < Build.VERSION_CODES.KITKAT) {
            return wifiInfo.getSSID();
        }
        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * 弹出签名界面
     *
     * @param callback
     */
    private void popSignatureDialog(SignatureCallback callback) {
        // Builds a signature dialog that cannot be cancelled by touch or back. Confirm saves the
        // drawing as a PNG, uploads it and reports through callback, and cancel closes the dialog
        // without calling callback.
        Dialog signDialog = new Dialog(getActivity());
        // The title bar must be removed before setContentView, or the window feature request
        // throws.
        signDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = mInflater.inflate(R.layout.content_signature_dialog, null);
        signDialog.setContentView(view);

        signDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);
        signDialog.setCanceledOnTouchOutside(false);// 触摸屏幕不取消
        signDialog.setCancelable(false);//屏蔽手机返回键
        signDialog.show();
        signDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        ImageButton mBtnCancelView = view.findViewById(R.id.btn_cancel);
        Button mBtnRedrawView = view.findViewById(R.id.btn_redraw);
        Button mBtnConfirmView = view.findViewById(R.id.btn_confirm);
        SignatureView mSignatureView = view.findViewById(R.id.signature_view);

        mBtnCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signDialog.dismiss();
            }
        });

        mBtnRedrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignatureView.clearCanvas();
            }
        });

        mBtnConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is disabled while the save and upload run, which prevents double
                // uploads. It is re-enabled only when nothing has been drawn.
                mBtnConfirmView.setClickable(false);
                if (!mSignatureView.hasDrawView()) {
                    mBtnConfirmView.setClickable(true);
                    showToast("您还没完成签名，请完成签名！");
                    return;
                } else {
                    Bitmap bitmap = mSignatureView.getSignatureBitmap();

                    // The image is written to the app's internal files directory, which is created
                    // if it is missing.
                    String filePath = getActivity().getFilesDir().getAbsolutePath() + File.separator;
                    File tempPath = new File(filePath);
                    if (!tempPath.exists()) {
                        tempPath.mkdirs();
                    }

                    // A fixed file name is used, so each signature overwrites the last one.
                    File saveFile = new File(filePath + "Signature.png");
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }

                    BufferedOutputStream bos = null;

                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                        // PNG is lossless, so the quality value 90 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) callback.OnError(e.getMessage());
                        // The broken file is not uploaded, so the page is answered once.
                        signDialog.dismiss();
                        return;
                    } finally {
                        // The bitmap is no longer needed once it is written, so it is recycled
                        // whether or not the write succeeded.
                        recycleBitmap(bitmap);
                        // Closes the file when compress or flush failed; after a success the
                        // second close does nothing.
                        try {
                            if (bos != null) bos.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // Either upload outcome calls callback first and then closes the dialog.
                    uploadSignatureImage(new SignatureUploadCallback() {
                        @Override
                        public void OnUploadSuccess(Object object) {
                            if (callback != null) callback.OnSuccess(object);
                            signDialog.dismiss();
                        }

                        @Override
                        public void OnUploadFail(Object object) {
                            if (callback != null) callback.OnError(object);
                            signDialog.dismiss();
                        }
                    }, saveFile);
                }
            }
        });

        // The dialog width is 90 percent of the screen width. For example, a 1080-pixel screen
        // gives 972.
        Display d = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        Window window = signDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (d.getWidth() * 0.9);//定义宽度
        window.setAttributes(lp);
        view.postInvalidate();
    }

    /**
     * Parses the upload address from the stored config the same way onActivityResult does. When no
     * config is stored, the callback is told, as for a bad address.
     */
    private void uploadSignatureImage(SignatureUploadCallback callback, File usignImage) {
        // Uploads the signature PNG to the same config address and reports through callback. The
        // callback is null-checked before every use.
        String configInfo = getBasicConfInfo();
        if (StringUtils.nullOrEmpty(configInfo)) {
            if (callback != null) callback.OnUploadFail("地址参数有误！");
            return;
        }

        String uploadUrl = null;

        try {
            Type type = new TypeToken<IpConfResponse.IpConfBean>() {
            }.getType();
            IpConfResponse.IpConfBean ipConfResponseBean = mGson.fromJson(configInfo, type);

            if (StringUtils.nullOrEmpty(ipConfResponseBean.getParam8())) {
                if (callback != null) callback.OnUploadFail("地址参数有误！");
                return;
            }

            // Same scheme check as the photo upload. Param8 passes if it contains any of the
            // listed spellings.
            if (!ipConfResponseBean.getParam8().contains("http") && !ipConfResponseBean.getParam8().contains("https") && !ipConfResponseBean.getParam8().contains("HTTPS") && !ipConfResponseBean.getParam8().contains("HTTP")) {
                if (callback != null) callback.OnUploadFail("地址参数有误！");
                return;
            }
            uploadUrl = ipConfResponseBean.getParam8();
        } catch (Exception ex) {
            showToast("Json解析出错！");
            if (callback != null) callback.OnUploadFail("Json解析出错！");
            return;
        }

        if (StringUtils.nullOrEmpty(uploadUrl)) {
            if (callback != null) callback.OnUploadFail("地址参数有误！");
            return;
        }

        // 文件资源
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", "");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("APP-Secret", "");

        // Multipart POST, with the image in the "file" part under its own name.
        OkHttpUtils.post()
                .addFile("file", usignImage.getName(), usignImage)
                .url(uploadUrl)
                .params(params)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures pass on the exception message.
                        if (callback != null) callback.OnUploadFail(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UpLoadFileResponse upload_file_response = null;

                        try {
                            upload_file_response = mGson.fromJson(response, UpLoadFileResponse.class);
                        } catch (Exception ex) {
                            showToast("Json解析出错！" + ex);
                            if (callback != null) callback.OnUploadFail("Error occur when parse json!");
                            return;
                        }

                        if (upload_file_response != null) {
                            // Only the string code "200" counts as success. Any other code is
                            // reported with its value.
                            if ("200".equals(upload_file_response.getCode())) {
                                if (callback != null) callback.OnUploadSuccess(upload_file_response);
                            } else {
                                showToast("上传失败！");
                                if (callback != null) callback.OnUploadFail("Server error code is:" + upload_file_response.getCode());
                            }
                        } else {
                            showToast("上传失败！");
                            if (callback != null) callback.OnUploadFail("Server response is empty!");
                        }
                    }
                });
    }

    public static void recycleBitmap(Bitmap... bitmaps) {
        // Null arrays, null entries and bitmaps that are already recycled are skipped, so calling
        // this again is harmless.
        if (bitmaps == null) return;
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }
}

/*
 * Shows a registration web page in a JS-bridge WebView and lets that page ask the app to pick a
 * photo, upload it and report the result. The page calls the bridge handler
 * "RegisterTakeAndUploadPhoto", and selectPicture stores a pending UploadPhotoCallback and opens
 * the picture selector. onActivityResult takes the compressed image, reads the upload address from
 * param8 of the configuration JSON, and posts the file as a multipart form. It then ends in onOk
 * or onCancel, which send a JSON reply to the page. mUploadPhotoCallback is the shared state
 * between these steps and allows only one pending pick-and-upload at a time.
 */
package com.example.misrobot.futuredoctor.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.misrobot.futuredoctor.Activity.RegisterUserActivity;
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

import http.OkHttpUtils;
import http.builder.PostFormBuilder;
import http.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is inflated through the xUtils annotation, which also injects mWebView from
 * R.id.webview.
 */
@ContentView(R.layout.fragment_register_webview)
public class WebViewRegisterUserFragment extends BaseFragment
{
    private final String TAG = WebViewRegisterUserFragment.class.getName();
    private LayoutInflater mInflater = null;

    @ViewInject(R.id.webview)
    private WVJBWebView mWebView;

    /**
     * Set by casting the host activity in onViewCreated, so this fragment only works inside
     * RegisterUserActivity. It supplies the progress dialog and is finished by the Logout handler.
     */
    private RegisterUserActivity mActivity = null;
    private static final String url = "your_url";
    /**
     * The page shown by initView and reloaded by the "retry" handler. Both constructors leave it
     * null when no non-empty address is given.
     */
    private String mURL = null;

    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;
    private static final int PHOTO_REQUEST = 100;
    private static final int VIDEO_REQUEST = 120;

    private Gson mGson = new Gson();

    private List<LocalMedia> selectList = new ArrayList<LocalMedia>();

    /**
     * Non-null while a pick-and-upload is pending. selectPicture ignores new requests while it is
     * set, and every failure path in onActivityResult resets it to null. On success it is left for
     * the onOk implementation to clear.
     */
    private UploadPhotoCallback mUploadPhotoCallback = null;

    /**
     * The bridge handler implements this interface. onOk receives the parsed UpLoadFileResponse,
     * and onCancel receives an error message string.
     */
    public interface UploadPhotoCallback
    {
        void onOk(Object url);
        void onCancel(Object url);
    }

    /**
     * Handles only the picture selector's CHOOSE_REQUEST. Every early exit calls onCancel and then
     * drops the pending callback, so the page always gets a reply once a picture has been
     * returned.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果回调
        if (requestCode == PictureConfig.CHOOSE_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // With no pending request there is no one to report to, so the selection is
                // ignored.
                if (mUploadPhotoCallback == null)
                {
                    return;
                }

                selectList = PictureSelector.obtainMultipleResult(data);

                // selectPicture asks for exactly one image in single mode, so the first entry is
                // the picked picture.
                LocalMedia media = selectList.get(0);

                // 只上传压缩后的图片
                if (media.isCompressed() == false)
                {
                    mUploadPhotoCallback.onCancel("图片压缩失败！");
                    mUploadPhotoCallback = null;
                    return;
                }

                String filename = media.getCompressPath();

                File uploadFile = new File(filename);
                FileUtils.getFileSize(uploadFile.getAbsolutePath());

                if (filename == null || uploadFile.exists() == false)
                {
                    mUploadPhotoCallback.onCancel("图片文件不存在！");
                    mUploadPhotoCallback = null;
                    return;
                }

                // The configuration string must parse as an IpConfBean, whose param8 holds the
                // upload address.
                String conf = getBasicConfInfo();
                if (StringUtils.nullOrEmpty(conf))
                {
                    mUploadPhotoCallback.onCancel("地址参数有误！");
                    mUploadPhotoCallback = null;
                    return;
                }

                String url;
                try
                {
                    Type type = new TypeToken<IpConfResponse.IpConfBean>(){}.getType();
                    IpConfResponse.IpConfBean result = mGson.fromJson(conf, type);
                    if (StringUtils.nullOrEmpty(result.getParam8()))
                    {
                        String msg = "地址参数有误！";
                        mUploadPhotoCallback.onCancel(msg);
                        mUploadPhotoCallback = null;
                        return;
                    }

                    if (result.getParam8().contains("http") == false && result.getParam8().contains("https") == false
                        && result.getParam8().contains("HTTPS") == false && result.getParam8().contains("HTTP") == false)
                    {
                        String msg = "地址参数有误！";
                        mUploadPhotoCallback.onCancel(msg);
                        mUploadPhotoCallback = null;
                        return;
                    }

                    url = result.getParam8();
                }
                catch (Exception e)
                {
                    String err = "Json解析出错！";

                    showToast(err);
                    mUploadPhotoCallback.onCancel(err);
                    mUploadPhotoCallback = null;
                    return;
                }

                if (StringUtils.nullOrEmpty(url))
                {
                    String err = "地址参数有误！";
                    mUploadPhotoCallback.onCancel(err);
                    mUploadPhotoCallback = null;
                    return;
                }

                String msg = "正在上传文件";
                // The dialog opened here is dismissed on every branch of the request callback
                // below.
                mActivity.showProgressDialog(msg);

                Map<String,String> params = new HashMap<String, String>();
                params.put("password", "");

                Map<String, String> headers = new HashMap<>();
                headers.put("APP-Secret", "");

                PostFormBuilder builder = OkHttpUtils.post();
                // The file is sent as the multipart field "file", under its own file name,
                // together with the form params and headers built above.
                builder.addFile("file", uploadFile.getName(), uploadFile).url(url).params(params).headers(headers).build().execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        mUploadPhotoCallback.onCancel(String.valueOf(e.getMessage()));
                        mUploadPhotoCallback = null;
                        mActivity.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        System.out.print(response);

                        UpLoadFileResponse info = null;
                        try
                        {
                            info = mGson.fromJson(response, UpLoadFileResponse.class);
                        }
                        catch (Exception e)
                        {
                            String err = "Json解析出错！" + e;

                            showToast(err);
                            mUploadPhotoCallback.onCancel(e.getMessage().toString());
                            mUploadPhotoCallback = null;
                            mActivity.dismissProgressDialog();
                            return;
                        }

                        if (info != null)
                        {
                            // Success means the response code string equals "200". Only then is
                            // the selector's cache directory deleted.
                            if ("200".equals(info.getCode()))
                            {
                                mUploadPhotoCallback.onOk(info);
                                PictureFileUtils.deleteCacheDirFile(getContext());
                                mActivity.dismissProgressDialog();
                            }
                            else
                            {
                                String msg = "上传失败！";
                                showToast(msg);
                                mUploadPhotoCallback.onCancel("上传失败");
                                mUploadPhotoCallback = null;
                                mActivity.dismissProgressDialog();
                            }
                        }
                        else
                        {
                            String msg = "上传失败！";
                            showToast(msg);
                            mUploadPhotoCallback.onCancel("上传失败");
                            mUploadPhotoCallback = null;
                            mActivity.dismissProgressDialog();
                        }
                    }
                });
            }
            else
            {
                // The user left the selector without choosing, so the pending state is cleared. No
                // onCancel is called, so the page gets no reply for this request.
                mUploadPhotoCallback = null;
            }
        }
    }

    /**
     * Every override except the SSL one delegates to the bridge's client base class.
     */
    private class CustomWebViewClient extends WVJBWebViewClient
    {
        public CustomWebViewClient(WVJBWebView webView)
        {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Only logs load progress. The empty onShowCustomView means requests for a full-screen custom
     * view show nothing.
     */
    private class CustomWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            Log.i("Web process:", "" + newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
        }
    }

    public WebViewRegisterUserFragment()
    {
        mURL = null;
    }

    /**
     * A null or empty address leaves mURL null, the same as the no-argument constructor.
     */
    public WebViewRegisterUserFragment(String url)
    {
        if (StringUtils.nullOrEmpty(url) == false)
        {
            mURL = url;
        }
        else
        {
            mURL = null;
        }
    }

    /**
     * mActivity must be assigned before initView registers handlers that use it. initData runs
     * before initView, so the temp directory is cleared before the page loads.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mInflater = getLayoutInflater(savedInstanceState);

        mActivity = (RegisterUserActivity) getActivity();

        initData();
        initView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initView()
    {
        //初始化WebView设置
        initWebView();

        mWebView.setFocusable(true);
        mWebView.requestFocus();
        mWebView.loadUrl(mURL);
        // Hooks the WebView into the crash-report library's JavaScript monitoring.
        CrashReport.setJavascriptMonitor(mWebView, false);
    }

    @Override
    protected void initData()
    {
        // Deletes the app's temp directory each time the view is created.
        FileUtils.deleteFile(FilePathUtil.getTempDirPath());
    }

    @Override
    protected void exceptionExitSave()
    {

    }

    /**
     * The back control walks the WebView history first and finishes the host activity only when
     * there is no page to go back to.
     */
    @Event(value = {R.id.layout_register_back})
    private void registerBack(View view)
    {
        if(mWebView.canGoBack())
        {
            mWebView.goBack();
            return;
        }
        else
            getActivity().finish();
    }


    /**
     * JavaScript must be on for the bridge handlers registered below to work. LOAD_NO_CACHE makes
     * every load, including "retry", fetch from the network.
     */
    private void initWebView()
    {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new CustomWebViewClient(mWebView));
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Finishes the host activity unless it is already finishing. The bridge callback is never
        // answered.
        mWebView.registerHandler("Logout", new WVJBWebView.WVJBHandler()
        {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback)
            {
                if (mActivity.isFinishing())
                {
                    return;
                }

                mActivity.finish();
                showToast("注销成功！！！");
            }
        });

        // Reloads the stored start address, not the page that is currently shown.
        mWebView.registerHandler("retry", new WVJBWebView.WVJBHandler()
        {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback)
            {
                mWebView.loadUrl(mURL);
                showToast("重新成功！！！");
            }
        });

        mWebView.registerHandler("RegisterTakeAndUploadPhoto", new WVJBWebView.WVJBHandler()
        {
            @Override
            public void request(Object data, final WVJBWebView.WVJBResponseCallback callback)
            {

                // Replies are posted through the WebView's own Handler, so the bridge callback
                // runs on the WebView's thread whatever thread delivers the upload result.
                final Handler handler = mWebView.getHandler();

                // Clearing the list makes the selector open with nothing preselected, because
                // selectPicture passes this list as selectionMedia.
                selectList.clear();

                selectPicture(new UploadPhotoCallback()
                {
                    @Override
                    public void onOk(Object msg)
                    {
                        // Clearing the pending state here lets the next request through.
                        // onResponse does not clear it on success.
                        if (mUploadPhotoCallback != null)
                        {
                            mUploadPhotoCallback = null;
                        }

                        // The cast relies on onResponse passing an UpLoadFileResponse to onOk. The
                        // page receives status "1" with url, uri, fullname and code.
                        final JSONObject obj = new JSONObject();
                        try
                        {
                            UpLoadFileResponse info = (UpLoadFileResponse)msg;
                            obj.put("url", info.getData().getUrl());
                            obj.put("uri", info.getData().getUri());
                            obj.put("fullname", info.getData().getFullname());
                            obj.put("code", info.getCode());
                            obj.put("status", "1");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(obj.toString());
                            }
                        });
                    }

                    @Override
                    public void onCancel(Object msg)
                    {
                        if (mUploadPhotoCallback != null)
                        {
                            mUploadPhotoCallback = null;
                        }

                        // Every failure reaches the page as status "0" with empty fields. The
                        // error message given to onCancel is not included.
                        final JSONObject obj = new JSONObject();
                        try
                        {
                            obj.put("url", "");
                            obj.put("uri", "");
                            obj.put("fullname", "");
                            obj.put("code", "");
                            obj.put("status", "0");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.callback(obj.toString());
                            }
                        });
                    }
                });
            }
        });
    }

    // 通知网页执行返回
    private void callJavaScriptGoBack(String data)
    {
        // Asks the page's "goBack" bridge handler to navigate, and ignores its reply.
        mWebView.callHandler("goBack", data, new WVJBWebView.WVJBResponseCallback()
        {
            @Override
            public void callback(Object data)
            {
            }
        });
    }


    /**
     * A public entry point that lets code outside the fragment ask the page to go back.
     */
    public void back()
    {
        callJavaScriptGoBack("GOBack");
    }

    /**
     * Returns silently if a request is already pending, so that request's callback is neither
     * replaced nor answered. The result arrives in onActivityResult under
     * PictureConfig.CHOOSE_REQUEST.
     */
    private void selectPicture(UploadPhotoCallback callback)
    {
        if (mUploadPhotoCallback != null)
        {
            return;
        }

        mUploadPhotoCallback = callback;

        // Set for one image with a camera option, no cropping and compression on. onActivityResult
        // uploads only the compressed path, so compression must stay enabled.
        PictureSelector.create(WebViewRegisterUserFragment.this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 - PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)// 预览图片时 是否增強左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(selectList)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }
}

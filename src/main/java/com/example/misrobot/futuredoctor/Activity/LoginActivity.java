/*
 * Runs the login screen. On creation it registers for event-bus messages, copies the storage
 * config files from assets if either is missing, requests permissions and, once they are granted,
 * checks for an app update. If no site configuration is stored it fetches the site list from the
 * central server; otherwise it refreshes the stored configuration. The site list is sorted by
 * pinyin key on a background thread and handed back through mMsgHandler to a bottom popup. The
 * chosen site is saved as JSON, and mInitRunnable then refills the name, password and site fields.
 * A successful login sets a push alias, updates the global info bean and opens MainActivity.
 */
package com.example.misrobot.futuredoctor.Activity;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import Update.UpdateUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.example.misrobot.futuredoctor.Adapter.ListAdapter;
import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Base.BaseApplication;
import com.example.misrobot.futuredoctor.Bean.GlobalInfoBean;
import com.example.misrobot.futuredoctor.Bean.SchoolInfo;
import com.example.misrobot.futuredoctor.Common.Config;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.ConfResponse;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.example.misrobot.futuredoctor.Response.LoginResponse;
import com.example.misrobot.futuredoctor.utils.PinYinUtil;
import com.example.misrobot.futuredoctor.utils.SiteBSTree;
import com.example.utils.DateTimeUtils;
import com.example.utils.FastDFSUtils;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import custom.MyLetterListView;

import http.OkHttpUtils;
import http.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Subscriber;

/**
 * The layout comes from the ContentView annotation. Fields marked ViewInject are filled from that
 * layout by view id, and methods marked Event become click handlers for the ids they name.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    public static final int MAX_PRESS_COUNTS = 5;
    /**
     * Request code shared by every child activity started here: main, get-message, register and
     * reset-password. onActivityResult checks it before it clears the password field.
     */
    public static final int START_ACTIVITY_REQUEST_CODE = 1;
    private static int PERMISSION_REQUEST_CODE = 0x0001;
    /**
     * Intent extra key under which login hands MainActivity a JSON string with userid, password,
     * sessionid and username.
     */
    public static final String USER_INFO_TAG = "UserInfoKey";

    @ViewInject(R.id.imageView)
    private ImageView imageView;

    @ViewInject(R.id.edit_user_danwei)
    private EditText mEditTextUserConfSel;

    @ViewInject(R.id.edit_user_name)
    private EditText mEditTextUserName;

    @ViewInject(R.id.edit_user_password)
    private EditText mEditTextUserPwd;

    @ViewInject(R.id.btn_login)
    private Button mLoginButton;

    @ViewInject(R.id.btn_pop_setting)
    private Button mButtonPopSetting;

    @ViewInject(R.id.tv_registered_user)
    private TextView mTextRegisterUser;

    @ViewInject(R.id.sv_view)
    private ScrollView mScroll;

    /**
     * Counts taps on the hidden settings button. popSetting opens the settings dialog at the fifth
     * tap and resets the count to zero.
     */
    private int mPressCount = 0;
    /**
     * The site-picker popup. It is non-null only while it is shown; each dismiss path sets it back
     * to null, and dispatchTouchEvent tests it to decide whether to block touches.
     */
    private PopupWindow mPWindow;
    private int mScreenWidth = 0;
    private int mScreeHeight = 0;

    /**
     * Saved history array read through getHistoryUserInfo: index 0 is the user name, 1 the
     * password and 2 the site name. The settings dialog overwrites the last slot with its fixed
     * label.
     */
    private String[] mHistoryUserInfo = null;

    /**
     * Sequence number passed to JPushInterface.setAlias when the alias is registered after login.
     */
    private final int MSG_SET_ALIAS_TAG = 0x0002;
    /**
     * Message code that makes mMsgHandler post mInitRunnable, so the fields reload after a site is
     * picked.
     */
    private final int GET_INIT_DATA_MSG_TAG = 0x0001;


    /**
     * Built in initData. It fills the three text fields from history and shows the register link
     * only when the stored bean has a non-empty param10. It also copies param3 into the global
     * Wi-Fi SSID.
     */
    private Runnable mInitRunnable = null;

    private Gson mGson = new Gson();
    private int mEditPressCount;

    private ArrayList<SchoolInfo> allPlayerInfos;
    /**
     * Maps each pinyin key to the position of its first entry in the sorted site list. It is
     * filled when SUCCESS_BST arrives.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Created with the activity, so its posts run on the main thread. It is used for UI delays,
     * such as re-enabling the site field and scrolling.
     */
    private Handler mHandler = new Handler();
    /**
     * Created in initData on the main thread. It receives SUCCESS_BST from the sorting thread and
     * GET_INIT_DATA_MSG_TAG from the picker, and it hides the letter overlay.
     */
    private Handler mMsgHandler = null;
    private MyLetterListView letterListView;
    /**
     * Indexed by list position. A slot holds the pinyin key only where a new key group starts;
     * every other slot stays null.
     */
    private String[] sections;
    private TextView overlay;
    private String[] siteNames;
    /**
     * Site entries from the last getConfigItem response. The picker's complete button looks up the
     * chosen name here to find the full bean to save.
     */
    private List<IpConfResponse.IpConfBean> list;
    private ListView mCityList;
    private ListAdapter adapter;
    private final int SUCCESS_BST = 10001;
    /**
     * Sites sorted by the in-order walk of the pinyin tree. The sorting thread writes this field
     * before it posts SUCCESS_BST.
     */
    private List<SchoolInfo> citys ;
    private OverlayThread overlayThread = null;
    /**
     * Position of the currently highlighted site in the picker. It is set by the preselection and
     * by item clicks, and read by the complete button.
     */
    private int index = 0;
    /**
     * Kept as a field so the install-permission callbacks can call downCompleted on the same
     * updater that checkVersion created.
     */
    private UpdateUtil mUpdateUtil = null;
    /**
     * The one password-tips dialog. popDialogTips returns early while it is showing, and its
     * dismiss listener sets it back to null.
     */
    private Dialog mDialog = null;

    /**
     * Carries a key and a content string through EventBus to onMessageEvent. getContent and
     * getmContent read the same field, and so do setContent and setmContent.
     */
    public static class MessageEvent {

        private String mKey = "";
        private String mContent = "";

        public MessageEvent(String key, String content) {
            mKey = key;
            mContent = content;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String mContent) {
            this.mContent = mContent;
        }

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            this.mKey = key;
        }

        public String getmContent() {
            return mContent;
        }

        public void setmContent(String mContent) {
            this.mContent = mContent;
        }
    }

    /**
     * A null list leaves the current adapter in place. Otherwise a fresh ListAdapter replaces the
     * one on mCityList, and the preselection code then uses the new adapter field.
     */
    private void setAdapter(List<SchoolInfo> list) {
        if (list != null) {
            adapter = new ListAdapter(LoginActivity.this, list);
            this.mCityList.setAdapter(adapter);
        }
    }

    /**
     * Handles touches on the side letter bar. Touching a key present in alphaIndexer scrolls to
     * that key's first site and shows the key in the overlay. For example, keys A, A, B at
     * positions 0 to 2 give {A:0, B:2}, so touching B selects position 2 and shows sections[2].
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(String s) {
            if(alphaIndexer.get(s) != null){
                int position = alphaIndexer.get(s);
                mCityList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide first means only the latest touch's one-second timer
                // survives, so the overlay stays up while the user slides across letters.
                mMsgHandler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                mMsgHandler.postDelayed(overlayThread, 1000);
            }
        }
    }

    /**
     * A Runnable, not a thread. It is posted to mMsgHandler and hides the letter overlay on the
     * main thread.
     */
    private class OverlayThread implements Runnable{

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a second registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }


        // initData runs first so that the handlers and mInitRunnable exist before any network
        // callback or touch can use them.
        initData();

        initView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The permission result arrives as a subscription. Completion triggers the update check,
        // and an error shows a toast and closes the activity, since the app cannot run without
        // these permissions.
        getPermissions().request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE)
                .subscribe(new Subscriber<Boolean>() {
                    /**
                     * 信息已获取。
                     */
                    @Override
                    public void onCompleted() {
                        checkVersion();
                    }

                    /**
                     * 信息获去出错。
                     * @param throwable
                     */
                    @Override
                    public void onError(Throwable throwable) {
                        showToast("获取权限失败，请授权才能使用！");
                        LoginActivity.this.finish();
                    }

                    /**
                     * 处理权限分类结果。返回true则表示申请的权限已经被同意。false表示被拒绝。
                     * @param ifGranted
                     */
                    @Override
                    public void onNext(Boolean ifGranted) {
                        if (ifGranted) { // 成功获得权限。

                        } else {  // 获取权限失败。

                        }
                    }
                });

        // Touching a field scrolls the form to the bottom after a delay, and only the touched
        // field stays focusable in touch mode. Returning false lets the EditText still handle the
        // touch itself, for example to place the cursor.
        mEditTextUserPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setAllLayout();

                mEditTextUserName.setFocusableInTouchMode(false);
                mEditTextUserPwd.setFocusableInTouchMode(true);
                return false;
            }
        });

        mEditTextUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setAllLayout();

                mEditTextUserName.setFocusableInTouchMode(true);
                mEditTextUserPwd.setFocusableInTouchMode(false);
                return false;
            }
        });
    }

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so events are no longer delivered to a destroyed
        // activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        // Screen size is stored in fields here; the popup and the tips dialog measure the display
        // again themselves.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreeHeight = wm.getDefaultDisplay().getHeight();

        // setCompoundDrawables uses the drawable's own bounds, so the left icon is first sized to
        // 80 by 80 pixels. The other three drawables are passed back unchanged. Fields with no
        // left icon are skipped.
        Drawable drawable = mEditTextUserConfSel.getCompoundDrawables()[0];
        if (drawable != null) {
            drawable.setBounds(0, 0, 80, 80);
            mEditTextUserConfSel.setCompoundDrawables(drawable, mEditTextUserConfSel.getCompoundDrawables()[1],
                    mEditTextUserConfSel.getCompoundDrawables()[2], mEditTextUserConfSel.getCompoundDrawables()[3]);
        }

        drawable = mEditTextUserName.getCompoundDrawables()[0];
        if (drawable != null) {
            drawable.setBounds(0, 0, 80, 80);
            mEditTextUserName.setCompoundDrawables(drawable, mEditTextUserName.getCompoundDrawables()[1],
                    mEditTextUserName.getCompoundDrawables()[2], mEditTextUserName.getCompoundDrawables()[3]);
        }

        drawable = mEditTextUserPwd.getCompoundDrawables()[0];
        if (drawable != null) {
            drawable.setBounds(0, 0, 80, 80);
            mEditTextUserPwd.setCompoundDrawables(drawable, mEditTextUserPwd.getCompoundDrawables()[1],
                    mEditTextUserPwd.getCompoundDrawables()[2], mEditTextUserPwd.getCompoundDrawables()[3]);
        }

    }

    @Override
    protected void initData() {

        // If either the config file or the property file is missing, copyFilesFromAssets runs
        // again. A partial copy is therefore repaired on the next start.
        if (!new File(FastDFSUtils.getConfFilePath(this)).exists() ||
                !new File(FastDFSUtils.getPropertyFilePath(this)).exists()) {
            FastDFSUtils.copyFilesFromAssets(this);
        }

        mInitRunnable = new Runnable() {
            @Override
            public void run() {
                // The history array is indexed directly: name, password, then site name.
                mHistoryUserInfo = getHistoryUserInfo();

                mEditTextUserName.setText(mHistoryUserInfo[0]);
                mEditTextUserPwd.setText(mHistoryUserInfo[1]);
                mEditTextUserConfSel.setText(mHistoryUserInfo[2]);

                Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
                }.getType();
                IpConfResponse.IpConfBean confBean = null;

                String settingInfo = getBasicConfInfo();
                if (!StringUtils.nullOrEmpty(settingInfo)) {
                    confBean = mGson.fromJson(settingInfo, ipConfBeanType);
                }

                // Whether a registration URL exists in param10 decides whether the register link
                // is shown.
                if (!StringUtils.nullOrEmpty(confBean.getParam10())) {
                    setRegisterUerShowOrHide(true);
                } else {
                    setRegisterUerShowOrHide(false);
                }

                GlobalInfoBean globalInfoBean = getGlobalInfo();
                // Copies the stored Wi-Fi name from param3 into the global info, so later screens
                // read the SSID for the current site.
                globalInfoBean.setIdentifyWiFiSSID(confBean.getParam3());
                setGlobalInfo(globalInfoBean);
            }
        };

        mMsgHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // GET_INIT_DATA_MSG_TAG defers the field reload to mHandler. SUCCESS_BST builds
                // the letter index from the sorted sites and then opens the picker.
                switch(msg.what){
                    case GET_INIT_DATA_MSG_TAG:
                        mHandler.post(mInitRunnable);
                        break;
                    case SUCCESS_BST:
                        List<SchoolInfo> schoolInfos = (List<SchoolInfo>)msg.obj;
                        //创建一个HashMap，key：首字母 value：所在当前的位置
                        alphaIndexer = new HashMap<String, Integer>();
                        // For sorted keys A, A, B, C, C the loop stores alphaIndexer {A:0, B:2,
                        // C:3} and sections [A, null, B, C, null]. A key is recorded only where it
                        // differs from the previous one, and the first entry is compared against a
                        // single space.
                        sections = new String[list.size()];
                        //循环装在数据
                        for (int i = 0; i < schoolInfos.size(); i++) {
                            //得到当前首字母
                            String currentStr = schoolInfos.get(i).getPinyin();
                            //得到前一个首字母
                            String previewStr = (i - 1) >= 0 ? schoolInfos.get(i - 1).getPinyin():" ";
                            //判断两个是否相等，不相等则添加
                            if (!previewStr.equals(currentStr)) {
                                String name = schoolInfos.get(i).getPinyin();
                                alphaIndexer.put(name, i);
                                sections[i] = name;
                            }
                        }
                        popBasicInfoSettingDialog(schoolInfos);
                }
            }
        };

        // A null stored configuration means no site has been chosen yet, so the full site list is
        // fetched for the picker. Otherwise the stored site is refreshed from the server, and
        // mInitRunnable runs when that finishes.
        if (getBasicConfInfo() == null) {
            getConfigItem();
        } else {
            getSchoolInfo();
        }
    }

    private void setRegisterUerShowOrHide(boolean flag) {
        if (flag) {
            mTextRegisterUser.setVisibility(View.VISIBLE);
        } else {
            mTextRegisterUser.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the routing list from the central URL with an empty paramvalue, whereas
     * getSchoolInfo sends the stored site's value. On success it sorts the names off the main
     * thread and hands the result to mMsgHandler. Request failures, a non-zero errcode, a null
     * response or an empty list all open the retry dialog.
     */
    private void getConfigItem() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject getConfItemJsonBody = new JSONObject();
            getConfItemJsonBody.put("command", "commparaconf/querycommparaconflist");
            getConfItemJsonBody.put("paramcode", "ip_routinglist");
            getConfItemJsonBody.put("paramvalue", "");

            // Requests and responses share this envelope: the command object sits under the key
            // "1", and the reply is read back from the same key.
            jsonObject.put("1", getConfItemJsonBody);

        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！" + e);
            return;
        }

        OkHttpUtils
                .postString()
                .url(getCenterURL() + "commparaconf/querycommparaconflist")
                .addHeader("Connection", "close")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getConfItemListFail();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<HashMap<String, IpConfResponse<IpConfResponse.IpConfBean>>>() {
                        }.getType();
                        IpConfResponse ipConfResponse = null;
                        try {
                            HashMap<String, IpConfResponse<IpConfResponse.IpConfBean>> jsonObject = mGson.fromJson(response, type);

                            ipConfResponse = jsonObject.get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错！" + e);

                            // userConfSel disabled the site field before this request. The field
                            // is enabled again after 200 ms here, because the picker will not open
                            // to do it.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEditTextUserConfSel.setClickable(true);
                                    mEditTextUserConfSel.setEnabled(true);
                                }
                            }, 200);

                            return;
                        }

                        if (ipConfResponse != null) {
                            // An errcode of "0" marks success; any other code goes to the retry
                            // dialog.
                            if (ipConfResponse.getErrcode().equals("0")) {
                                list = ipConfResponse.getCommparaconflist();
                                if (list == null || list.isEmpty()) {
                                    getConfItemListFail();
                                    return;
                                }

                                siteNames = new String[list.size()];

                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        siteNames[i] = list.get(i).getParamvalue();
                                    }
                                }

                                citys = new ArrayList<>();
                                // The tree is built off the main thread, keyed by the first pinyin
                                // of each site name. Its in-order walk gives sites sorted by that
                                // key. The result comes back as a Message, because views may only
                                // be touched from mMsgHandler's main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SiteBSTree bst = new SiteBSTree();
                                        for (int i = 0; i < siteNames.length; i++){
                                            bst.insert(PinYinUtil.getFirstPinYin(siteNames[i]), siteNames[i]);
                                        }
                                        citys = bst.inOrder();
                                        if(citys != null){
                                            Message msg = new Message();
                                            msg.obj = citys;
                                            msg.what = SUCCESS_BST;
                                            mMsgHandler.sendMessage(msg);
                                        }
                                    }
                                }).start();
                            } else {
                                String errormsg = ipConfResponse.getErrdesc();
                                getConfItemListFail();
                            }
                        } else {
                            getConfItemListFail();
                        }
                    }
                });
    }


    /**
     * Handles the answer to the install-permission request made by the updater. On Android 8.0 and
     * later, installing packages also needs canRequestPackageInstalls; if that is denied, a toast
     * is shown and the pending install is not resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (UpdateUtil.INSTALL_PERMISSION_REQUEST_CODE == requestCode) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (!b) {
                    showToast("你本次拒绝安装最新版软件！");
                    return;
                }
            }

            // 成功获取安装应用。
            if (mUpdateUtil != null) {
                // Resumes the install of the update that has already been downloaded.
                mUpdateUtil.downCompleted();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child activities end with result 0x0001 or with GetMessageActivity's
        // password-changed code; both clear the password field, so a stale password is not
        // submitted again.
        if (requestCode == START_ACTIVITY_REQUEST_CODE) {
            if (0x0001 == resultCode) {
                mEditTextUserPwd.setText("");
            } else if (GetMessageActivity.CHANGE_PWD_SUCCESS == resultCode) {
                mEditTextUserPwd.setText("");
            }
        }

        // Repeats the install-permission check for the case where the result comes back through an
        // activity result rather than a permission callback.
        if (UpdateUtil.INSTALL_PERMISSION_REQUEST_CODE == requestCode) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (!b) {
                    showToast("你本次拒绝安装最新版软件！");
                    return;
                }
            }

            // 成功获取安装应用。
            if (mUpdateUtil != null) {
                mUpdateUtil.downCompleted();
            }
        }
    }


    /**
     * Disables the site field until the request or the picker ends, which blocks duplicate
     * requests. The 200 ms re-enable posts in the failure, cancel, dismiss and complete paths undo
     * this.
     */
    @Event(R.id.edit_user_danwei)
    private void userConfSel(View view) {

        mEditTextUserConfSel.setClickable(false);
        mEditTextUserConfSel.setEnabled(false);
        mEditTextUserConfSel.setTextColor(Color.BLACK);
        getConfigItem();
    }


    /**
     * Hidden entry to the manual settings dialog. Each tap schedules a reset five seconds later,
     * and the earliest pending reset clears the count, so five taps must land within five seconds
     * of the first. For example, taps at 0 to 4 s reach 5 and open the dialog, while two taps at 0
     * and 4.9 s are cleared at 5 s.
     */
    @Event(R.id.btn_pop_setting)
    private void popSetting(View view) {

        mPressCount++;

        if (mPressCount >= 5) {
            popSettingDialog();

            mPressCount = 0;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPressCount != 0) {
                    mPressCount = 0;
                }
            }
        }, 5000);
    }


    /**
     * Disables the button against double submits. Every return path that follows, and both network
     * callbacks, make it clickable again, except the user-info JSON failure inside a successful
     * response. Name, password and site are saved to history before the request is sent, even if
     * login then fails.
     */
    @Event(R.id.btn_login)
    private void login(View view) {
        mLoginButton.setClickable(false);
        String userName = mEditTextUserName.getText().toString();
        String userPwd = mEditTextUserPwd.getText().toString();
        String confName = mEditTextUserConfSel.getText().toString();


        if (!StringUtils.nullOrEmpty(userName) && !StringUtils.nullOrEmpty(userPwd)) {
            setHistoryUserInfo(new String[]{userName, userPwd, confName});
        } else {
            mLoginButton.setClickable(true);
            showToast("用户名和密码不能为空,请先完善用户名和密码!");
            return;
        }

        // getUrl is the site server chosen earlier; config queries use getCenterURL instead.
        String url = getUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject loginJsonBody = new JSONObject();
            loginJsonBody.put("command", "usr/login");
            loginJsonBody.put("accountname", userName);
            loginJsonBody.put("password", userPwd);
            // Sent with the login command: password-rule validation flag "1" and type "100".
            loginJsonBody.put("validpasswordrule", "1");
            loginJsonBody.put("type", "100");

            jsonObject.put("1", loginJsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！" + e);
            mLoginButton.setClickable(true);
            return;
        }
        
        OkHttpUtils
                .postString()
                .url(url + "usr/login")
                .addHeader("Connection", "close")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接服务器失败，请确认你当前所处的网络能否连接到服务器");
                        mLoginButton.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        mLoginButton.setClickable(true);
                        LoginResponse loginJsonResponseHead = null;
                        try {
                            Type type = new TypeToken<HashMap<String, LoginResponse>>() {
                            }.getType();
                            HashMap<String, LoginResponse> jsonResponse = mGson.fromJson(response, type);

                            loginJsonResponseHead = jsonResponse.get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错!");
                            return;
                        }

                        // A response whose command is not "usr/login" is ignored without a
                        // message; only a null parsed response shows the data-format error.
                        if (loginJsonResponseHead != null) {
                            if (loginJsonResponseHead.getCommand().equals("usr/login")) {

                                if (loginJsonResponseHead.getErrCode().equals("0")) {
                                    JSONObject userInfo = new JSONObject();
                                    try {
                                        userInfo.put("userid", loginJsonResponseHead.getUserId());
                                        userInfo.put("password", userPwd);
                                        userInfo.put("sessionid", loginJsonResponseHead.getSessionId());
                                        userInfo.put("username", loginJsonResponseHead.getName());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showToast("用户信息Json生成出错!");
                                        return;
                                    }
                                    String alias = loginJsonResponseHead.getUserId();
                                    // A push alias is set only for user ids made entirely of the
                                    // characters in isValidTagAndAlias's pattern. The alias is the
                                    // stored site's param5, an underscore and the user id.
                                    if (isValidTagAndAlias(alias)) {
                                        Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
                                        }.getType();
                                        IpConfResponse.IpConfBean confBean = null;

                                        String settingInfo = getBasicConfInfo();

                                        if (!StringUtils.nullOrEmpty(settingInfo)) {
                                            confBean = mGson.fromJson(settingInfo, ipConfBeanType);
                                        }

                                        JPushInterface.setAlias(getApplicationContext(), MSG_SET_ALIAS_TAG, confBean.getParam5() + "_" + loginJsonResponseHead.getUserId());
                                    }

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.putExtra(USER_INFO_TAG, userInfo.toString());
                                    // MainActivity is started for a result, so its result code can
                                    // clear the password here when the user returns.
                                    startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE);

                                    // Remembers the Wi-Fi the user logged in on, kept in
                                    // Config.OLD_WIFI_SSID.
                                    Config.OLD_WIFI_SSID = BaseApplication.getCurrentWiFiSSID(LoginActivity.this);

                                    GlobalInfoBean infoBean = getGlobalInfo();
                                    infoBean.setUserID(loginJsonResponseHead.getUserId());
                                    // Stores server time minus local time in milliseconds. For
                                    // example, a server time of 10:00:05 against a local 10:00:00
                                    // stores 5000, which can later be added to local time to get
                                    // server time.
                                    infoBean.setSystemTimeDiff(DateTimeUtils.StringToDate(loginJsonResponseHead.getCurrenttime()).getTime() -
                                            DateTimeUtils.getCurrentDateTimeMills());
                                    setGlobalInfo(infoBean);
                                } else if (loginJsonResponseHead.getErrCode().equals("61")) {
                                    // 提示信息
                                    showToast("该账号无权限登录，请联系管理员！");
                                } else if ("2734".equals(loginJsonResponseHead.getErrCode())) {
                                    popDialogTips(loginJsonResponseHead.getErrDesc(), loginJsonResponseHead.getErrCode());
                                } else if ("900".equals(loginJsonResponseHead.getErrCode())) {
                                    popDialogTips(loginJsonResponseHead.getErrDesc(), loginJsonResponseHead.getErrCode());
                                } else {
                                    showToast("登录失败，请检查用户名或密码！");
                                }
                            }
                        } else {
                            showToast(getResources().getString(R.string.data_format_error));
                        }
                    }
                });
    }

    /**
     * Opens GetMessageActivity with the shared request code, so a successful password change
     * clears the field.
     */
    @Event(R.id.tv_reset_password)
    private void resetPwd(View view) {
        String userName = mEditTextUserName.getText().toString();

        Intent intent = new Intent(LoginActivity.this, GetMessageActivity.class);
        startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE);
    }

    /**
     * The stored site's param10 holds the registration URL, passed on as the "RegisterUrl" extra.
     * An empty value shows a configuration-error toast instead.
     */
    @Event(R.id.tv_registered_user)
    private void registerUser(View view) {

        Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
        }.getType();
        IpConfResponse.IpConfBean confBean = null;

        String settingInfo = getBasicConfInfo();
        if (!StringUtils.nullOrEmpty(settingInfo)) {
            confBean = mGson.fromJson(settingInfo, ipConfBeanType);
        }

        if (!StringUtils.nullOrEmpty(confBean.getParam10())) {
            Intent intent = new Intent(LoginActivity.this, RegisterUserActivity.class);
            intent.putExtra("RegisterUrl", confBean.getParam10());
            startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE);
        } else {
            showToast("当前配置有误！");
        }
    }

    /**
     * Delivered on the main thread for each MessageEvent posted to the default bus while this
     * activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        if (msg != null) {
            String wxCode = "";
            String keyWX = "WeChat";
            String keyIgnore = "";

            if (keyWX.equals(msg.getKey())) {
                wxCode = msg.getContent();
            }

            if (keyIgnore.equals(msg.getKey())) {
                return;
            }
        }
    }


    /**
     * Manual server setup. It is prefilled with the current URL and, when a configuration is
     * stored, with its param3 Wi-Fi name. It is neither cancelable nor dismissed by outside touch,
     * so only the two buttons close it.
     */
    @SuppressLint("CutPasteId")
    @SuppressWarnings("deprecation")
    private void popSettingDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(this).inflate(R.layout.content_url_dialog, null);
        dialog.setContentView(layout);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Button btn_ok = layout.findViewById(R.id.ConfirmButton);
        ImageButton btn_cancel = layout.findViewById(R.id.CancelButton);
        final EditText serverAddressEditText = layout.findViewById(R.id.ServerAddressEditText);
        final EditText wifiNameEditText = layout.findViewById(R.id.WifiNameEditText);

        serverAddressEditText.setText(getUrl());
        Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
        }.getType();
        IpConfResponse.IpConfBean confBean = null;

        String settingInfo = getBasicConfInfo();
        if (!StringUtils.nullOrEmpty(settingInfo)) {
            confBean = mGson.fromJson(settingInfo, ipConfBeanType);
            wifiNameEditText.setText(confBean.getParam3());
        } else {
            confBean = new IpConfResponse.IpConfBean();
        }

        // A new bean is created when nothing is stored, so confirming always has an object to
        // fill.
        final IpConfResponse.IpConfBean finalConfBean = confBean;

        final Type finalIpConfBeanType = ipConfBeanType;
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String serverAddress = serverAddressEditText.getText().toString();
                String wifiName = wifiNameEditText.getText().toString();

                // Checks run in order: address non-empty, Wi-Fi non-empty, address contains a
                // colon, then an http or https prefix. A missing colon returns without a message.
                if (serverAddress.equals("")) {
                    showToast("请输入服务器地址！");
                    return;
                }

                if (wifiName.equals("")) {
                    showToast("请输入WiFi名！");
                    return;
                }

                if (!serverAddress.contains(":")) {
                    return;
                }


                if (!(serverAddress.startsWith("http://") || serverAddress.startsWith("https://"))) {
                    showToast("您填写的域名有问题，请重新填写！");
                    return;
                }

                if (serverAddress.endsWith("/")) {
                    serverAddress = serverAddress.substring(0, serverAddress.length() - 1);
                }

                int arrLength = serverAddress.split("\\:").length;
                if (arrLength >= 2) {
                    int finalIndex = serverAddress.lastIndexOf(":");
                    if (finalIndex == -1) {
                        return;
                    }

                    finalConfBean.setParam1(serverAddress.substring(0, finalIndex));
                    finalConfBean.setParam2(serverAddress.substring(finalIndex + 1, serverAddress.length()));
                } else {
                    finalConfBean.setParam1(serverAddress);
                    finalConfBean.setParam2("");
                }

                // The manual entry is saved under a fixed site label with no registration URL, so
                // the register link is hidden.
                finalConfBean.setParam3(wifiName);
                finalConfBean.setParamvalue("测试专用");
                finalConfBean.setParam10("");


                mHistoryUserInfo = getHistoryUserInfo();

                // Replaces the site-name slot in history with the fixed label, so the site field
                // and history agree.
                mHistoryUserInfo[mHistoryUserInfo.length - 1] = "测试专用";
                setHistoryUserInfo(mHistoryUserInfo);
                mEditTextUserConfSel.setText("测试专用");
                setRegisterUerShowOrHide(false);

                String confBeanInfo = null;

                try {
                    confBeanInfo = mGson.toJson(finalConfBean, finalIpConfBeanType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Persists the edited bean as the stored configuration. It also copies the Wi-Fi
                // name into the global info so later screens see it at once.
                setBasicConfInfo(confBeanInfo);

                GlobalInfoBean globalInfoBean = getGlobalInfo();
                globalInfoBean.setIdentifyWiFiSSID(wifiName);
                setGlobalInfo(globalInfoBean);
                dialog.dismiss();
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the picker on the main thread. The popup is full width and 70% of screen height; on a
     * 1920-pixel-high display that is 1344. It opens from the bottom and dims the activity to
     * alpha 0.8 while it shows sites.
     */
    private void popBasicInfoSettingDialog(final List<SchoolInfo> schoolInfos) {
        mHandler.post(new Runnable() {
            public void run() {

                View pupWindowContent = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_select_user, null);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                mPWindow = new PopupWindow(pupWindowContent,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        (int)(screenHeight * 0.7), true);

                // PopupWindow dismisses on outside touch only when it has a background drawable,
                // so an empty BitmapDrawable is set. Outside touch is then enabled only if a site
                // is already stored, so a first-time user cannot close the picker that way.
                mPWindow.setBackgroundDrawable(new BitmapDrawable());
                mPWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                mPWindow.setAnimationStyle(R.style.CustomDialogAnimationStyle);
                mPWindow.setOutsideTouchable(getBasicConfInfo() != null);
                mPWindow.setFocusable(false);
                mPWindow.showAtLocation(pupWindowContent, Gravity.BOTTOM, 0, 0);

                TextView btn_cancel = pupWindowContent
                        .findViewById(R.id.btn_cancel);
                TextView btn_complet = pupWindowContent
                        .findViewById(R.id.btn_complet);

                mCityList = pupWindowContent.findViewById(R.id.city_list);
                overlay = pupWindowContent.findViewById(R.id.txt_overlay);
                letterListView = pupWindowContent.findViewById(R.id.cityLetterListView);
                letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
                overlayThread = new OverlayThread();
                overlay.setVisibility(View.INVISIBLE);

                mCityList.setOnItemClickListener(new SchoolListOnItemClick());

                // 消除事件
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // With no site name in history, cancelling is refused with a toast, so a
                        // first-time user has to choose a site.
                        if (StringUtils.nullOrEmpty(getHistoryUserInfo()[2])) {
                            showToast("首次使用请选择所在单位");
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEditTextUserConfSel.setClickable(true);
                                    mEditTextUserConfSel.setEnabled(true);
                                }
                            }, 200);

                            backgroundAlpha(1.0f);
                            if (mPWindow != null) {
                                mPWindow.dismiss();
                                mPWindow = null;
                            }
                        }

                    }
                });

                // Runs however the popup closes. It restores full alpha, drops the popup reference
                // and re-enables the site field after 200 ms.
                mPWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1.0f);
                        mPWindow = null;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEditTextUserConfSel.setClickable(true);
                                mEditTextUserConfSel.setEnabled(true);
                            }
                        }, 200);
                    }
                });

                if (schoolInfos != null && schoolInfos.size() > 0) {

                    backgroundAlpha(0.8f);
                    setAdapter(schoolInfos);
                    String settingInfo = getBasicConfInfo();
                    if (!StringUtils.nullOrEmpty(settingInfo)) {

                        Type type = new TypeToken<IpConfResponse.IpConfBean>() {
                        }.getType();

                        IpConfResponse.IpConfBean retIpConfBean = mGson.fromJson(settingInfo, type);
                        String key = retIpConfBean.getParamvalue();
                        // The stored site's name is matched by display name to preselect it. If
                        // the name is missing from the list, or nothing is stored, the first entry
                        // is highlighted.
                        int position = getConfigureIndex(key, schoolInfos);
                        if (position != -1) {
                            adapter.setSelectedPosition(position);
                            index = position;
                            mCityList.setSelection(position);
                        } else {
                            if(list.size() > 0){
                                adapter.setSelectedPosition(0);
                                index = 0;
                                mCityList.setSelection(0);
                            }                        }
                    } else {
                        if(list.size() > 0){
                            adapter.setSelectedPosition(0);
                            index = 0;
                            mCityList.setSelection(0);
                        }
                    }

                    btn_complet.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mEditTextUserConfSel.setClickable(true);
                                    mEditTextUserConfSel.setEnabled(true);
                                }
                            }, 200);

                            // index refers to the sorted schoolInfos, while list keeps the
                            // server's order, so the bean is found by matching paramvalue to the
                            // chosen name. With duplicate names the last match wins, and with no
                            // match the first entry is used.
                            mEditTextUserConfSel.setText(schoolInfos.get(index).getName());
                            int current = 0;
                            for(int i = 0; i<list.size();i++) {
                                if(list.get(i).getParamvalue().equals(schoolInfos.get(index).getName())) {
                                    current = i;
                                }
                            }

                            IpConfResponse.IpConfBean itemSelected = list.get(current);
                            Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
                            }.getType();
                            String confBeanInfo = null;
                            try {
                                confBeanInfo = mGson.toJson(itemSelected, ipConfBeanType);
                            } catch (Exception e) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEditTextUserConfSel.setClickable(true);
                                        mEditTextUserConfSel.setEnabled(true);
                                    }
                                }, 200);
                                e.printStackTrace();
                            }

                            // Saves the chosen bean. The message then runs mInitRunnable, which
                            // reloads the fields and register link for the new site; msg.obj
                            // carries the server address joined by a colon, and
                            // GET_INIT_DATA_MSG_TAG handling does not read it.
                            setBasicConfInfo(confBeanInfo);
                            String msgStr = itemSelected.getParam1() + ":" + itemSelected.getParam2();
                            Message msg = mMsgHandler.obtainMessage(GET_INIT_DATA_MSG_TAG);
                            msg.obj = msgStr;
                            mMsgHandler.sendMessage(msg);
                            // History keeps the name and password currently in the fields and
                            // stores the chosen site name in the third slot.
                            if (getBasicConfInfo() != null) {
                                String[] strHistories = getHistoryUserInfo();
                                String userName = mEditTextUserName.getText().toString();
                                String userPwd = mEditTextUserPwd.getText().toString();
                                if (userName == null || userPwd == null) {
                                    setHistoryUserInfo(new String[]{strHistories[0], strHistories[1], schoolInfos.get(index).getName()});
                                }
                                else {
                                    setHistoryUserInfo(new String[]{userName, userPwd, schoolInfos.get(index).getName()});
                                }

                            } else {
                                String[] strHistories = getHistoryUserInfo();
                                setHistoryUserInfo(new String[]{strHistories[0], strHistories[1], schoolInfos.get(index).getName()});
                            }

                            backgroundAlpha(1.0f);
                            mPWindow.dismiss();
                            mPWindow = null;
                        }

                    });

                }
            }
        });
    }

    private interface CallBackInterface {
        void onConfirm(Object obj);

        void onCancel();
    }

    /**
     * Returns the last index whose name equals key, or -1 when there is no match. For names [X, Y,
     * X] and key X it returns 2; for an empty list it returns -1.
     */
    private int getConfigureIndex(String key, List<SchoolInfo> list) {
        int ret = -1;
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.get(i).getName())) {
                ret = i;
            }
        }
        return ret;
    }

    /**
     * Refreshes the stored site from the server by querying with its paramvalue and taking the
     * first entry returned. mInitRunnable is posted on network error, parse error, an empty list,
     * when nothing changed, and after saving. A stored configuration that is empty returns at
     * once, before any request.
     */
    public void getSchoolInfo() {
        String settingInfo = getBasicConfInfo();

        if (StringUtils.nullOrEmpty(settingInfo)) {
            return;
        }

        try {

            Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
            }.getType();
            final IpConfResponse.IpConfBean oldIpConfBean = mGson.fromJson(settingInfo, ipConfBeanType);


            JSONObject getConfItemJsonObject = new JSONObject();
            try {
                JSONObject getConfItemJsonBody = new JSONObject();
                getConfItemJsonBody.put("command", "commparaconf/querycommparaconflist");
                getConfItemJsonBody.put("paramcode", "ip_routinglist");
                getConfItemJsonBody.put("paramvalue", oldIpConfBean.getParamvalue());

                getConfItemJsonObject.put("1", getConfItemJsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("初始化Json出错！" + e);
                return;
            }

            OkHttpUtils
                    .postString()
                    .url(getCenterURL() + "commparaconf/querycommparaconflist")
                    .addHeader("Connection", "close")
                    .content(getConfItemJsonObject.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mHandler.post(mInitRunnable);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Type type = new TypeToken<HashMap<String, IpConfResponse<IpConfResponse.IpConfBean>>>() {
                            }.getType();
                            IpConfResponse ipConfResponse = null;
                            try {
                                HashMap<String, IpConfResponse<IpConfResponse.IpConfBean>> jsonObject = mGson.fromJson(response, type);
                                ipConfResponse = jsonObject.get("1");
                            } catch (Exception e) {
                                mHandler.post(mInitRunnable);
                                return;
                            }

                            List<IpConfResponse.IpConfBean> list = ipConfResponse == null ? null : ipConfResponse.getCommparaconflist();

                            if (list == null || list.isEmpty()) {
                                mHandler.post(mInitRunnable);
                                return;
                            }

                            IpConfResponse.IpConfBean newIpConfBean = list.get(0);
                            if (oldIpConfBean != null && newIpConfBean != null) {
                                boolean isChanged = false;
                                // Each field follows the same rule. If the stored value is empty,
                                // a non-empty new value is copied in. If the stored value is
                                // non-empty and differs from the new one, the new one replaces it,
                                // even when that is empty. Two empty values mean no change. For
                                // example, a stored param2 of "8080" against a new "9090" is
                                // replaced and sets isChanged.
                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParamcode())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParamcode())) {
                                        oldIpConfBean.setParamcode(newIpConfBean.getParamcode());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParamcode().equals(newIpConfBean.getParamcode())) {
                                    oldIpConfBean.setParamcode(newIpConfBean.getParamcode());
                                    isChanged = true;
                                }

                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParamvalue())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParamvalue())) {
                                        oldIpConfBean.setParamvalue(newIpConfBean.getParamvalue());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParamvalue().equals(newIpConfBean.getParamvalue())) {
                                    oldIpConfBean.setParamvalue(newIpConfBean.getParamvalue());
                                    isChanged = true;
                                }


                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParam1())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParam1())) {
                                        oldIpConfBean.setParam1(newIpConfBean.getParam1());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParam1().equals(newIpConfBean.getParam1())) {
                                    oldIpConfBean.setParam1(newIpConfBean.getParam1());
                                    isChanged = true;
                                }

                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParam2())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParam2())) {
                                        oldIpConfBean.setParam2(newIpConfBean.getParam2());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParam2().equals(newIpConfBean.getParam2())) {
                                    oldIpConfBean.setParam2(newIpConfBean.getParam2());
                                    isChanged = true;
                                }


                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParam3())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParam3())) {
                                        oldIpConfBean.setParam3(newIpConfBean.getParam3());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParam3().equals(newIpConfBean.getParam3())) {
                                    oldIpConfBean.setParam3(newIpConfBean.getParam3());
                                    isChanged = true;
                                }

                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParam8())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParam8())) {
                                        oldIpConfBean.setParam8(newIpConfBean.getParam8());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParam8().equals(newIpConfBean.getParam8())) {
                                    oldIpConfBean.setParam8(newIpConfBean.getParam8());
                                    isChanged = true;
                                }


                                if (StringUtils.nullOrEmpty(oldIpConfBean.getParam10())) {
                                    if (!StringUtils.nullOrEmpty(newIpConfBean.getParam10())) {
                                        oldIpConfBean.setParam10(newIpConfBean.getParam10());
                                        isChanged = true;
                                    }
                                } else if (!oldIpConfBean.getParam10().equals(newIpConfBean.getParam10())) {
                                    oldIpConfBean.setParam10(newIpConfBean.getParam10());
                                    isChanged = true;
                                }

                                // Nothing is written when no field changed, so the stored JSON is
                                // rewritten only on a real change.
                                if (!isChanged) {
                                    mHandler.post(mInitRunnable);
                                    return;
                                }

                                String confBeanInfo = null;
                                Type ipConfBeanType = new TypeToken<IpConfResponse.IpConfBean>() {
                                }.getType();

                                try {
                                    confBeanInfo = mGson.toJson(oldIpConfBean, ipConfBeanType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(e.getMessage().toString());
                                }

                                // Saves the merged bean before mInitRunnable reads it, so the
                                // fields reflect the refreshed values.
                                setBasicConfInfo(confBeanInfo);
                                mHandler.post(mInitRunnable);
                            }
                        }
                    });

        } catch (Exception ignore) {

        }
    }

    /**
     * Queries the "wifiname" entry from the site server with empty session fields and copies the
     * first value into the global Wi-Fi SSID.
     */
    private void getConfList() {

        String url = getUrl();

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject loginJsonBody = new JSONObject();
            loginJsonBody.put("command", "conf/queryconflist");
            loginJsonBody.put("sessionid", "");
            loginJsonBody.put("loginid", "");
            loginJsonBody.put("name", "");
            loginJsonBody.put("key", "wifiname");

            jsonObject.put("1", loginJsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！" + e);
            return;
        }

        OkHttpUtils
                .postString()
                .url(url + "conf/queryconflist")
                .addHeader("Connection", "close")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("网络连接失败, 请保证您的WiFi连接正常!");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        System.out.print(response);
                        ConfResponse confResponseHead = null;
                        try {
                            Type type = new TypeToken<HashMap<String, ConfResponse<ConfResponse.ConfBean>>>() {
                            }.getType();
                            HashMap<String, ConfResponse<ConfResponse.ConfBean>> jsonResponse = mGson.fromJson(response, type);

                            confResponseHead = jsonResponse.get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错!");
                            return;
                        }

                        if (confResponseHead != null) {
                            if (confResponseHead.getCommand().equals("conf/queryconflist")) {
                                if (confResponseHead.getErrcode().equals("0")) {
                                    ArrayList<ConfResponse.ConfBean> list = confResponseHead.getConflist();
                                    if (list == null || list.isEmpty()) {
                                        return;
                                    }
                                    GlobalInfoBean globalInfoBean = getGlobalInfo();
                                    globalInfoBean.setIdentifyWiFiSSID(list.get(0).getValue());
                                    setGlobalInfo(globalInfoBean);
                                } else {
                                    // 提示信息
                                    String errormsg = confResponseHead.getErrdesc();
                                    showToast("获取配置信息出错！" + errormsg);
                                }
                            }
                        } else {
                            showToast(getResources().getString(R.string.data_format_error));
                        }
                    }
                });
    }

    /**
     * The 350 ms delay lets the soft keyboard resize the layout before the form scrolls to its
     * bottom, which keeps the focused field visible.
     */
    private void setAllLayout() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 350);
    }

    /**
     * Starts the update check once permissions are granted. The updater is kept in mUpdateUtil so
     * the permission-result handlers can finish an install it began.
     */
    private void checkVersion() {
        mUpdateUtil = new UpdateUtil(LoginActivity.this);
        mUpdateUtil.setVersionCheckCallBack(new UpdateUtil.VersionCheckCallBack() {
            @Override
            public void withoutNewVersion() {

            }

            @Override
            public void withNewVersion() {

            }

            @Override
            public void cancelUpdate() {

            }
        }).checkVersion("http://update.example/app-configure/", null);
    }

    /**
     * Retry dialog for a failed site-list request. "Yes" repeats getConfigItem. "No" re-enables
     * the site field and closes the activity if no configuration is stored, because login needs a
     * chosen site.
     */
    private void getConfItemListFail() {
        final NiftyDialogBuilder dialogBuilder_fail = NiftyDialogBuilder.getInstance(LoginActivity.this);
        dialogBuilder_fail
                .withTitle("请求配置参数失败")
                .withTitleColor("#3DAADF")
                .withDividerColor("#11000000")
                .withMessage("请求配置参数失败，是否需要继续？")
                .withMessageColor("#FF3DAADF")
                .withDialogColor("#FFFFFFFF")
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text("是")
                .withButton2Text("否")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getConfigItem();
                        dialogBuilder_fail.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEditTextUserConfSel.setClickable(true);
                                mEditTextUserConfSel.setEnabled(true);
                            }
                        }, 200);

                        if (StringUtils.nullOrEmpty(getBasicConfInfo())) {
                            dialogBuilder_fail.dismiss();
                            LoginActivity.this.finish();
                        } else {
                            dialogBuilder_fail.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Sets the alpha of the whole activity window, from 0.0 to 1.0, and turns on dim-behind. The
     * picker uses 0.8 while it is shown and 1.0 when it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * While the picker is showing and no site is stored, every touch on the activity window is
     * dropped, so the form behind cannot be used. The popup has its own window, so its touches
     * still work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPWindow != null && mPWindow.isShowing()) {
            if (getBasicConfInfo() == null) {
                mEditPressCount = 0;
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * True only when the whole string is one or more characters from the pattern: the given CJK
     * range, ASCII letters and digits, and the listed symbols. An empty string fails.
     */
    public static boolean isValidTagAndAlias(String s) {
        Pattern p = Pattern.compile("^[一-龥0-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Shows the login error text in a centered dialog 70% of the screen wide; on a 1080-pixel
     * display that is 756. A second call while it is showing does nothing.
     */
    private void popDialogTips(String tipsContent, String errorType) {

        if (mDialog != null) {
            if (mDialog.isShowing()) {
                return;
            }
        }

        mDialog = new Dialog(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_reset_pwd_tips, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);
        mDialog.show();

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDialog = null;
            }
        });

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (getWindowManager()
                .getDefaultDisplay().getWidth() * 0.7);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        TextView txt_content = layout
                .findViewById(R.id.txt_dialog_content);
        Button btn_yes = layout
                .findViewById(R.id.btn_complet_reset);
        txt_content.setText(tipsContent);

        // The confirm button passes the error code, the typed account and the typed password to
        // the reset-mode screen, using the shared request code so the password field is cleared on
        // return.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(LoginActivity.this, ResetPasswordModeActivity.class);
                intent.putExtra("errorcode", errorType);
                intent.putExtra("useraccount", mEditTextUserName.getText().toString());
                intent.putExtra("oldpassword", mEditTextUserPwd.getText().toString());
                startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE);
            }
        });


    }

    /**
     * Records the tapped position for the complete button and redraws the list so the highlight
     * moves.
     */
    private class SchoolListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            index = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }
}

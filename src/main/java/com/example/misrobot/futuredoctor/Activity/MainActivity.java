/*
 * Hosts the main screen: three tabs, each a WebViewFragment that loads a page under
 * pages/futuredoctorapp/ of the base URL, swapped in one container by hide and show transactions.
 * mCurrentFragment tracks the visible page and is read by the back key and by the JPush receiver.
 * onCreate reads the user info from the launching Intent, adds the sign page and starts the
 * RabbitMQ service. onResume registers two broadcast receivers once, and onDestroy stops the
 * service and unregisters them. The user info is handed to the sign page two seconds after the
 * view is built.
 */
package com.example.misrobot.futuredoctor.Activity;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import ShapeLoading.ShapeLoadingDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Fragment.WebViewFragment;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.MQResponse;
import com.example.utils.Notify.NotifyUtil;
import com.example.utils.StringUtils;
import com.example.utils.UUIDGenerator;
import com.google.gson.Gson;

import custom.ProgressDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity
{
    private final String TAG = MainActivity.class.getName();
    private FragmentManager mFragmentManager = null;
    /**
     * Reassigned before each tab switch, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction mFragmentTransaction = null;
    /**
     * The fragment now shown in R.id.content. Tab switches compare against it and hide it, and
     * onKeyDown and the JPush receiver act on it.
     */
    private WebViewFragment mCurrentFragment = null;

    /**
     * Created by setFragment during initView; the other two fragments are created lazily on the
     * first press of their tab.
     */
    private WebViewFragment mSignFragment = null;
    private WebViewFragment mInteractionFragment = null;
    private WebViewFragment mPersonalFragment = null;

    private ShapeLoadingDialog mShapeLoadingDialog = null;
    private BroadcastReceiver mBroadcastReceiver = null;
    private BroadcastReceiver mJPushBroadcastReceiver = null;

    @ViewInject(R.id.tab)
    private LinearLayout mTabLayout;
    @ViewInject(R.id.tab_sign)
    private LinearLayout mTabSign;
    @ViewInject(R.id.tab_interaction)
    private LinearLayout mTabInteraction;
    @ViewInject(R.id.tab_personal)
    private LinearLayout mTabPersonal;
    @ViewInject(R.id.layout)
    private LinearLayout mLayout;


    /**
     * Raw string from the UserInfoKey intent extra, handed to the sign page and returned by
     * getUserInfo.
     */
    private String mUserInfoContent = null;

    private Handler mHandler = new Handler();
    private Gson mGson = new Gson();
    private String mMarkGrade;

    enum TabIndex
    {
        SignTab,InteractionTab,PersonalTab
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView adds the pages anew, so the fragments of an earlier instance are not restored
        // under them.
        super.onCreate(null);
        // initData must run before initView, whose delayed task hands mUserInfoContent to the sign
        // page.
        initData();
        initView();
        startRabbitMQService();
        // 给window添加属性:在页面处于活动状态时始终保持屏幕点亮状态，屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks make each registration happen once per instance, even though onResume
        // runs on every return to this screen. Both receivers stay registered until onDestroy.
        if (mBroadcastReceiver == null) {
            // Listens for RabbitMQAction broadcasts carrying RabbitMQContent. A payload Gson
            // cannot parse shows a toast with the raw text and skips the notification.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    String resultString = bundle.getString("RabbitMQContent");
                    MQResponse mqResponse = null;
                    try {
                        mqResponse = mGson.fromJson(resultString, MQResponse.class);
                    } catch (Exception e) {
                        showToast("MQ消息解析出错!" + resultString);
                        return;
                    }

                    //消息通知栏
                    NotifyUtil.buildSimple(100, R.mipmap.ic_launcher, "标题", "内容", null).setHeadup().show();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("RabbitMQAction");
            registerReceiver(mBroadcastReceiver, intentFilter);
        }

        if (mJPushBroadcastReceiver == null) {
            mJPushBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    String content = bundle.getString("JPushNotificationContent");

                    // Content reaches the sign page's JavaScript only while that page is the
                    // visible tab. Broadcasts that arrive while another tab is shown are dropped.
                    if (mCurrentFragment == mSignFragment) {
                        mSignFragment.callJavaScriptInFormMessage(content);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("JPushNotificationAction");
            registerReceiver(mJPushBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service that onCreate started, then unregisters each receiver that onResume
        // registered. The null checks cover an instance destroyed before onResume ran.
        stopRabbitMQService();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mJPushBroadcastReceiver != null) {
            unregisterReceiver(mJPushBroadcastReceiver);
        }
    }

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();
        // 开启事务
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Builds the sign page URL, adding a value from UUIDGenerator as the i query parameter,
        // and commits the transaction opened just above.
        setFragment(getUrl() + "pages/futuredoctorapp/" + "todo.html?i=" + UUIDGenerator.getUUID());

        //等待2s，等Fragment创建完毕，再设置数据到Fragment
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringUtils.nullOrEmpty(mUserInfoContent);
                // mUserInfoContent is passed as it is, which is null when the launching intent had
                // no UserInfoKey extra.
                mSignFragment.setUserInfo(mUserInfoContent);
            }
        }, 2000);

        // resetLayout greys all three tabs before setSelectLayout highlights the sign tab, so
        // exactly one tab looks selected.
        resetLayout();
        setSelectLayout(mTabSign);
    }

    /**
     * 添加第一个网页Fragment
     */
    private void setFragment(String urlString) {

        // A freshly built fragment is not yet added, so the isAdded check passes here. The page
        // then goes into R.id.content under the tag SignFragment and becomes the current fragment.
        mSignFragment = new WebViewFragment(urlString);
        if (!mSignFragment.isAdded()) {
            mFragmentTransaction.add(R.id.content, mSignFragment, "SignFragment").commit();
            mCurrentFragment = mSignFragment;
        }
    }

    @Override
    protected void initData() {
        mUserInfoContent = getIntent().getStringExtra("UserInfoKey");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the visible page's back(), and super is not called for it, so the
        // Activity's default back handling is not started from this method. Every other key goes
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentFragment != null) {
                mCurrentFragment.back();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fragment第一个页签被点击事件
     */
    @Event(R.id.tab_sign)
    private void pressSignTab(View v) {
        // Each tab handler switches the fragment first, then greys all tabs and highlights the
        // pressed one.
        addOrShowFragment(TabIndex.SignTab);
        resetLayout();
        setSelectLayout(mTabSign);
    }

    /**
     * Fragment第二个页签被点击事件
     */
    @Event(R.id.tab_interaction)
    private void pressInteractionTab(View v) {
        addOrShowFragment(TabIndex.InteractionTab);
        resetLayout();
        setSelectLayout(mTabInteraction);
    }

    /**
     * Fragment第三个页签被点击事件
     */
    @Event(R.id.tab_personal)
    private void pressPersonalTab(View v) {
        addOrShowFragment(TabIndex.PersonalTab);
        resetLayout();
        setSelectLayout(mTabPersonal);
    }

    private void setSelectLayout(LinearLayout linearLayout) {
        // Colours each TextView child blue_pressed and sets each ImageView child to the pressed
        // icon chosen by the layout's id. A layout whose id is none of the three tab ids gets only
        // the colour change.
        int childCount = linearLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.blue_pressed));
            }
            if (view instanceof ImageView) {
                switch (linearLayout.getId()) {
                    case R.id.tab_sign: {
                        ((ImageView)view).setImageResource(R.drawable.sign_pressed);
                        break;
                    }
                    case R.id.tab_interaction: {
                        ((ImageView)view).setImageResource(R.drawable.interaction_pressed);
                        break;
                    }
                    case R.id.tab_personal: {
                        ((ImageView)view).setImageResource(R.drawable.personal_pressed);
                        break;
                    }
                }
            }
        }
        linearLayout.postInvalidate();
    }

    private void resetLayout() {
        // Returns all three tabs to gray text and their normal icons; the callers then highlight a
        // single tab.
        int childCount = mTabSign.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mTabSign.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.gray));
            }
            if (view instanceof ImageView) {
                ((ImageView)view).setImageResource(R.drawable.sign_normal);
            }
        }
        mTabSign.postInvalidate();

        int interactionChildCount = mTabInteraction.getChildCount();
        for (int i = 0; i < interactionChildCount; i++) {
            View view = mTabInteraction.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.gray));
            }
            if (view instanceof ImageView) {
                ((ImageView)view).setImageResource(R.drawable.interaction_normal);
            }
        }
        mTabInteraction.postInvalidate();

        int personalChildCount = mTabPersonal.getChildCount();
        for (int i = 0; i < personalChildCount; i++) {
            View view = mTabPersonal.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(getResources().getColor(R.color.gray));
            }
            if (view instanceof ImageView) {
                ((ImageView)view).setImageResource(R.drawable.personal_normal);
            }
        }
        mTabPersonal.postInvalidate();
    }

    /**
     * 点击页签添加或显示对应fragment
     */
    private void addOrShowFragment(TabIndex tabIndex) {
        // Each tab's fragment is built on the first press of its tab, using its own page URL, and
        // kept in its field. For example, the first Interaction press after start creates
        // mInteractionFragment; since it is not yet added, the transaction hides the sign page and
        // adds it. Pressing Sign next finds that fragment already added, so the transaction hides
        // Interaction and shows Sign.
        WebViewFragment fragment = null;

        switch (tabIndex) {
            case SignTab: {
                if (mSignFragment == null) {
                    String urlString = getUrl() + "pages/futuredoctorapp/" + "todo.html?i=" + UUIDGenerator.getUUID();
                    mSignFragment = new WebViewFragment(urlString);
                }

                fragment = mSignFragment;
                break;
            }

            case InteractionTab: {
                if (mInteractionFragment == null) {
                    String urlString = getUrl() + "pages/futuredoctorapp/" + "interaction.html?i=" + UUIDGenerator.getUUID();
                    mInteractionFragment = new WebViewFragment(urlString);
                }

                fragment = mInteractionFragment;
                break;
            }

            case PersonalTab: {
                if (mPersonalFragment == null) {
                    String urlString = getUrl() + "pages/futuredoctorapp/" + "personal.html?i=" + UUIDGenerator.getUUID();
                    mPersonalFragment = new WebViewFragment(urlString);
                }

                fragment = mPersonalFragment;
                break;
            }
        }

        // Pressing the tab already shown returns here, so no transaction is started.
        if (mCurrentFragment == fragment)
            return;

        if (!fragment.isAdded()) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.hide(mCurrentFragment).add(R.id.content, fragment).commit();
        } else {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.hide(mCurrentFragment).show(fragment).commit();
        }
        mCurrentFragment = fragment;
    }

    private void showGetRoomInfoFailDialog() {
        // Builds a dialog that cannot be cancelled by touch or back. Its two buttons both only
        // dismiss it, with no further action for either choice.
        final NiftyDialogBuilder dialogBuilder_fail = NiftyDialogBuilder.getInstance(this);
        dialogBuilder_fail.withTitle("获取房间信息失败").withTitleColor("#3DAADF").withDividerColor("#11000000").withMessage("获取房间信息失败，是否重新获取？").withMessageColor("#FF3DAADF")
                .withDialogColor("#FFFFFFFF").isCancelableOnTouchOutside(false).isCancelable(false).withDuration(700).withEffect(Effectstype.Shake).withButton1Text("是").withButton2Text(
                "否")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder_fail.dismiss();

                    }
                }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder_fail.dismiss();
            }
        }).show();
    }

    /**
     * Returns the user info string read from the launching intent, or null if that extra was
     * absent.
     */
    public String getUserInfo() {
        return mUserInfoContent;
    }

    public Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        };
    };

    public void showProgressDialog(String message)
    {
        // Reuses the dialog if one exists and makes it non-cancelable, so it stays up until
        // dismissProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.showMessage(message);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Clearing the field means the next showProgressDialog call builds a new dialog.
            mProgressDialog = null;
        }
    }
    /**
     * Shared by showProgressDialog and dismissProgressDialog; it is null whenever no dialog is
     * held.
     */
    public  ProgressDialog mProgressDialog ;
}

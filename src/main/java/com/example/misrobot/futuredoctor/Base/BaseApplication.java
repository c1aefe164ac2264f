/*
 * A process-wide Application whose instance is exposed through getInstance once onCreate has run.
 * onCreate sets up xUtils, NotifyUtil and a runtime network receiver. The class keeps a list of
 * open activities so exit can finish them all, and wraps ShareData preferences for the unit
 * config, center URL, MQ server IP, equipment number and login history. In-memory state covers the
 * global info bean, font scale and one MaterialDialog slot; each show method dismisses the
 * previous dialog before showing its own. RabbitMQService is started and stopped here, with a flag
 * recording the last call.
 */
package com.example.misrobot.futuredoctor.Base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.misrobot.futuredoctor.Bean.GlobalInfoBean;
import com.example.misrobot.futuredoctor.Receiver.NetworkConnectChangedReceiver;
import com.example.misrobot.futuredoctor.Response.IpConfResponse;
import com.example.rabbit_mq.RabbitMQService;
import com.example.utils.Common.CheckData;
import com.example.utils.LogUtils;
import com.example.utils.Notify.NotifyUtil;
import com.example.utils.SDCardUtils;
import com.example.utils.ShareData;
import com.example.utils.StringUtils;
import com.google.gson.Gson;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************************************************
 * 说明：
 *     BaseApplication 是本apk的Application：打开的界面、保存的设置、全局信息、对话框和 RabbitMQ 服务
 *
 ****************************************************************************************************************/

public class BaseApplication extends Application {

    /**
     * 中心服务器的默认地址；运行时通过 setCenterURL 设置
     */
    public static final String DEFAULT_CENTER_URL = "http://center.example/";

    /**
     * Preference keys; renaming one leaves the value saved under the old key unread.
     */
    private static final String BASIC_CONF_INFO_KEY = "BasicConfInfo";
    private static final String CENTER_URL_KEY = "CenterURL";
    private static final String MQ_SERVER_IP_KEY = "MQServerIP";
    private static final String EQUIPMENT_NO_KEY = "EquipmentNo";
    private static final String HISTORY_USER_INFO_KEY = "HistoryUserInfo";

    /**
     * Null until onCreate runs.
     */
    private static BaseApplication mInstance = null;

    public CheckData mCheckData = new CheckData();

    /**
     * Each activity appears at most once, since addActivity checks before adding.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    private final Gson mGson = new Gson();

    private GlobalInfoBean mGlobalInfo = new GlobalInfoBean();

    private SDCardUtils mSdCardUtils = new SDCardUtils();

    private LogUtils mLog = new LogUtils();

    /**
     * Held only in memory, so a new process starts back at NORMAL_FONT_INDEX.
     */
    private float mFontScale = BaseActivity.NORMAL_FONT_INDEX;

    private MaterialDialog mMaterialDialog = null;

    /**
     * Tracks only calls made through startRabbitMQService and stopRabbitMQService, not the
     * service's own state.
     */
    private boolean mRabbitMQRunning = false;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of startup so anything it triggers can reach getInstance.
        mInstance = this;

        // xUtils 注解和 NotifyUtil 都需要 Application 的 Context
        x.Ext.init(this);
        NotifyUtil.init(this);

        // 网络状态变化：从 API 26 起清单中声明的接收器收不到这些广播，所以在运行时注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetworkConnectChangedReceiver(), filter);
    }

    /**
     * 打开的界面
     */
    public void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * 退出程序：关闭所有打开的界面
     */
    public void exit() {
        // The loop walks a copy so the list can change while activities finish.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied afterwards so activities finished here are no longer tracked.
        mActivityList.clear();
    }

    /**
     * 所选单位的配置（IpConfBean 的 JSON），未选择时为 null
     */
    public String getBasicConfInfo() {
        return ShareData.getSharedPrefrences(this, BASIC_CONF_INFO_KEY);
    }

    public void setBasicConfInfo(String confInfo) {
        ShareData.saveSharedPrefrences(this, BASIC_CONF_INFO_KEY, confInfo);
    }

    /**
     * 单位服务器的地址：param1 + ":" + param2 + "/"，没有 param2 时为 param1 + "/"；未选择单位时为 ""
     */
    public String getBasicUrl() {
        String confInfo = getBasicConfInfo();
        if (StringUtils.nullOrEmpty(confInfo)) {
            return "";
        }
        // The stored JSON is parsed again on every call.
        IpConfResponse.IpConfBean confBean = mGson.fromJson(confInfo, IpConfResponse.IpConfBean.class);
        if (StringUtils.nullOrEmpty(confBean.getParam2())) {
            return confBean.getParam1() + "/";
        }
        return confBean.getParam1() + ":" + confBean.getParam2() + "/";
    }

    public String getCenterURL() {
        String url = ShareData.getSharedPrefrences(this, CENTER_URL_KEY);
        // A missing or empty saved value falls back to DEFAULT_CENTER_URL.
        return StringUtils.nullOrEmpty(url) ? DEFAULT_CENTER_URL : url;
    }

    public void setCenterURL(String centerUrl) {
        ShareData.saveSharedPrefrences(this, CENTER_URL_KEY, centerUrl);
    }

    public String getMQServerIP() {
        return ShareData.getSharedPrefrences(this, MQ_SERVER_IP_KEY);
    }

    public void setMQServerIP(String serverIp) {
        ShareData.saveSharedPrefrences(this, MQ_SERVER_IP_KEY, serverIp);
    }

    public String getEquipmentNo() {
        return ShareData.getSharedPrefrences(this, EQUIPMENT_NO_KEY);
    }

    public void setEquipmentNo(String no) {
        ShareData.saveSharedPrefrences(this, EQUIPMENT_NO_KEY, no);
    }

    /**
     * 历史用户信息：用户名、密码、单位名称；未保存时为三个空字符串
     */
    public String[] getHistoryUserInfo() {
        // Always returns three entries: a saved ["u1", null] gives ["u1", "", ""], and entries
        // past the third are ignored.
        String[] history = {"", "", ""};
        String saved = ShareData.getSharedPrefrences(this, HISTORY_USER_INFO_KEY);
        if (!StringUtils.nullOrEmpty(saved)) {
            String[] values = mGson.fromJson(saved, String[].class);
            for (int i = 0; i < history.length && i < values.length; i++) {
                if (values[i] != null) history[i] = values[i];
            }
        }
        return history;
    }

    public void setHistoryUserInfo(String[] historyUsers) {
        // Stored as a JSON array, which getHistoryUserInfo reads back.
        ShareData.saveSharedPrefrences(this, HISTORY_USER_INFO_KEY, mGson.toJson(historyUsers));
    }

    public GlobalInfoBean getGlobalInfo() {
        return mGlobalInfo;
    }

    public void setGlobalInfo(GlobalInfoBean globalInfo) {
        mGlobalInfo = globalInfo;
    }

    public float getFontScale() {
        return mFontScale;
    }

    public void setFontScale(float fontScale) {
        mFontScale = fontScale;
    }

    public SDCardUtils getSdCardUtils() {
        return mSdCardUtils;
    }

    public LogUtils getLog() {
        return mLog;
    }

    public void showDialog(Context context, String info) {
        // Dismissing first keeps a single dialog referenced, so materialDialogDismiss can always
        // close the current one.
        materialDialogDismiss();
        mMaterialDialog = new MaterialDialog.Builder(context).content(info).positiveText("确定").show();
    }

    public void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 两个按钮的对话框：first_text 和 second_text 为两个按钮的文字，各自的回调在按下时执行
     */
    public void showMaterialTwoButtonDialog(Context context, String first_text, String second_text,
                                            MaterialDialog.SingleButtonCallback first_button_result,
                                            MaterialDialog.SingleButtonCallback second_button_result) {
        materialDialogDismiss();
        mMaterialDialog = new MaterialDialog.Builder(context)
                .positiveText(first_text)
                .negativeText(second_text)
                .onPositive(first_button_result)
                .onNegative(second_button_result)
                .show();
    }

    public void showIndeterminateProgressDialog(Context context, String title, String msg, boolean cancelable) {
        materialDialogDismiss();
        mMaterialDialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .progress(true, 0)
                .cancelable(cancelable)
                .show();
    }

    public void materialDialogDismiss() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    /**
     * 启动 RabbitMQ 服务，设置了 MQ 服务器地址时使用该地址
     */
    public void startRabbitMQService() {
        Intent intent = new Intent(this, RabbitMQService.class);
        String serverIp = getMQServerIP();
        // The address extra is added only when an MQ server IP has been saved.
        if (!StringUtils.nullOrEmpty(serverIp)) {
            intent.putExtra(RabbitMQService.RABBIT_MQ_IP_TAG, serverIp);
        }
        startService(intent);
        mRabbitMQRunning = true;
    }

    public void stopRabbitMQService() {
        stopService(new Intent(this, RabbitMQService.class));
        mRabbitMQRunning = false;
    }

    public boolean isRabbitMQRunning() {
        return mRabbitMQRunning;
    }

    /**
     * 当前连接的WiFi名称（不带引号）
     */
    public static String getCurrentWiFiSSID(Context context) {
        // The application context is used so the WifiManager holds no Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // The system returns the SSID wrapped in quotes, for example "\"Office\"", which becomes
        // Office; with no manager or connection info the result is "".
        return info.getSSID().replace("\"", "");
    }
}

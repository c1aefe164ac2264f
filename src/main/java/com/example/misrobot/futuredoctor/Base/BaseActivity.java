/*
 * Abstract base for this app's activities: onCreate sets the window's keyboard and status-bar
 * behaviour, registers the activity with the application, restores the saved font factor from
 * shared preferences and caches helpers, and onDestroy unregisters it. Most public methods forward
 * to the BaseApplication singleton, so every subclass shares the dialogs, configuration values, MQ
 * service control and global info held there. Text sizing runs in two stages: initFont scales a
 * fresh view tree by a key once, while setFont rescales from the current factor in mCurFontIndex,
 * which updateFontInfo then replaces and saves. Because of this, setFont has to run before
 * updateFontInfo. Touch dispatch hides the soft keyboard when a press lands outside the focused
 * EditText, and getResources resets the resource configuration to defaults on every call.
 */
package com.example.misrobot.futuredoctor.Base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.misrobot.futuredoctor.Bean.GlobalInfoBean;
import com.example.misrobot.futuredoctor.R;
import com.example.utils.DateTimeUtils;
import com.example.utils.FilePathUtil;
import com.example.utils.LogUtils;
import com.example.utils.SDCardUtils;
import com.example.utils.ShareData;
import com.example.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import com.afollestad.materialdialogs.MaterialDialog;

import org.xutils.x;

/****************************************************************************************************************
 * 说明：
 *     BaseActivity 是本apk的基类
 *
 ****************************************************************************************************************/

public abstract class BaseActivity extends AppCompatActivity {

    // 设置请求码
    public static final int REQUEST_CODE_SETTING = 1;

    private static final String TAG = BaseActivity.class.getName();

    /**
     * This field is static, so it points to the most recently created activity of any subclass,
     * not to this instance, until that activity is destroyed.
     */
    private static Context mContext = null;

    /**
     * 原生Crouton static style that has a blue background
     */
    private static final Style INFINITE = new Style.Builder().setBackgroundColorValue(0xff33b5e5).build();

    /**
     * 原生Crouton configuration that shows the Crouton forever
     */
    private static final de.keyboardsurfer.android.widget.crouton.Configuration CONFIGURATION_INFINITE = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(-1).build();

    /**
     * 根视图
     */
    private View mDecorView = null;

    /**
     * 输入法管理
     */
    private InputMethodManager mInputMethodManager = null;

    /**
     * 资源管理
     */
    private Resources mRes = null;

    /**
     * 此APK的Application 句柄
     */
    private BaseApplication mBaseApp = null;

    /**
     * 设备存储管理
     */
    private SDCardUtils mSDCardUtils = null;

    /**
     * 系统日志
     */
    private LogUtils mLog = null;

    /*
     * 字体大小的系数
     * 小 0.75 大 1.25 特大 1.5
     */
    public static final float TINY_FONT_INDEX         = 0.75f;
    public static final float NORMAL_FONT_INDEX       = 1.00f;
    public static final float LARGE_FONT_INDEX        = 1.25f;
    public static final float HUGE_FONT_INDEX         = 1.50f;

    /*
     * 字体大小的字符串保存的KEY值
     */
    public static final String FONT_INFO_KEY = "FontInfo";

    /*
     * 字体设置
     */
    public static final int NOT_SET_FONT_SIZE_KEY     = -1;                 // 字体大小的设定是否已经设定
    /**
     * The keys are consecutive ints: NOT_SET is -1, TINY 0, NORMAL 1, LARGE 2 and HUGE 3. Each
     * size key pairs with the *_FONT_INDEX factor of the same name through getFontKey and
     * updateFontInfo.
     */
    public static final int TINY_FONT_SIZE_KEY        = NOT_SET_FONT_SIZE_KEY + 1;    // 最小字体大小
    public static final int NORMAL_FONT_SIZE_KEY      = TINY_FONT_SIZE_KEY + 1;       // 正常字体大小
    public static final int LARGE_FONT_SIZE_KEY       = NORMAL_FONT_SIZE_KEY + 1;     // 大字体
    public static final int HUGE_FONT_SIZE_KEY        = LARGE_FONT_SIZE_KEY + 1;      // 最大字体

    /**
     * 从本地保存的字体信息中 获得当前的字体的系数
     */
    private float mCurFontIndex;

    /**
     * Set only when showCrouton is given the INFINITE style, since that crouton has no duration
     * and is never removed by a timer.
     */
    private Crouton mInfiniteCrouton = null;

    /**
     * Created on first use by getPermissions and then reused for the life of this activity
     * instance.
     */
    private RxPermissions mPermissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动xUtils注解的初始化
        x.view().inject(this);

        // get Resources
        mRes = this.getApplicationContext().getResources();

        // 此APK的Application 句柄
        mBaseApp = BaseApplication.getInstance();

        // The cached service is not used by dispatchTouchEvent, which looks the input method
        // manager up again on each press.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens. FLAG_TRANSLUCENT_STATUS lets content draw under a
        // translucent status bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 保存当前Context
        mContext = this;

        // 添加activity
        mBaseApp.addActivity(this);

        // 字体设置
        String fontScale = getLocalFontScale();
        // A null preference means no factor has ever been saved. Otherwise the saved string is
        // parsed, and a non-numeric value would make Float.valueOf throw NumberFormatException out
        // of onCreate.
        if (fontScale == null)
        {
            // Nothing is written back in this branch, so the preference stays absent until
            // updateFontInfo saves a choice.
            mCurFontIndex = BaseActivity.NORMAL_FONT_INDEX;
            setFontScale(BaseActivity.NORMAL_FONT_INDEX); //字体大小
        }
        else
        {
            mCurFontIndex = Float.valueOf(fontScale);
            setFontScale(mCurFontIndex); //字体大小
            // Writes back whatever getFontScale returns from the application right after
            // setFontScale stored the parsed value.
            setLocalFontScale();
        }

        // init must run after mBaseApp is assigned above, because both helpers are read from it.
        init();
    }

    /**
     * 系统变量初始化
     */
    private void init() {
        mSDCardUtils = this.mBaseApp.getSdCardUtils();

        mLog = this.mBaseApp.getLog();
    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化视图数据
     */
    protected abstract void initData();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 将销毁掉的activity 从activity list 中remove
        this.mBaseApp.removeActivity(this);
        // Clears the shared static only if no newer activity has replaced it. This keeps the field
        // from pointing at a destroyed activity without wiping a live one.
        if (mContext == this) mContext = null;
    }

    @Override
    protected void onStop() {
        // 因异常退出 要保存的信息
        exceptionExitSave();

        // exceptionExitSave runs before super.onStop, so subclasses save their state while the
        // activity is still in its pre-stop state.
        super.onStop();
    }

    /**
     * 因异常退出 要保存的信息
     */
    protected abstract void exceptionExitSave();

    /**
     * 检查数据是否为空
     * @param string 要检验的数据
     * @param <T> 校验数据的类型参数
     */
    public <T> boolean checkData(T string) {
        // Forwards to the application's shared checker, so the rules for what counts as null or
        // empty live there and not here.
        return mBaseApp.mCheckData.isNullOrEmpty(string);
    }

    /**
     * 显示对话框
     * @param info
     */
    public void showDialog(String info) {
        // Every dialog, toast and dismiss helper below passes this activity to the application,
        // which owns the dialog state. materialDialogDismiss therefore acts on whatever dialog the
        // application is tracking.
        mBaseApp.showDialog(this, info);
    }

    /**
     * Toast 两种方法
     */
    public void showToast(int msgId) {
        mBaseApp.showToast(this, msgId);
    }

    public void showToast(String msg) {
        mBaseApp.showToast(this, msg);
    }

    /**
     * 显示MaterialDialog 带两个按钮，选择
     * @param first_text
     * @param second_text
     * @param first_button_result
     * @param second_button_result
     */
    public void showMaterialTwoButtonDialog(String first_text,
                                            String second_text,
                                            MaterialDialog.SingleButtonCallback first_button_result,
                                            MaterialDialog.SingleButtonCallback second_button_result) {
        mBaseApp.showMaterialTwoButtonDialog(this, first_text, second_text,
                first_button_result, second_button_result);
    }

    /**
     * 显示进度不确定进度提示Dialog
     * indeterminate 不确切的
     *  @param title 根据进度的多少 设置不同的标题
     * @param msg
     */
    public void showIndeterminateProgressDialog(String title, String msg, boolean cancelable) {
        mBaseApp.showIndeterminateProgressDialog(this, title, msg, cancelable);
    }

    /**
     * 取消MaterialDialog Dialog
     */
    public void materialDialogDismiss() {
        mBaseApp.materialDialogDismiss();
    }

    /**
     * 退出程序
     */
    public void exitProgram() {
        mBaseApp.exit();
    }

    /**
     * 显示预设的 原生的Crouton
     * @param msgId
     */
    public void showCrouton(String msgId) {
        // Show the built-in style
        Style style = Style.ALERT;

        if (style != null) {
            showBuiltInCrouton(style, msgId);
        }
    }

    /**
     * Show a Crouton which displays a String stored in the built-in styles
     * @param style
     */
    private void showBuiltInCrouton(Style style, String msgId) {
        showCrouton(msgId, style, de.keyboardsurfer.android.widget.crouton.Configuration.DEFAULT);
    }

    private void showCrouton(String crouton_msg, Style style, de.keyboardsurfer.android.widget.crouton.Configuration configuration) {
        // The infinite crouton is handled differently than all the others.
        final boolean isInfinite = INFINITE == style;
        final Crouton crouton;

        if (isInfinite) {
            crouton = Crouton.makeText(this, getString(R.string.app_name), style);
            this.mInfiniteCrouton = crouton;
        } else {
            crouton = Crouton.makeText(this, crouton_msg, style);
        }

        // An infinite crouton always gets CONFIGURATION_INFINITE, whose duration of -1 keeps it on
        // screen. It shows the app name rather than crouton_msg. Any other style uses the
        // configuration that was passed in.
        crouton.setConfiguration(isInfinite ? CONFIGURATION_INFINITE : configuration).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasWindowFocus()) {
            hideNavigationKey();
        }
    }

    private void hideNavigationKey() {
    }

    /**
     * 按下时若点击在当前EditText之外 则隐藏软键盘
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so one tap outside the field hides the keyboard once
        // and moves or releases do nothing extra. The press is still dispatched normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();

            if (this.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The token comes from the focused view, which isShouldHideInput has already
                    // confirmed is a non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    this.hideNavigationKey();
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        // For every other action the window gets the event first; the activity's onTouchEvent
        // runs only if the window did not consume it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘,因为当用户点击EditText时没必要隐藏输入法
     * @param v
     * @param ev
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};

            // For events dispatched to the activity, getX and getY are window-relative, so the
            // view's window location is compared in the same coordinate space.
            v.getLocationInWindow(l);

            int left = l[0];

            int top = l[1];

            int bottom = top + v.getHeight();

            int right = left + v.getWidth();

            // The comparisons are strict, so a press exactly on an edge counts as outside. For
            // example, an EditText at (100, 200) sized 300x50 keeps the keyboard for a press at
            // (150, 220), but hides it for (50, 220) or (150, 250).
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    private void showNavigationKey() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Same short toast as the default one, but centred on screen with no offset instead of at the
     * default position.
     */
    public void CustomToast(String text) {
        Toast customToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // setToDefaults resets fontScale to 1.0, so the device's system font size setting never
        // changes this activity's text. Only the factors applied by the font methods do. This runs
        // on every getResources call.
        Configuration config = new Configuration();
        config.setToDefaults();

        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    /**
     * 各个界面刚进入时 进行字体大小的设置
     */
    public void initFont(ViewGroup group, int key) {
        // An unknown factor maps to NOT_SET through getFontKey, and then the whole tree is left
        // untouched.
        if (key == BaseActivity.NOT_SET_FONT_SIZE_KEY) return;

        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);

            if (v instanceof ViewGroup) {
                // Recurses into nested layouts, so every TextView-derived leaf in the tree is
                // reached.
                initFont((ViewGroup)v, key);
            } else if (v instanceof TextView || v instanceof Button || v instanceof EditText){
                if (v instanceof TextView) {
                    TextView tv = (TextView)v;

                    // Scales the size the view currently has, not a base size. Calling initFont
                    // twice on the same tree compounds the factor: 20px with LARGE becomes 25px,
                    // then 31.25px.
                    float fontSize = tv.getTextSize();

                    if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

                    } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

                    } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

                    } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

                    }

                    // The size is already in pixels from getTextSize, so COMPLEX_UNIT_PX keeps the
                    // result from being scaled a second time by display density.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                } else if (v instanceof Button) {
                    Button btn = (Button)v;

                    float fontSize = btn.getTextSize();

                    if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

                    } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

                    } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

                    } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

                    }

                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                } else if (v instanceof EditText) {
                    EditText et = (EditText)v;

                    float fontSize = et.getTextSize();

                    if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

                    } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

                    } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

                    } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                        fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

                    }

                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                }

                // Invalidation is posted, so the redraw happens on the next UI pass rather than at
                // once.
                v.postInvalidate();
            }
        }
    }

    /**
     * Rescales relative to the current factor in mCurFontIndex, so it must be called before
     * updateFontInfo changes that factor. Otherwise each view is divided by the new factor instead
     * of the old one.
     */
    public void setFont(ViewGroup group, int key) {
        if (key == BaseActivity.NOT_SET_FONT_SIZE_KEY) return;

        int count = group.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);

            if (v instanceof ViewGroup) {
                setFont((ViewGroup)v, key);
            } else if (v instanceof TextView || v instanceof Button || v instanceof EditText ) {
                updateSizeOnView(v, key);
            }
        }
    }

    public void updateFontInfo(int key) {
        // A key outside TINY to HUGE leaves mCurFontIndex unchanged, but the unchanged factor is
        // still pushed to the application and saved.
        if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

            mCurFontIndex = BaseActivity.TINY_FONT_INDEX;

        } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

            mCurFontIndex = BaseActivity.NORMAL_FONT_INDEX;

        } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

            mCurFontIndex = BaseActivity.LARGE_FONT_INDEX;

        } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

            mCurFontIndex = BaseActivity.HUGE_FONT_INDEX;

        }
        setFontScale(mCurFontIndex);

        // 保存当前字体设置
        setLocalFontScale();
    }

    /**
     * 设置各种控件上的字体大小
     */
    private void updateSizeOnView(View view, int key) {
        // TextView可以代表继承TextView的TextView、Button、EditText
        if (view instanceof TextView) {
            TextView tv = (TextView)view;

            // Dividing by the current factor recovers the unscaled size before the new factor is
            // applied. At LARGE (1.25), a 25px view becomes 20px, and switching to HUGE gives
            // 30px. A key outside the known sizes leaves the view at that unscaled size.
            float fontSize = tv.getTextSize() / mCurFontIndex;

            if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

            } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

            } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

            } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } else if (view instanceof Button) {
            Button btn = (Button)view;

            float fontSize = btn.getTextSize() / mCurFontIndex;

            if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

            } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

            } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

            } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

            }

            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } else if (view instanceof EditText) {
            EditText et = (EditText)view;

            float fontSize = et.getTextSize() / mCurFontIndex;

            if (key == BaseActivity.TINY_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.TINY_FONT_INDEX;

            } else if (key == BaseActivity.NORMAL_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.NORMAL_FONT_INDEX;

            } else if (key == BaseActivity.LARGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.LARGE_FONT_INDEX;

            } else if (key == BaseActivity.HUGE_FONT_SIZE_KEY) {

                fontSize = fontSize * BaseActivity.HUGE_FONT_INDEX;

            }

            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        view.postInvalidate();
    }

    /**
     * 获取系统保存的字体信息
     * @return
     */
    public String getLocalFontScale() {
        // Returns the raw stored string, which onCreate treats as unset when it is null.
        return ShareData.getSharedPrefrences(this, BaseActivity.FONT_INFO_KEY);
    }

    /**
     * 保存字体信息
     */
    public void setLocalFontScale() {
        // Saves String.valueOf of the float, which Float.valueOf parses back to the same float.
        // This is what lets getFontKey match it by exact equality.
        ShareData.saveSharedPrefrences(this, BaseActivity.FONT_INFO_KEY, String.valueOf(getFontScale()));
    }

    /**
     * 获取字体的缩放系数
     * @return
     */
    public float getFontScale() {
        return this.mBaseApp.getFontScale();
    }

    /**
     * 设置字体的缩放系数
     * @param fontScale
     */
    public void setFontScale(float fontScale) {
        this.mBaseApp.setFontScale(fontScale);
    }

    /**
     * get font key value from sava info
     * @param scale
     * @return
     */
    public int getFontKey(float scale) {
        // Exact float equality works because stored and parsed factors are these same constants:
        // 1.25f is saved as "1.25", read back as 1.25f, and returns LARGE_FONT_SIZE_KEY. Any other
        // factor returns NOT_SET_FONT_SIZE_KEY.
        if (scale == BaseActivity.TINY_FONT_INDEX) {
            return BaseActivity.TINY_FONT_SIZE_KEY;
        } else if (scale == BaseActivity.NORMAL_FONT_INDEX) {
            return BaseActivity.NORMAL_FONT_SIZE_KEY;
        } else if (scale == BaseActivity.LARGE_FONT_INDEX) {
            return BaseActivity.LARGE_FONT_SIZE_KEY;
        } else if (scale == BaseActivity.HUGE_FONT_INDEX) {
            return BaseActivity.HUGE_FONT_SIZE_KEY;
        } else {
            return BaseActivity.NOT_SET_FONT_SIZE_KEY;
        }
    }

    public void printLogToFile(String msg) {
        // 日志信息的打印
        String curDateTime = DateTimeUtils.DateTimeToString(DateTimeUtils.getCurrentDateTime());

        try {

            // Every call appends to the same file in the log directory, opened in append mode, so
            // earlier entries are kept.
            File writeFile = new File(FilePathUtil.getLogDirPath() + File.separator + "Json Log.txt");

            BufferedWriter writer = new BufferedWriter(new FileWriter(writeFile, true), 1024);

            try {
                // Each entry is the timestamp, a row of asterisks and the message on one line,
                // then an empty line, then a closing row of asterisks and a line break.
                writer.write(curDateTime + "*************************************" + msg + "\n");
                writer.newLine();
                writer.write( "*************************************");
                writer.newLine();
            } finally {
                // Closing in finally flushes the 1024-character buffer even when a write throws.
                // Any IO failure, such as a missing log directory, is only printed to the stack
                // trace and never reaches the caller.
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 设备编号
     */
    public String getEquipmentNo() {
        return this.mBaseApp.getEquipmentNo();
    }

    public void setEquipmentNo(String no) {
        this.mBaseApp.setEquipmentNo(no);
    }

    /**
     * 获取基础URL
     * @return
     */
    public String getUrl() {
        return this.mBaseApp.getBasicUrl();
    }

    /**
     * 获取mq配置信息
     * @return
     */
    public String getBasicConfInfo() {
        return this.mBaseApp.getBasicConfInfo();
    }

    /**
     * 设置mq配置信息
     * @param mqServerIp
     */
    public void setBasicConfInfo(String mqServerIp) { this.mBaseApp.setBasicConfInfo(mqServerIp.trim()); }

    /**
     * 获取到中心地址
     * @return
     */
    public String getCenterURL() {
        String s = this.mBaseApp.getCenterURL();
        // Null and empty values are both turned into an empty string, so callers can concatenate
        // the result without a null check.
        if (StringUtils.nullOrEmpty(s)) {
            s = "";
        }
        return s;
    }

    /**
     * 设置中心地址
     * @param centerUrl
     */
    public void setCenterURL(String centerUrl) {
        this.mBaseApp.setCenterURL(centerUrl);
    }

    /**
     * 获取MQServer服务器的IP地址
     * @return
     */
    public String getMQServerIP() {
        return this.mBaseApp.getMQServerIP();
    }

    /**
     * 设置MQServer服务器的IP地址
     * @param serverIp
     */
    public void setMQServerIP(String serverIp) {
        this.mBaseApp.setMQServerIP(serverIp);
    }

    /**
     * 获取历史用户信息
     * @return
     */
    public String[] getHistoryUserInfo() {
        return this.mBaseApp.getHistoryUserInfo();
    }

    /**
     * 设置历史用户信息
     * @param historyUsers
     */
    public void setHistoryUserInfo(String[] historyUsers) {
        this.mBaseApp.setHistoryUserInfo(historyUsers);
    }

    /**
     * 获取全局信息类
     * @return
     */
    public GlobalInfoBean getGlobalInfo() {
        return this.mBaseApp.getGlobalInfo();
    }

    /**
     * 写入全局信息类
     * @param globalInfo
     */
    public void setGlobalInfo(GlobalInfoBean globalInfo) {
        this.mBaseApp.setGlobalInfo(globalInfo);
    }

    // 启动Rabbit MQ服务
    public void startRabbitMQService() {
        // Starting, stopping and querying the MQ service all go through the application, so the
        // running state is shared by every activity rather than owned by this one.
        this.mBaseApp.startRabbitMQService();
    }

    // 停止Rabbit MQ服务
    public void stopRabbitMQService() {
        this.mBaseApp.stopRabbitMQService();
    }

    public boolean isRabbitMQRunning() {
        return this.mBaseApp.isRabbitMQRunning();
    }

    /**
     * 获取系统权限Manager
     * @return
     */
    public RxPermissions getPermissions() {
        // Lazily built on first request, so no RxPermissions object is created for activities that
        // never ask for permissions.
        if (this.mPermissions == null) {
            this.mPermissions = new RxPermissions(this);
        }

        return this.mPermissions;
    }

}

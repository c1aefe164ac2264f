/*
 * Base for the app's fragments: onCreateView returns the view that xUtils builds and injects for
 * the subclass, and subclasses supply initView, initData and exceptionExitSave. The other methods
 * read or write values held by the BaseApplication singleton, so every fragment sees the same URL,
 * configuration, global info and history users.
 */
package com.example.misrobot.futuredoctor.Base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.misrobot.futuredoctor.Bean.GlobalInfoBean;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.xutils.x;

/****************************************************************************************************************
 * 说明：
 *     BaseFragment 是本apk Fragment 的基类：视图来自 @ContentView，@ViewInject 和 @Event 由 xUtils 注入
 *
 ****************************************************************************************************************/

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化视图数据
     */
    protected abstract void initData();

    /**
     * 因异常退出 要保存的信息
     */
    protected abstract void exceptionExitSave();

    @Override
    public void onStop() {
        // Called on every stop, not only on an abnormal exit, and before the superclass's onStop,
        // so the subclass's save runs whenever the fragment stops.
        exceptionExitSave();
        super.onStop();
    }

    public void showToast(String msg) {
        BaseApplication app = BaseApplication.getInstance();
        // getActivity() is null once the fragment is detached, so the application itself then
        // serves as the toast's context.
        app.showToast(getActivity() != null ? getActivity() : app, msg);
    }

    public String getUrl() {
        return BaseApplication.getInstance().getBasicUrl();
    }

    public String getBasicConfInfo() {
        return BaseApplication.getInstance().getBasicConfInfo();
    }

    public GlobalInfoBean getGlobalInfo() {
        return BaseApplication.getInstance().getGlobalInfo();
    }

    public String[] getHistoryUserInfo() {
        return BaseApplication.getInstance().getHistoryUserInfo();
    }

    public void setHistoryUserInfo(String[] historyUsers) {
        BaseApplication.getInstance().setHistoryUserInfo(historyUsers);
    }

    public RxPermissions getPermissions(Activity activity) {
        // The activity must be a BaseActivity; any other activity makes the cast throw
        // ClassCastException.
        return ((BaseActivity) activity).getPermissions();
    }
}

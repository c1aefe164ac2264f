/*
 * Hosts a registration web page. The URL from the "RegisterUrl" extra goes to a new
 * WebViewRegisterUserFragment added to R.id.content, and the screen is kept on. A non-cancelable
 * progress dialog is offered through showProgressDialog and dismissProgressDialog.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Fragment.WebViewRegisterUserFragment;
import com.example.misrobot.futuredoctor.R;

import custom.ProgressDialog;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_register_user)
public class RegisterUserActivity extends BaseActivity {


    private FragmentManager mFragmentManager = null;
    private FragmentTransaction mFragmentTransaction = null;
    public ProgressDialog mProgressDialog;
    private WebViewRegisterUserFragment mCurrentFragment = null;
    private String url = "";

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setFragment adds the page with its url anew, so the fragment of an earlier instance,
        // which has lost its url, is not restored under it.
        super.onCreate(null);
        // initData must run first, because initView builds the fragment from url, which is still
        // empty before then.
        initData();
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
         // getStringExtra returns null when the extra is absent, and that null is passed to the
         // fragment as is.
         url = this.getIntent().getStringExtra("RegisterUrl");
    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        setFragment(url);
    }
    private void setFragment(String url) {
        mCurrentFragment = new WebViewRegisterUserFragment(url);
        if(!mCurrentFragment.isAdded()){
            mFragmentTransaction.add(R.id.content,mCurrentFragment,"WebViewRegisterUserFragment").commit();
        }
    }
    public void showProgressDialog(String content) {
        // Created on first use. dismissProgressDialog drops the reference, so the next call builds
        // a fresh dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // Neither a touch outside nor back can close it; only dismissProgressDialog does.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.showMessage(content);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}

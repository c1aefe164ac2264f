/*
 * Reads the string extras "errorcode", "useraccount" and "oldpassword" and hands them to a
 * ResetPasswordFragment, added into R.id.content under the tag "ResetPasswordFragment". The
 * account key here is "useraccount", unlike "user_account" in ResetPasswordActivity.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.os.Bundle;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Fragment.ResetPasswordFragment;
import com.example.misrobot.futuredoctor.R;

import org.xutils.view.annotation.ContentView;

/**
 * 修改密码界面：承载 ResetPasswordFragment，参数来自登录界面的 errorcode、useraccount、oldpassword
 */
@ContentView(R.layout.activity_reset_password_mode)
public class ResetPasswordModeActivity extends BaseActivity {

    private String mErrorCode = null;
    private String mUserAccount = null;
    private String mOldPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because initView builds the fragment from the fields it fills.
        initData();
        initView();
    }

    @Override
    protected void initData() {
        mErrorCode = getIntent().getStringExtra("errorcode");
        mUserAccount = getIntent().getStringExtra("useraccount");
        mOldPassword = getIntent().getStringExtra("oldpassword");
    }

    @Override
    protected void initView() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, ResetPasswordFragment.newInstance(mErrorCode, mUserAccount, mOldPassword), "ResetPasswordFragment")
                .commit();
    }

    @Override
    protected void exceptionExitSave() {

    }
}

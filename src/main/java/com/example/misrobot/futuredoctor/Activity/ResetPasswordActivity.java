/*
 * Sends a password reset for the account passed in the "user_account" extra. xUtils injects the
 * layout and views, and the button's @Event handler validates the three fields in order, stopping
 * at the first problem with a toast. It then posts a JSON envelope holding one command under key
 * "1" to getUrl() + "usr/resetpassword", and disables the button while the request is in flight.
 * The reply is read back from the same "1" key. errcode "0" sets RESULT_OK and finishes; any other
 * value shows the server's errdesc or a generic failure message.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.ResetPasswordResponse;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.HashMap;

import http.OkHttpUtils;
import http.callback.StringCallback;
import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 找回密码：输入短信验证码和两次新密码，重置 user_account 的密码
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.edit_verify_code)
    private EditText mEditVerifyCode;
    @ViewInject(R.id.edit_new_password_one)
    private EditText mEditNewPwdOne;
    @ViewInject(R.id.edit_new_password_two)
    private EditText mEditNewPwdTwo;
    @ViewInject(R.id.btn_complet_reset)
    private Button mBtnCompletReset;

    /**
     * With the extra missing this stays null, and org.json's put with a null value leaves
     * accountname out of the request.
     */
    private String mUserAccount = null;
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    @Override
    protected void initData() {
        mUserAccount = getIntent().getStringExtra("user_account");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void exceptionExitSave() {

    }

    /**
     * 与修改密码界面相同的检查：三项都要填写，两次新密码一致
     */
    @Event(R.id.btn_complet_reset)
    private void resetPassword(View view) {
        String verifyCode = mEditVerifyCode.getText().toString();
        String pwdOne = mEditNewPwdOne.getText().toString();
        String pwdTwo = mEditNewPwdTwo.getText().toString();

        // Only presence and equality are checked; no length or character rules are applied here.
        if (StringUtils.nullOrEmpty(verifyCode)) {
            showToast("请输入验证码！");
            return;
        }
        if (StringUtils.nullOrEmpty(pwdOne)) {
            showToast("请输入新密码！");
            return;
        }
        if (StringUtils.nullOrEmpty(pwdTwo)) {
            showToast("请二次确认密码！");
            return;
        }
        if (!pwdOne.equals(pwdTwo)) {
            showToast("两次输入的密码不一致！");
            return;
        }

        // Envelope shape: {"1": {"command": ..., "accountname": ..., "verifycode": ...,
        // "newpassword": ...}}.
        JSONObject parameterJson = new JSONObject();
        try {
            JSONObject subJson = new JSONObject();
            subJson.put("command", "usr/resetpassword");
            subJson.put("accountname", mUserAccount);
            subJson.put("verifycode", verifyCode);
            subJson.put("newpassword", pwdOne);
            parameterJson.put("1", subJson);
        } catch (JSONException e) {
            showToast("初始化Json出错！" + e);
            return;
        }

        // Blocks repeat submissions; both the error and the response callback make the button
        // clickable again.
        mBtnCompletReset.setClickable(false);
        OkHttpUtils.postString().url(getUrl() + "usr/resetpassword").addHeader("Connection", "close")
                .content(parameterJson.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mBtnCompletReset.setClickable(true);
                        showToast("连接服务器失败，请确认你当前所处的网络能否连接到服务器");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mBtnCompletReset.setClickable(true);
                        ResetPasswordResponse resetPasswordResponse = null;
                        try {
                            // The anonymous TypeToken subclass keeps the generic map type so Gson
                            // builds ResetPasswordResponse values.
                            Type type = new TypeToken<HashMap<String, ResetPasswordResponse>>() {
                            }.getType();
                            HashMap<String, ResetPasswordResponse> dataMap = mGson.fromJson(response, type);
                            resetPasswordResponse = dataMap.get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错!");
                            return;
                        }
                        // Null when the reply has no "1" key or the body parses to null.
                        if (resetPasswordResponse == null) {
                            showToast(getResources().getString(R.string.data_format_error));
                        } else if ("0".equals(resetPasswordResponse.getErrcode())) {
                            showToast("密码重置成功！");
                            setResult(RESULT_OK);
                            finish();
                        } else if (!StringUtils.nullOrEmpty(resetPasswordResponse.getErrdesc())) {
                            showToast(resetPasswordResponse.getErrdesc());
                        } else {
                            showToast("密码重置失败！");
                        }
                    }
                });
    }
}

/*
 * Lets a user start a password reset by entering a mobile number. A button click checks the number
 * on the device, then posts a "user exists" request to the server. A positive reply hands the
 * number to mMsgHandler, which calls sendMessageToPhone to request the reset SMS. When that
 * request succeeds, ResetPasswordActivity is started for a result, and a RESULT_OK reply makes
 * this activity pass CHANGE_PWD_SUCCESS to its own caller and finish. Both requests wrap their
 * payload in a JSON object under key "1", and both read the reply back from that key.
 */
package com.example.misrobot.futuredoctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.CheckUserIsExistResponse;
import com.example.misrobot.futuredoctor.Response.ResetPasswordResponse;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.OkHttpUtils;
import http.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_message)
public class GetMessageActivity extends BaseActivity {

    //判断手机号是否存在
    private final int GET_THE_PHONE_IS_EXIST = 1;
    /**
     * Sent after the server reports no bound user or a nonzero errcode. The handler built in
     * initData has no case for this code, so the message leads to no further step.
     */
    private final int GET_THE_PHONE_NOT_EXIST = 2;
    @ViewInject(R.id.edit_user_name)
    private EditText mEditTextUserName;
    /**
     * Shared by both response callbacks, which parse each reply into a map of response objects
     * keyed by string.
     */
    private Gson mGson = new Gson();
    /**
     * Built in initData on the thread that runs onCreate, so messages sent from the network
     * callback are handled on that thread's looper.
     */
    private Handler mMsgHandler = null;

    /**
     * Request code used when starting ResetPasswordActivity; onActivityResult matches on it.
     */
    public static final int START_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Result code this activity hands back to its caller after a successful reset.
     */
    public static final int CHANGE_PWD_SUCCESS = 5;
    public static final int CHANGE_PWD_FAIL = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case START_ACTIVITY_REQUEST_CODE:
                if(resultCode == RESULT_OK)
                {
                    Intent intent = new Intent();
                    setResult(GetMessageActivity.CHANGE_PWD_SUCCESS,intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so that mMsgHandler exists before the user can press the button.
        initData();
        initView();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void initView() {

    }
    @Override
    protected void initData() {

        mMsgHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only GET_THE_PHONE_IS_EXIST is handled. Its obj carries the number that passed
                // the server check, and an empty value is skipped rather than sent.
                switch(msg.what)
                {
                    case GET_THE_PHONE_IS_EXIST:
                    {
                        String userName = (String)msg.obj;
                        if(!StringUtils.nullOrEmpty(userName))
                        {
                            sendMessageToPhone(userName);
                        }
                        break;
                    }
                }
            }
        };

    }

    @Override
    protected void exceptionExitSave() {

    }
    @Event(R.id.getmsg_back)
    private void back(View view)
    {
        finish();
    }
    @Event(R.id.btn_getmsg)
    private void checkPhoneNoIsExist(View view)
    {
        // The checks run in order: empty, then length not 11, then pattern. Each failure shows a
        // toast and returns before any request is made. The regex alone would also reject a wrong
        // length, but the length test answers first with the same message.
        final String userName = mEditTextUserName.getText().toString();
        if(StringUtils.nullOrEmpty(userName))
        {
            showToast("手机号不能为空,请先完善手机号!");
            return;
        }
        if(!(userName.length() == 11))
        {
            showToast("手机号输入有误!");
            return;
        }

        if(!isPhoneNO(userName))
        {
            showToast("手机号输入有误!");
            return;
        }

        String url = getUrl();
        // The body has the form {"1": {"command": ..., "mobile": ...}}; the reply is looked up
        // under the same key "1".
        JSONObject parameterJson = new JSONObject();

        try {
            JSONObject subJson = new JSONObject();
            subJson.put("command", "user/checkuserisexist");
            subJson.put("mobile",userName);
            parameterJson.put("1", subJson);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！"+e);
            return;
        }

        // The check is posted as a JSON string to misrobot-service/user/checkuserisexist under the
        // base URL from getUrl.
        OkHttpUtils.postString().url(url + "misrobot-service/user/checkuserisexist").addHeader("Connection","close").content(parameterJson.toString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("连接服务器失败，请确认你当前所处的网络能否连接到服务器");
            }

            @Override
            public void onResponse(String response, int id) {
                Type listType = null;
                CheckUserIsExistResponse checkUserIsExistResponse = null;
                try {
                    listType = new TypeToken<HashMap<String, CheckUserIsExistResponse>>() {
                    }.getType();
                    // An empty body makes Gson return null, so dataMap.get throws and lands in the
                    // same catch, which shows the parse-error toast.
                    HashMap<String, CheckUserIsExistResponse> dataMap = mGson.fromJson(response, listType);
                    checkUserIsExistResponse = dataMap.get("1");
                } catch (Exception e) {
                    showToast("Json解析出错!");
                    return;
                }
                if (checkUserIsExistResponse != null) {
                    // A reply whose command differs from the one sent is dropped without any
                    // toast.
                    if ("user/checkuserisexist".equals(checkUserIsExistResponse.getCommand())) {

                        if (checkUserIsExistResponse.getErrcode().equals("0")) {
                            if (checkUserIsExistResponse.getIsexist()) {
                                // The number goes through the handler rather than straight to
                                // sendMessageToPhone; the handler makes that call with it.
                                mMsgHandler.obtainMessage(GET_THE_PHONE_IS_EXIST,userName).sendToTarget();
                            }
                            else {
                                showToast("该手机号没有用户绑定！");
                                mMsgHandler.obtainMessage(GET_THE_PHONE_NOT_EXIST).sendToTarget();
                            }
                        }
                        else {
                            showToast("数据库异常！");
                            mMsgHandler.obtainMessage(GET_THE_PHONE_NOT_EXIST).sendToTarget();
                        }
                    }
                } else {
                    showToast(getResources().getString(R.string.data_format_error));
                }
            }
        });
    }
    /**
     * 发送到服务器,向用户的手机发送短信
     */
    private void sendMessageToPhone(final String str) {

        String url = getUrl();
        // str is the number already confirmed by the exists check. It is sent as accountname with
        // the reset-request command under key "1".
        JSONObject parameterJson = new JSONObject();

        try {
            JSONObject subJson = new JSONObject();
            subJson.put("command", "usr/resetpasswordrequest");
            subJson.put("accountname",str);
            subJson.put("sessionid","");
            parameterJson.put("1", subJson);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！"+e);
            return;
        }

        // Unlike the check, this request's path is usr/resetpasswordrequest directly under the
        // base URL.
        OkHttpUtils.postString().url(url + "usr/resetpasswordrequest").addHeader("Connection","close").content(parameterJson.toString()).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("连接服务器失败，请确认你当前所处的网络能否连接到服务器");
            }

            @Override
            public void onResponse(String response, int id) {
                Type listType = null;
                ResetPasswordResponse resetPasswordResponse = null;
                try {
                    listType = new TypeToken<HashMap<String, ResetPasswordResponse>>() {
                    }.getType();
                    HashMap<String, ResetPasswordResponse> dataMap = mGson.fromJson(response, listType);
                    resetPasswordResponse = dataMap.get("1");
                } catch (Exception e) {
                    showToast("Json解析出错!");
                    return;
                }
                if (resetPasswordResponse != null) {
                    if (resetPasswordResponse.getCommand().equals("usr/resetpasswordrequest")) {

                        // Errcode "0" opens ResetPasswordActivity with the number as user_account,
                        // and that activity's RESULT_OK reply returns through onActivityResult.
                        // Errcode "61" is reported as an account without login permission. Any
                        // other code is reported as a failed SMS.
                        if (resetPasswordResponse.getErrcode().equals("0")) {

                            Intent intent = new Intent(GetMessageActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("user_account", str);
                            startActivityForResult(intent,START_ACTIVITY_REQUEST_CODE);
                        }
                       else if (resetPasswordResponse.getErrcode().equals("61")) {
                            showToast("该账号无权限登录，请联系管理员！");
                        } else {
                            showToast("短信发送失败！");
                        }
                    }
                } else {
                    showToast(getResources().getString(R.string.data_format_error));
                }
            }
        });
    }
    /**
     * 判断手机号是否合法
     */
    public boolean isPhoneNO(String mobiles) throws PatternSyntaxException {
        // Requires a three-digit prefix from the listed groups followed by exactly eight digits,
        // 11 in all. For example, 13812345678 passes because 138 matches 13[0-9] and 12345678
        // fills \d{8}. 12812345678 fails because no group starts with 12.
        String telRegex = "^((13[0-9])|(14[4,5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8])|(166)|(19[0,1,7,8,9]))\\d{8}$";
        return Pattern.matches(telRegex, mobiles);
    }
}

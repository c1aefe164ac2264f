/*
 * Lets a user change their password with three fields: the old password, a new one and a
 * confirmation. The submit button is enabled only while all three fields hold text. A click
 * validates the input, then posts a JSON change-password command for the account name taken from
 * the fragment arguments. The reply is parsed from a map keyed "1". On success, the stored
 * password in the history user info is blanked, and the host activity finishes with result code 1.
 * Callers must create the fragment through newInstance, so that onCreate finds the account in its
 * arguments.
 */
package com.example.misrobot.futuredoctor.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Activity.ResetPasswordModeActivity;
import com.example.misrobot.futuredoctor.Base.BaseFragment;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.ResetPasswordResponse;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.OkHttpUtils;
import http.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_reset_password)
public class ResetPasswordFragment extends BaseFragment{
    /**
     * Host activity, assigned in onViewCreated; the success path of the network callback uses it
     * to set the result and finish, so the fragment must sit in a ResetPasswordModeActivity or the
     * cast throws ClassCastException.
     */
    private ResetPasswordModeActivity mActivity;
    @ViewInject(R.id.edit_old_password)
    private EditText mEditOldPwd;
    @ViewInject(R.id.edit_new_password_one)
    private EditText mEditNewPwdOne;
    @ViewInject(R.id.edit_new_password_two)
    private EditText mEditNewPwdTwo;
    @ViewInject(R.id.btn_complet_reset)
    private Button mBtnCompletReset;

    private String mErrorCode = "";
    /**
     * Sent as the accountname field of the request; stays "" when the fragment has no arguments
     * bundle.
     */
    private String mUserAccountName = "";
    private String mOldPassWord = "";
    /**
     * Used only to parse the server reply in onResponse.
     */
    private Gson mGson = new Gson();
    /**
     * Runs the delayed dialog dismiss and the posted step that blanks the saved password after a
     * successful reset.
     */
    private Handler mHandler = new Handler();
    private Dialog mDialog = null;



    /**
     * Stores the three strings under the same keys onCreate reads back, so any key renamed here
     * must also be renamed there.
     */
    public static ResetPasswordFragment newInstance(String pErrorCode, String userAccount,String oldpassword){
        Bundle args = new Bundle();
        args.putString("errorcode",pErrorCode);
        args.putString("useraccount",userAccount);
        args.putString("oldpassword",oldpassword);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment is built with the plain constructor; the
        // fields then keep their "" defaults.
        if(getArguments()!=null){
            mErrorCode = getArguments().getString("errorcode");
            mUserAccountName = getArguments().getString("useraccount");
            mOldPassWord = getArguments().getString("oldpassword");
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned here, before the view can be clicked, so mActivity is set by the time any
        // request callback runs.
        mActivity = (ResetPasswordModeActivity)getActivity();
        //初始化View
        initView();
        //初始化数据
        initData();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        SpannableString s = new SpannableString("请输入旧密码");
        // The true flag makes 13 a dip size, so the hint stays 13dp whatever text size the
        // EditText uses.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13,true);
        s.setSpan(ass,0,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditOldPwd.setHint(s);

        SpannableString s2 = new SpannableString("请设置新密码");
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(13,true);
        s2.setSpan(ass2,0,s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditNewPwdOne.setHint(s2);

        SpannableString s3 = new SpannableString("请再次输入新密码");
        AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(13,true);
        s3.setSpan(ass3,0,s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditNewPwdTwo.setHint(s3);


        // The button starts disabled and is enabled only by setBtnCompletIsClick once every field
        // has text.
        mBtnCompletReset.setClickable(false);
        mBtnCompletReset.setEnabled(false);

        // Each of the three watchers reruns the same check on every edit, so the button state
        // follows all three fields.
        mEditOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnCompletIsClick();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditNewPwdOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnCompletIsClick();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditNewPwdTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnCompletIsClick();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads all three fields rather than just the edited one, so clearing any single field
     * disables the button again and switches it back to the gray background.
     */
    private void setBtnCompletIsClick(){
        String oldPassword = mEditOldPwd.getText().toString();
        String newPasswordOne = mEditNewPwdOne.getText().toString();
        String newPasswordTwo = mEditNewPwdTwo.getText().toString();

        if(!StringUtils.nullOrEmpty(oldPassword) && !StringUtils.nullOrEmpty(newPasswordOne)
                && !StringUtils.nullOrEmpty(newPasswordTwo)){
            mBtnCompletReset.setEnabled(true);
            mBtnCompletReset.setClickable(true);
            mBtnCompletReset.setBackgroundResource(R.drawable.bg_reset_pwd_button);

        }else{
            mBtnCompletReset.setClickable(false);
            mBtnCompletReset.setEnabled(false);
            mBtnCompletReset.setBackgroundResource(R.drawable.btn_gray_selector);
        }

    }
    /**
     * Bound to the button by the xUtils Event annotation; the checks run in order and the first
     * failure shows a toast and stops. For example, old "abc", new "abc", confirm "abd" reports
     * the repeated-old-password message, not the mismatch.
     */
    @Event(R.id.btn_complet_reset)
    private void btnCompletReset(View view){
        String pwdOne = mEditOldPwd.getText().toString();
        String pwdTwo = mEditNewPwdOne.getText().toString();
        String pwdThree = mEditNewPwdTwo.getText().toString();

        if(StringUtils.nullOrEmpty(pwdOne)){
            showToast("请输入旧密码！");
            return;
        }
        if(StringUtils.nullOrEmpty(pwdTwo)){
            showToast("请输入新密码！");
            return;
        }
        if(StringUtils.nullOrEmpty(pwdThree)){
            showToast("请二次确认密码！");
            return;
        }

        if(pwdTwo.equals(pwdOne)){
            showToast("和旧密码重复！");
            return;
        }
        if(!pwdTwo.equals(pwdThree)){
            showToast("两次输入的密码不一致！");
            return;
        }
        // Blocks a second tap while the request is in flight; both onError and onResponse make the
        // button clickable again.
        mBtnCompletReset.setClickable(false);
        //请求重置密码
        changeUserPwd(pwdTwo,pwdOne);

    }

    @Override
    protected void exceptionExitSave() {

    }
    private void popDialogTips(String content) {
        if(mDialog != null && mDialog.isShowing()){
            return;
        }
        mDialog = new Dialog(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reset_pwd_tips,null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(dialogView);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);

        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕尺寸
        Display d = getActivity().getWindowManager().getDefaultDisplay();

        lp.height = (int)(d.getHeight()*0.2); // 高度设置为屏幕的0.2
        lp.width = (int)(d.getWidth()*0.5); //宽度设置为屏幕的0.5
        dialogWindow.setAttributes(lp);
        TextView txtView = dialogView.findViewById(R.id.txt_dialog_content);

        txtView.setText(content);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //对话框可能已被手动关闭
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }
        },3000);


    }

    /**
     * The new password comes first and the old one second, matching the call changeUserPwd(pwdTwo,
     * pwdOne); the body has the form {"1": {command, accountname, oldpassword, newpassword}}.
     */
    private void changeUserPwd(final String NewPassword,String OldPassword){
        String path = getUrl();
        String method = "usr/changepassword";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("command",method);
            jsonObj.put("accountname",mUserAccountName);
            jsonObj.put("oldpassword",OldPassword);
            jsonObj.put("newpassword",NewPassword);
            // The key "1" is the same key onResponse uses to pick the reply entry out of the
            // returned map.
            jsonObject.put("1",jsonObj);

        }catch(JSONException e){
            e.printStackTrace();
            showToast("初始化Json出错！"+e.toString());
            return;
        }
        // The target URL is the base from getUrl with the command appended, and the body is sent
        // as UTF-8 JSON.
        OkHttpUtils.postString().url(path+method).addHeader("Connection","close")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On connection failure the button is made clickable again so the user can retry
                // without re-entering anything.
                showToast("连接服务器失败，请确认你当前所处的网络能否连接到服务器");
                mBtnCompletReset.setClickable(true);
            }

            @Override
            public void onResponse(String response, int id) {
                mBtnCompletReset.setClickable(true);

                ResetPasswordResponse resetPwdResponse = null;
                try{
                    // A TypeToken is needed because the map's generic types are erased at runtime;
                    // any exception during parsing or lookup lands in the catch and shows the
                    // parse-error toast.
                    Type type=new TypeToken<HashMap<String, ResetPasswordResponse>>(){}.getType();
                    HashMap<String,ResetPasswordResponse> responses=mGson.fromJson(response,type);
                    resetPwdResponse = responses.get("1");
                }catch (Exception e){
                    showToast("Json解析出错!");
                    return;
                }
                if(resetPwdResponse != null){
                    // A reply is acted on only when it echoes this command; any other command
                    // value produces no toast at all.
                    if(resetPwdResponse.getCommand().equals("usr/changepassword")){
                        // errcode "0" means success: the user sees a toast, the saved credentials
                        // are updated and the activity closes.
                        if(resetPwdResponse.getErrcode().equals("0")){
                            showToast("密码重置成功！");

                            //清空密码
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String[] userInfo = getHistoryUserInfo();
                                    setHistoryUserInfo(new String[]{userInfo[0],"",userInfo[2]});
                                }
                            });
                            Intent intent = new Intent();
                            // Result code 1 with an empty intent tells the activity that started
                            // this screen that the password was changed.
                            mActivity.setResult(1,intent);
                            mActivity.finish();

                        }else if(resetPwdResponse.getErrcode().equals("2734")){
                            showToast(resetPwdResponse.getErrdesc());
                        }else if(resetPwdResponse.getErrcode().equals("1")){
                            //密码错误
                            showToast("原始密码错误！");
                        }else{
                            showToast("密码重置失败！");
                        }

                    }
                }else{
                    // Reached when the parsed map has no entry under "1"; a data-format error
                    // string from resources is shown.
                    showToast(mActivity.getResources().getString(R.string.data_format_error));
                }



            }
        });
    }
}

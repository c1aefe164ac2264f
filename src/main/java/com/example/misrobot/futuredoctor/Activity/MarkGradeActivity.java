/*
 * Shows one candidate's grading screen in one of two modes, chosen by the "Tag" extra: "mark"
 * hosts a MarkGradeFragment and "course" hosts a CourseGradeFragment. initView adds the fragment,
 * parses the JSON from the "MarkGradeActivity" extra into a BasicInfoResponse, fills the name and
 * title views, and hands the response to the fragment as arguments. The fragment reports scores
 * back through setScored and setFullScore. Submitting and leaving both go through a confirmation
 * dialog whose buttons act on whichever fragment matches mTag. The start time is taken when the
 * view is built, and the end time when the submit dialog opens.
 */
package com.example.misrobot.futuredoctor.Activity;

import ShapeLoading.ShapeLoadingDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Base.BaseFragment;
import com.example.misrobot.futuredoctor.Fragment.CourseGradeFragment;
import com.example.misrobot.futuredoctor.Fragment.MarkGradeFragment;
import com.example.misrobot.futuredoctor.Fragment.WebViewFragment;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.BasicInfoResponse;
import com.example.utils.DateTimeUtils;
import com.example.utils.StringUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_markgrade)
public class MarkGradeActivity extends BaseActivity{
    @ViewInject(R.id.Candidate_name)
    private TextView mTextViewCandidate_name;
    @ViewInject(R.id.Candidate_socre)
    private TextView mTextViewCandidate_score;
    @ViewInject(R.id.Full_marks_socre)
    public TextView mTextViewFull_marks_socre;
    @ViewInject(R.id.toobar_title)
    private TextView mTextViewTitle;
    @ViewInject(R.id.fragment_inflate_layout)
    private LinearLayout mLinearLayout;
    private FragmentManager mFragmentManager = null;
    private FragmentTransaction mFragmentTransaction = null;
    private MarkGradeFragment mMarkGradeFragment = null;
    private CourseGradeFragment mCourseGradeFragment = null;
    private BaseFragment mCurrentFragment = null;
    private WebViewFragment mWebViewFragment = null;
    private ShapeLoadingDialog mShapeLoadingDialog = null;
    /**
     * Mode taken from the "Tag" extra, either "mark" or "course". Every later dispatch checks it
     * together with a non-null check on the matching fragment.
     */
    private String mTag;
    /**
     * Passed to the MarkGradeFragment constructor, both at start-up and when switchFragment
     * creates the fragment.
     */
    public static final String GET_SCORE_SHEET_CODE_TAG = "GradeItemListTag";
    public static final String GET_COURSE_SHEET_CODE_TAG = "CourseItemListTag";
    private String mJsonContent = null;
    /**
     * Holds whichever confirmation dialog is open, so onKeyDown can close it on back instead of
     * opening another one.
     */
    private Dialog mDialog = null;
    /**
     * Milliseconds from DateTimeUtils, set in initView. mEndTime stays 0 until popSubmitDialog
     * sets it.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Giving up returns RESULT_OK_MARK (3) for "mark" and RESULT_OK_COURSE (2) for "course".
     */
    public static int RESULT_OK_MARK = 3;
    public static int RESULT_OK_COURSE = 2;
    /**
     * Built from the launch JSON and null until parsing succeeds. switchFragment creates a
     * MarkGradeFragment only once this is set.
     */
    BasicInfoResponse res = null;
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // If the Tag extra is missing or holds any other value, neither branch runs, so no
        // fragment is added and no basic info is read.
        Intent intent = getIntent();
        mTag = intent.getStringExtra("Tag");
        if(mTag != null && mTag.equals("course")) {
            mJsonContent = intent.getStringExtra("MarkGradeActivity");
            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mCourseGradeFragment = new CourseGradeFragment(GET_COURSE_SHEET_CODE_TAG);
            if (!mCourseGradeFragment.isAdded()) {
                // commit() only schedules the transaction, so setBasicInfoResponseData below can
                // still set this fragment's arguments before it is attached.
                mFragmentTransaction.add(R.id.fragment_inflate_layout,
                        mCourseGradeFragment, "CourseGradeFragment").commit();
                mCurrentFragment = mCourseGradeFragment;
            }
            // Basic info is parsed only when the extra holds text. Otherwise the name and title
            // views keep their layout text and the fragment gets no arguments.
            if(!StringUtils.nullOrEmpty(mJsonContent)) {
                setBasicInfoResponseData(mJsonContent);
            }
        }
        if(mTag != null && mTag.equals("mark")) {
            mJsonContent = intent.getStringExtra("MarkGradeActivity");
            mFragmentManager = getSupportFragmentManager();
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mMarkGradeFragment = new MarkGradeFragment(GET_SCORE_SHEET_CODE_TAG);
            if (!mMarkGradeFragment.isAdded()) {
                mFragmentTransaction.add(R.id.fragment_inflate_layout,
                        mMarkGradeFragment, "MarkGradeFragment").commit();
                mCurrentFragment = mMarkGradeFragment;
            }
            if(!StringUtils.nullOrEmpty(mJsonContent)) {
                setBasicInfoResponseData(mJsonContent);
            }
        }
        // The grading clock starts once the screen is set up. popSubmitDialog records the matching
        // end time.
        setStartTime(DateTimeUtils.getCurrentDateTimeMills());
    }

    /**
     * Every key read here must be present, because getString throws JSONException for a missing
     * key. The catch only prints the trace, so res, the views and the fragment arguments are left
     * as they were.
     */
    private void setBasicInfoResponseData(String jsonContent) {
        if(jsonContent != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonContent);
                String mExmineeID = jsonObject.getString("examineeid");
                String mExamID = jsonObject.getString("examid");
                String mPlaceID = jsonObject.getString("placeid");
                String mPlaceRoomNum = jsonObject.getString("placeroomnum");
                String mDispalyName = jsonObject.getString("dispalyname");
                String mExaminerID = jsonObject.getString("examinerid");

                String mScoreSheetCode = jsonObject.getString("scoresheetcode");

                String mScoreType = jsonObject.getString("scoretype");

                String mLearnID = jsonObject.getString("learnid");

                String mStuname = jsonObject.getString("stuname");
                String mLearnName = jsonObject.getString("learnname");

                // The same object goes to the fragment as a Parcelable under "res", with its
                // score-sheet code under "mScoreSheetCode".
                res = new BasicInfoResponse(mExmineeID,
                        mExamID, mPlaceID,
                        mPlaceRoomNum, mDispalyName, mExaminerID,
                        mScoreSheetCode, mScoreType, mLearnID, mStuname, mLearnName);

                mTextViewCandidate_name.setText(mStuname);
                mTextViewTitle.setText(mLearnName);
                // Only the fragment created for the current mode gets the bundle; the other
                // fragment field is null.
                if(mMarkGradeFragment != null && mTag.equals("mark")) {
                    Bundle bundle = new Bundle();
                    if (res != null) {
                        bundle.putString("mScoreSheetCode", res.getScoresheetcode());
                        bundle.putParcelable("res", res);
                        mMarkGradeFragment.setArguments(bundle);
                    }
                }
                if(mCourseGradeFragment != null && mTag.equals("course")) {
                    Bundle bundle = new Bundle();
                    if (res != null) {
                        bundle.putString("mScoreSheetCode", res.getScoresheetcode());
                        bundle.putParcelable("res", res);
                        mCourseGradeFragment.setArguments(bundle);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else showToast("数据有误");
    }

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        // Keeps the display from sleeping during a grading session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so the default finish is skipped. An open dialog is closed;
        // otherwise the give-up dialog opens, and only its button can leave the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mDialog = null;
            }else {
                back(null);
            }
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Event(R.id.btnSubmit)
    private void submitScore(View v) {
        popSubmitDialog();
    }
    @Event(R.id.toobar_button)
    private void back(View v){
        popBackDialog();
    }

    /**
     * Creates the MarkGradeFragment on demand when it is missing and res is set. It then hides the
     * current fragment and either adds the target under Tag or shows it if already added. It needs
     * mFragmentManager and mCurrentFragment from initView, and returns without a transaction when
     * the target is already the current fragment.
     */
    public  synchronized void switchFragment(String Tag) {
        BaseFragment currentFragment = null;
            switch (Tag) {

                case "MarkGradeFragment":
                    if (mMarkGradeFragment == null) {
                        Bundle bundle = new Bundle();
                        if (!StringUtils.nullOrEmpty(res)) {
                            mMarkGradeFragment = new MarkGradeFragment(GET_SCORE_SHEET_CODE_TAG);
                            bundle.putString("mScoreSheetCode", res.getScoresheetcode());
                            bundle.putParcelable("res", res);
                            mMarkGradeFragment.setArguments(bundle);
                        }
                    }
                    currentFragment = mMarkGradeFragment;
                    break;
            }
            if (mCurrentFragment == currentFragment) {
                return;
            }
                mFragmentTransaction = mFragmentManager.beginTransaction();
                if (!currentFragment.isAdded()) {
                    mFragmentTransaction.hide(mCurrentFragment).add(R.id.fragment_inflate_layout,
                            currentFragment, Tag).commit();
                } else {
                    mFragmentTransaction.hide(mCurrentFragment)
                            .show(currentFragment).commit();
                }
                mCurrentFragment = currentFragment;

    }
    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
    public void popBackDialog() {
        // Stored in mDialog so that a back press while the dialog is up closes it rather than
        // opening a second one.
        mDialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.dialog_back, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);

        //设置属性
        mDialog.show();
        // The window is sized after show(). Its height is 30% of the display height: a
        // 1920-pixel-tall display gives (int)(1920 * 0.3) = 576 pixels. The width wraps the
        // content.
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        Button btnGiveUp = mView.findViewById(R.id.btn_give_up);
        Button btnCancle = mView.findViewById(R.id.btn_cancle);
        btnGiveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving up finishes with the mode's result code and an empty intent; nothing is
                // submitted.
                mDialog.dismiss();
                if(mMarkGradeFragment != null && mTag.equals("mark")) {
                    Intent intent = new Intent();
                    MarkGradeActivity.this.setResult(RESULT_OK_MARK, intent);
                    MarkGradeActivity.this.finish();
                }
                if(mCourseGradeFragment != null && mTag.equals("course")) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK_COURSE, intent);
                    finish();
                }
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void popSubmitDialog() {
        // The end time is taken when the submit dialog opens, not when Submit is pressed.
        // Cancelling and opening the dialog again overwrites it.
        setEndTime(DateTimeUtils.getCurrentDateTimeMills());
        mDialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.dialog_submit, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_round_dialog);

        //设置属性
        mDialog.show();
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.3);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        Button btnSubmit = mView.findViewById(R.id.btn_submit_submit);
        Button btnSubmitCancle = mView.findViewById(R.id.btn_submit_cancle);
        // These locals shadow the fields of the same name, hence the this. on the source views
        // below.
        TextView mTextViewCandidate_name = mView.findViewById(R.id.txt_dialog_name);
        TextView mTextViewCandidate_subject = mView.findViewById(R.id.txt_dialog_Subject);
        TextView mTextViewCandidate_Socre = mView.findViewById(R.id.txt_dialog_Socre);

        mTextViewCandidate_name.setText(this.mTextViewCandidate_name.getText());
        mTextViewCandidate_subject.setText(this.mTextViewTitle.getText());
        // Shows the score view's text with 分 appended, so "85" appears as "85分".
        mTextViewCandidate_Socre.setText(this.mTextViewCandidate_score.getText() + "分");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if(mMarkGradeFragment != null && mTag.equals("mark")) {
                    // The score is passed as the text on screen, as last set through setScored,
                    // not as the Float from getScored.
                    mMarkGradeFragment.submitGrade("" + mTextViewCandidate_score.getText());
                }
                if(mCourseGradeFragment != null && mTag.equals("course")) {
                    mCourseGradeFragment.submitGrade("" + mTextViewCandidate_score.getText());
                }
            }
        });
        btnSubmitCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public void setScored(String scored) {
        mTextViewCandidate_score.setText(scored);
    }

    /**
     * Asks the fragment of the current mode for its score, and returns 0f when no fragment matches
     * mTag.
     */
    public Float getScored() {
        if(mMarkGradeFragment != null && mTag.equals("mark")) {
            return mMarkGradeFragment.getScore(null);
        }
        if(mCourseGradeFragment != null && mTag.equals("course")) {
            return mCourseGradeFragment.getScore(null);
        }
        return 0f;
    }

    public void setFullScore(String fullscore) {
        // fullscore must be a decimal string, or the BigDecimal constructor throws
        // NumberFormatException. It is rounded half up to a whole number, so "87.5" becomes "88"
        // and the view shows /满分88分.
        BigDecimal b = new BigDecimal(fullscore);
        String f1 = b.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
        mTextViewFull_marks_socre.setText("/满分" + f1 + "分");
    }
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }
    /**
     * Returns 0 until popSubmitDialog has recorded an end time, since mEndTime starts at 0.
     */
    public  long getEndTime() {
        if(StringUtils.nullOrEmpty(mEndTime)){
            return 0;
        }else {
            return Long.valueOf(mEndTime);
        }
    }
    public long getStartTime() {
        return mStartTime;
    }
}

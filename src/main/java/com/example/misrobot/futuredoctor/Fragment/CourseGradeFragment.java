/*
 * Loads a grading sheet from the server, shows it as a pinned-header list of main items and their
 * sub-items, keeps the current and full scores on the host MarkGradeActivity, and submits the
 * scored items. onViewCreated reads the exam details and sheet code from the arguments and starts
 * getGradeItemData. Its network callback groups the returned items into mGradeItemDataList and
 * posts a message code to mMsgHandler. The handler builds the list, sets the full and current
 * scores and stamps the start time on the activity, or opens a retry dialog on failure.
 * submitGrade later reads the same list and the activity's start and end times, and its result
 * returns through mMsgHandler, which closes the activity on success.
 */
package com.example.misrobot.futuredoctor.Fragment;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import PinnedHeaderListView.PinnedHeaderListView;

import ShapeLoading.ShapeLoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.example.misrobot.futuredoctor.Activity.MarkGradeActivity;
import com.example.misrobot.futuredoctor.Adapter.ContentAdapter;
import com.example.misrobot.futuredoctor.Base.BaseFragment;
import com.example.misrobot.futuredoctor.Bean.MainItemBean;
import com.example.misrobot.futuredoctor.Bean.SubItemBean;
import com.example.misrobot.futuredoctor.R;
import com.example.misrobot.futuredoctor.Response.BasicInfoResponse;
import com.example.misrobot.futuredoctor.Response.GradeResponse;
import com.example.misrobot.futuredoctor.Response.QueryScoreResponse;
import com.example.misrobot.futuredoctor.Response.SubmitScoreResponse;
import com.example.utils.DateTimeUtils;
import com.example.utils.StringUtils;
import com.example.utils.UUIDGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.OkHttpUtils;
import http.callback.StringCallback;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Description: 课业考试评分
 */

@ContentView(R.layout.fragment_markgrade)
public class CourseGradeFragment extends BaseFragment{

    @ViewInject(R.id.lv_content)
    private PinnedHeaderListView mPinnedSectionListView;

    /**
     * Set by the cast in onViewCreated. The fragment reads the start and end times from it and
     * writes the full score, the current score and the start time to it.
     */
    private MarkGradeActivity mMarkGradeActivity = null;
    private LayoutInflater mInflater = null;
    /**
     * Read from the "mScoreSheetCode" argument and sent only in the item-list request. Submission
     * takes its sheet code from res instead.
     */
    private String mScoreSheetCode = null;          //评分表代码

    /**
     * 加载框
     */
    private ShapeLoadingDialog mShapeLoadingDialog = null;

    /**
     * List数据
     */
    private ArrayList<MainItemBean> mGradeItemDataList = new ArrayList<>();

    /**
     * Replaced on every successful load. Its score callback is the only path from user clicks to
     * updateScore.
     */
    private ContentAdapter mContentAdapter = null;

    /**
     * Rebuilt on every submitGrade call, with one ScoreBean per sub-item in list order, matching
     * the scoreitems array that is sent.
     */
    private ArrayList<QueryScoreResponse.ScoreBean> mScoreBeans = null;    //评分项
    /**
     * Set by submitGrade from getScore over the whole list, and passed back in by the resubmit
     * button of showSubmitScoreFail.
     */
    private String mTotalScore;                         //总分
    /**
     * Number of decimal places for the BigDecimal rounding in getScore and getFullScore.
     */
    int scale = 2;                                      //保留两位小数
    /**
     * Used with scale in every setScale call here.
     */
    int roundingMode = BigDecimal.ROUND_HALF_UP;                               //四舍五入

    /**
     * Shared parser for both server replies. Each reply is read as a map whose entry under key "1"
     * holds the response.
     */
    private Gson mGson = new Gson();            //解析工具类

    /**
     * Exam details from the "res" argument. submitGrade reads the examinee, exam, place, examiner,
     * sheet code and score type from it, so it must be set before a submission.
     */
    private BasicInfoResponse res = null;
    private Float value = 0f;

    public CourseGradeFragment(String courseCode) {
    }
    public CourseGradeFragment(){

    }

    /**
     * HandlerMessage常量
     * 1-正常获取数据
     * 2-获取数据失败
     * 3-提交成绩成功
     * 4-提交成绩失败
     */
    private static final int MSG_GET_DATA_SUCCESS = 1;
    private static final int MSG_GET_DATA_FAIL = 2;
    private static final int MSG_SUBMIT_SCORE_SUCCESS = 3;
    private static final int MSG_SUBMIT_SCORE_FAIL = 4;


    /**
     * Called from onViewCreated. It only starts the asynchronous load; the result arrives later as
     * a handler message.
     */
    @Override
    protected void initData() {
        getGradeItemData();
    }

    @Override
    protected void initView() {
    }

    private void initListener() {

    }

    @Override
    protected void exceptionExitSave() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A host that is not a MarkGradeActivity makes this cast throw ClassCastException.
        mMarkGradeActivity = (MarkGradeActivity)getActivity();
        mInflater = getLayoutInflater(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read only when the bundle passes the nullOrEmpty check. Otherwise res
        // and mScoreSheetCode stay null, and the null sheet code is left out of the request,
        // because JSONObject.put with a null value removes the key.
        if(!StringUtils.nullOrEmpty(bundle)){
            res = bundle.getParcelable("res");
            mScoreSheetCode = bundle.getString("mScoreSheetCode");
        }
        // The arguments must be read before initData, because the request built there uses
        // mScoreSheetCode.
        initData();
        initView();
        initListener();
    }



    /**
     * Every network result reaches the UI through this handler: the callbacks only post a message
     * code, and handleMessage does the view, dialog and activity work. The no-argument constructor
     * binds it to the looper of the thread that creates the fragment.
     */
    public Handler mMsgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_GET_DATA_SUCCESS:              //成功获取数据
                    // The list must be built first, because initNormalGradeView also sets the full
                    // and current scores on the activity. The start time that follows marks when
                    // the list appeared, and submitGrade later sends it as begintime.
                    initNormalGradeView();
                    mMarkGradeActivity.setStartTime(getCurrentDateTimeMills());
                    break;
                case MSG_GET_DATA_FAIL:                 //获取数据失败
                    getGradeItemListFail();
                    break;
                case MSG_SUBMIT_SCORE_SUCCESS:          //提交成绩成功
                    //关闭加载框
                    if(mShapeLoadingDialog != null){
                        mShapeLoadingDialog.dismiss();
                        mShapeLoadingDialog = null;
                    }
                    // Success returns RESULT_OK_COURSE with an empty intent and closes the host
                    // activity.
                    Intent intent=new Intent();
                    getActivity().setResult(MarkGradeActivity.RESULT_OK_COURSE, intent);
                    getActivity().finish();
                    break;
                case MSG_SUBMIT_SCORE_FAIL:             //提交成绩失败
                    //关闭加载框
                    if(mShapeLoadingDialog != null){
                        mShapeLoadingDialog.dismiss();
                        mShapeLoadingDialog = null;
                    }
                    // The retry dialog opens only after the loading dialog has been closed and
                    // cleared.
                    showSubmitScoreFail();
                    break;
            }
        }
    };

    /**
     * 初始化评分表界面
     */
    private void initNormalGradeView(){
        if(mGradeItemDataList == null){
            return;
        }
        // The adapter's afterClick callback hands back a list, and updateScore totals it. The two
        // calls below set both scores on the activity before any click.
        mContentAdapter = new ContentAdapter(getContext(), mGradeItemDataList);
        mPinnedSectionListView.setAdapter(mContentAdapter);
        mContentAdapter.setGetScoreInterface(new ContentAdapter.GetScoreInterface() {
            @Override
            public void afterClick(ArrayList<MainItemBean> mainItemBeans) {
                updateScore(mainItemBeans);
            }});
        // The full score is set first, then the current score. At this point the current score is
        // the sum of the starting operation scores: the full sub-item score for deducting items
        // and 0 for the rest.
        getFullScore();
        updateScore(mGradeItemDataList);
    }

    /**
     * 获取新的评分表数据
     *
     */
    private void getGradeItemData() {
        /*****************************************************************************************/
        //请求网络数据
        String url = getUrl();
        // The command object is wrapped under key "1", the same key the reply is read from. Of the
        // fields below, only scoresheetcode carries data from this fragment.
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject requestData = new JSONObject();
            //1、发送模块链接
            requestData.put("command","grade/getgradeitemlist");
            //2、发送账户名
            requestData.put("accountname","");
            //3、发送sessionID
            requestData.put("sessionid","");
            //4、发送计训项代码
            requestData.put("trainitemno","");
            //5、发送学习分类
            requestData.put("learntype","");
            //6、评分表代码
            requestData.put("scoresheetcode",mScoreSheetCode);
            //7、考试代码
            requestData.put("examid", "");
            //8、考站代码
            requestData.put("stationid","");

            //object组合
            jsonObject.put("1",requestData);
        }catch (JSONException e){
            // A JSON build failure shows a toast and returns without posting a message, so no
            // retry dialog appears.
            e.printStackTrace();
            showToast("初始化Json出错！" + e);
            return;
        }

        // Posted as a JSON string to the service path appended to getUrl(). Both callbacks answer
        // only by posting mMsgHandler messages.
        OkHttpUtils
                .postString()
                .url(url + "misrobot-service/grade/getgradeitemlist")
                .addHeader("Connection", "close")
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null body is handled like a network error.
                        if(response == null){
                            mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            return;
                        }
                        HashMap<String, GradeResponse<GradeResponse.GradeItem,GradeResponse.SubAttachment>> hashMap = null;
                        Type hashMapType = new TypeToken<HashMap<String, GradeResponse<GradeResponse.GradeItem,GradeResponse.SubAttachment>>>() {}.getType();
                        GradeResponse gradeResponse;
                        try{
                            hashMap = mGson.fromJson(response, hashMapType);
                            // An empty or unparseable body fails here. It shows a toast and
                            // offers the retry through MSG_GET_DATA_FAIL.
                            gradeResponse = hashMap.get("1");
                        }catch (Exception e){
                            showToast("Json解析出错！" + e);
                            Log.i("Error json data", response);
                            mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            return;
                        }
                        // An error code of "0" means success. Any other code, a reply without the
                        // entry, or a success with no items, ends in MSG_GET_DATA_FAIL.
                        if (gradeResponse != null && "0".equals(gradeResponse.getErrCode())) {
                            // Grouping pass: items whose opstepcontent text is equal share one
                            // main item, and the groups keep the order in which they are first
                            // seen. Each returned item becomes exactly one level-2 SubItemBean.
                            ArrayList<GradeResponse.GradeItem> gradeItems = gradeResponse.getQueryresult();
                            //小项编号
                            int j = 0;
                            // A null or empty item list skips the grouping and falls through to
                            // the empty-list check below.
                            if (gradeItems != null && gradeItems.size() > 0) {
                               // Trace of the sort counter j for steps A, B, A. First A opens
                               // group A with sort 1 and sets j to 1. B finds no match, opens a
                               // new group with sort 1 and resets j to 1. Second A joins group A,
                               // j becomes 2, and it gets sort 2.
                               for(int p = 0; p<gradeItems.size(); p++){
                                   // The first item always opens a new group with id "0", without
                                   // searching the groups already in the list.
                                   if(p == 0){
                                       j++;
                                       MainItemBean mainItemBean = new MainItemBean();
                                       mainItemBean.setId(""+p);
                                       mainItemBean.setLevel(1);
                                       mainItemBean.setContent(gradeItems.get(p).getOpstepcontent());
                                       ArrayList<SubItemBean> subItemBeans = new ArrayList<SubItemBean>();
                                       //添加一条小项数据
                                       SubItemBean subItemBean = new SubItemBean();
                                       subItemBean.setSubAttachments(gradeItems.get(p).getSubattachment());
                                       subItemBean.setContent(gradeItems.get(p).getGradeItemContent());
                                       subItemBean.setId(gradeItems.get(p).getItemno());
                                       subItemBean.setLevel(2);
                                       subItemBean.setDeducting(gradeItems.get(p).getDeducting());
                                       subItemBean.setIsInput(gradeItems.get(p).getIsInput());
                                       subItemBean.setSort(j);
                                       subItemBean.setRightOperation(gradeItems.get(p).getRightOperation());
                                       subItemBean.setTotalScore(gradeItems.get(p).getSubItemScore());
                                       subItemBean.setUnitScore(gradeItems.get(p).getAdjuststepunit());
                                       // A deducting item starts with an operation score equal to
                                       // its sub-item score, and any other item starts at 0.
                                       // getScore therefore counts a deducting item in full until
                                       // its score changes.
                                       if(gradeItems.get(p).getDeducting()){
                                           subItemBean.setOperationScore(gradeItems.get(p).getSubItemScore());
                                       }else{
                                           subItemBean.setOperationScore(0F);
                                       }
                                       // A sub-item's mainItemID equals its group's id, which is
                                       // the index p of the item that opened the group.
                                       subItemBean.setMainItemID(p+"");
                                       subItemBeans.add(subItemBean);
                                       mainItemBean.setSubItems(subItemBeans);
                                       mGradeItemDataList.add(mainItemBean);

                                   } else{
                                       boolean isFind1 = false;
                                       // Linear search by exact content text. The first matching
                                       // group takes the item, and the break stops the search.
                                       for (int position=0; position<mGradeItemDataList.size(); position++) {
                                           String gradeItemKind = gradeItems.get(p).getOpstepcontent();
                                           if (!mGradeItemDataList.get(position).getContent().equals(gradeItemKind)) {
                                               continue;
                                           }
                                           isFind1 = true;

                                           ArrayList<SubItemBean> subItemBeans = new ArrayList<SubItemBean>();
                                           if(mGradeItemDataList.get(position).getSubItems() != null){
                                               subItemBeans = mGradeItemDataList.get(position).getSubItems();
                                           }
                                           j++;
                                           SubItemBean subItemBean = new SubItemBean();
                                           subItemBean.setSubAttachments(gradeItems.get(p).getSubattachment());
                                           subItemBean.setContent(gradeItems.get(p).getGradeItemContent());
                                           subItemBean.setId(gradeItems.get(p).getItemno());
                                           subItemBean.setLevel(2);
                                           subItemBean.setDeducting(gradeItems.get(p).getDeducting());
                                           subItemBean.setIsInput(gradeItems.get(p).getIsInput());
                                           subItemBean.setSort(j);
                                           subItemBean.setRightOperation(gradeItems.get(p).getRightOperation());
                                           subItemBean.setTotalScore(gradeItems.get(p).getSubItemScore());
                                           subItemBean.setUnitScore(gradeItems.get(p).getAdjuststepunit());
                                           if(gradeItems.get(p).getDeducting()){
                                               subItemBean.setOperationScore(gradeItems.get(p).getSubItemScore());
                                           }else{
                                               subItemBean.setOperationScore(0F);
                                           }
                                           // A joined item takes the id of the matched group, not
                                           // its own index p.
                                           subItemBean.setMainItemID("" + mGradeItemDataList.get(position).getId());
                                           subItemBeans.add(subItemBean);
                                           break;
                                       }
                                       // No group matched, so a new group opens with id p and the
                                       // item gets sort 1. The sort counter restarts at 1.
                                       if (!isFind1) {
                                           MainItemBean mainItemBean = new MainItemBean();
                                           mainItemBean.setId(""+p);
                                           mainItemBean.setLevel(1);
                                           mainItemBean.setContent(gradeItems.get(p).getOpstepcontent());
                                           ArrayList<SubItemBean> subItemBeans = new ArrayList<SubItemBean>();
                                           SubItemBean subItemBean = new SubItemBean();
                                           subItemBean.setSubAttachments(gradeItems.get(p).getSubattachment());
                                           subItemBean.setContent(gradeItems.get(p).getGradeItemContent());
                                           subItemBean.setId(gradeItems.get(p).getItemno());
                                           subItemBean.setLevel(2);
                                           subItemBean.setDeducting(gradeItems.get(p).getDeducting());
                                           subItemBean.setIsInput(gradeItems.get(p).getIsInput());
                                           subItemBean.setSort(1);
                                           subItemBean.setRightOperation(gradeItems.get(p).getRightOperation());
                                           subItemBean.setTotalScore(gradeItems.get(p).getSubItemScore());
                                           subItemBean.setUnitScore(gradeItems.get(p).getAdjuststepunit());
                                           if(gradeItems.get(p).getDeducting()){
                                               subItemBean.setOperationScore(gradeItems.get(p).getSubItemScore());
                                           }else{
                                               subItemBean.setOperationScore(0F);
                                           }
                                           subItemBean.setMainItemID(p+"");
                                           subItemBeans.add(subItemBean);
                                           mainItemBean.setSubItems(subItemBeans);
                                           mGradeItemDataList.add(mainItemBean);
                                           j = 1;
                                       }
                                   }
                               }
                            }
                            // Success needs at least one group. An empty list shows a toast and
                            // posts the same failure message as any other error.
                            if(mGradeItemDataList == null || mGradeItemDataList.isEmpty()){
                                showToast("没有评分内容！");
                                mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            }else{
                                mMsgHandler.obtainMessage(MSG_GET_DATA_SUCCESS).sendToTarget();
                            }
                            return;
                        }
                        mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                    }
                });
    }

    /**
     * 获取成绩项数据失败
     */
    private void getGradeItemListFail() {
        // Touch-outside and back cancelling are both off, so the dialog stays until one of its two
        // buttons is pressed.
        final NiftyDialogBuilder dialogBuilder_fail=NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder_fail
                .withTitle("获取评分表失败")
                .withTitleColor("#3DAADF")
                .withDividerColor("#11000000")
                .withMessage("获取评分表失败，是否需要继续？")
                .withMessageColor("#FF3DAADF")
                .withDialogColor("#FFFFFFFF")
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text("是")
                .withButton2Text("否")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes runs getGradeItemData again, which ends by posting a new success or
                        // failure message.
                        getGradeItemData();
                        dialogBuilder_fail.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No closes the host with RESULT_OK_COURSE, the same result code that a
                        // successful submission uses.
                        Intent intent=new Intent();
                        getActivity().setResult(MarkGradeActivity.RESULT_OK_COURSE, intent);
                        getActivity().finish();
                        dialogBuilder_fail.dismiss();
                    }
                })
                .show();
    }

    /**
     * 获取评分点分值(扣分减分分值)
     */
    public Float getScore(ArrayList<MainItemBean> mainItemBeans) {
        // Totals the operation scores of all sub-items, rounding each half up to two places before
        // adding it. Example: 0.125 rounds to 0.13, 2.5 becomes 2.50, and the sum 2.63 is returned
        // as a float.
        BigDecimal scoreTotal = new BigDecimal(0);
        // A null or empty argument falls back to the fragment's own list. If that list is also
        // empty, the result is 0.
        if(mainItemBeans == null || mainItemBeans.isEmpty()){
            mainItemBeans = mGradeItemDataList;
        }
        if(mainItemBeans == null || mainItemBeans.isEmpty()){
            return scoreTotal.floatValue();
        }
        for (MainItemBean mainItemBean : mainItemBeans) {
            ArrayList<SubItemBean> subItemBeans = mainItemBean.getSubItems();
            if(subItemBeans == null || subItemBeans.isEmpty()){
                continue;
            }
            for (SubItemBean subItemBean : subItemBeans) {
                Float operationScore = subItemBean.getOperationScore();
                Float totalScore = subItemBean.getTotalScore();
                Boolean isDeducting = subItemBean.getDeducting();
                if(operationScore < 0){
                    continue;
                }
                // Deducting and non-deducting items both add their own operation score, so the
                // total is the sum of operation scores whatever the item type.
                if(!isDeducting){
                    scoreTotal = scoreTotal.add((new BigDecimal(operationScore)).setScale(scale, roundingMode));
                }else{
                    scoreTotal = scoreTotal.add((new BigDecimal(operationScore)).setScale(scale, roundingMode));
                }
            }
        }
        // Callers turn this float into text with String.valueOf, so a whole total such as 15
        // appears as "15.0".
        return scoreTotal.floatValue();
    }

    /**
     * 获取这一次评分表的总分
     */
    private void getFullScore() {
        // Sums the total score of every sub-item in every group and rounds the sum half up to two
        // places. For example, items worth 10 and 5.5 give "15.50" as the activity's full score.
        // Every main item needs a non-null sub-item list here.
        BigDecimal totalScore = new BigDecimal(0);
        for(int i =0; i< mGradeItemDataList.size() ;i++){
            //获取某一大项的小项
            ArrayList<SubItemBean> subItemBeans = mGradeItemDataList.get(i).getSubItems();
            //遍历全部小项累加
            for(int j = 0 ; j < subItemBeans.size() ; j++){
                BigDecimal subTotalScore = new BigDecimal(subItemBeans.get(j).getTotalScore());
                subTotalScore.setScale(scale,roundingMode);
                totalScore = totalScore.add(subTotalScore);
            }
        }
        // This rounding of the sum sets the scale of the value that is displayed.
        totalScore = totalScore.setScale(scale,roundingMode);
        // BigDecimal's string form keeps the trailing zeros of the two-place scale, so the full
        // score shows two decimals, unlike the float-based current score.
        mMarkGradeActivity.setFullScore(String.valueOf(totalScore));
    }

    /**
     * 更新分数
     */
    private void updateScore(ArrayList<MainItemBean> mainItemBeans) {
        //获取全部评分项总评分
        mMarkGradeActivity.setScored(String.valueOf(getScore(mainItemBeans)));
    }

    /**
     * 判断是否做完所有考试
     */
    private boolean isFinishScore() {
        // True only when every sub-item reports getIsScored. An empty list counts as finished.
        for (int i = 0; i < mGradeItemDataList.size(); i++) {
            ArrayList<SubItemBean> subItemBeans = mGradeItemDataList.get(i).getSubItems();
            for (int j = 0; j < subItemBeans.size(); j++) {
                if (!subItemBeans.get(j).getIsScored()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取当前时间(毫秒)
     */
    public static long getCurrentDateTimeMills() {
        // Wall-clock milliseconds. The start time stamped with this value is shifted by
        // getSystemTimeDiff in submitGrade before it is sent.
        return System.currentTimeMillis();
    }


    /**
     * 提交考核结果
     *
     */
    public void submitGrade(final String totalScore){
        //总分数由当前评分项重新计算
        mTotalScore = String.valueOf(getScore(mGradeItemDataList));
        // The loading dialog ignores touches outside it. It is closed by a submit result message,
        // by a reply parse error or by a JSON build error.
        mShapeLoadingDialog = new ShapeLoadingDialog(getActivity());
        mShapeLoadingDialog.setCanceledOnTouchOutside(false);
        mShapeLoadingDialog.setLoadingText("正在提交成绩...");
        mShapeLoadingDialog.show();
        // The list is emptied first, so a resubmit does not keep the beans from the previous
        // attempt.
        if(mScoreBeans == null){
            mScoreBeans = new ArrayList<QueryScoreResponse.ScoreBean>();
        }else{
            mScoreBeans.clear();
        }
        /*****************************************************************************************/
        //请求网络数据
        String url = getUrl();
        //外层封装
        JSONObject object = new JSONObject();
        //评分数据内容
        JSONObject mSubmitScoreRequest = new JSONObject();
        try {
            //评分数据
            //1、发送模块链接
            mSubmitScoreRequest.put("command", "grade/submitckscore");
            //2、唯一标识
            mSubmitScoreRequest.put("uniqueid",UUIDGenerator.getUUID());
            //3、考生ID
            mSubmitScoreRequest.put("examineeid",res.getExamineeid());
            //4、考试ID
            mSubmitScoreRequest.put("examid",res.getExamid());
            //5、考站ID
            mSubmitScoreRequest.put("placeid", res.getPlaceid());
            //6、考评员ID
            String examinerid = res.getExaminerid();
            mSubmitScoreRequest.put("examinerid",examinerid);
            //7、试题ID
            mSubmitScoreRequest.put("questionid", "");
            //8、总分数
            mSubmitScoreRequest.put("totalscore", mTotalScore);
            //9、评分开始时间
            long beginTime = mMarkGradeActivity.getStartTime() + getGlobalInfo().getSystemTimeDiff();
            //10、评分结束时间
            long endTime = mMarkGradeActivity.getEndTime() + getGlobalInfo().getSystemTimeDiff();
            // Both times are taken from the activity and shifted by the global getSystemTimeDiff
            // offset before DateTimeUtils formats them.
            mSubmitScoreRequest.put("begintime", DateTimeUtils.DateTimeToString(beginTime));
            mSubmitScoreRequest.put("endtime", DateTimeUtils.DateTimeToString(endTime));
            //11、评分表代码
            String scoresheetcode = res.getScoresheetcode();
            // The sheet code sent here comes from res, not from the mScoreSheetCode that was used
            // to load the items.
            mSubmitScoreRequest.put("scoresheetcode",scoresheetcode);
            //12、成绩类别
            mSubmitScoreRequest.put("scoretype",res.getScoretype());
            //13、评分状态
            mSubmitScoreRequest.put("status","2");

            //14、评分项数据
            int listSize = mGradeItemDataList.size();

            // Holds one entry per sub-item across all groups, in list order. Each entry has the
            // item number, the operation score as text (3.0 becomes "3.0") and the formatted score
            // time.
            JSONArray temp = new JSONArray();
            for (int i = 0; i < listSize; i++) {
                ArrayList<SubItemBean> subItemBeans = mGradeItemDataList.get(i).getSubItems();
                int subItemSize = subItemBeans.size();
                for (int j = 0; j < subItemSize; j++) {
                        SubItemBean subItemBean = subItemBeans.get(j);
                        // The score time goes through String.valueOf and back through
                        // Long.valueOf, so it must print as a whole number to be formatted.
                        QueryScoreResponse.ScoreBean scoreBean = new QueryScoreResponse.ScoreBean(subItemBean.getId(), String.valueOf(subItemBean.getOperationScore()), String.valueOf(subItemBean.getScoreTime()));
                        JSONObject obj = new JSONObject();
                        obj.put("itemno", scoreBean.getItemno());
                        obj.put("score", scoreBean.getScore());
                        obj.put("scoretime", DateTimeUtils.DateTimeToString(Long.valueOf(scoreBean.getScoretime())));
                        temp.put(obj);
                        mScoreBeans.add(scoreBean);
                }
            }
            mSubmitScoreRequest.put("scoreitems",temp);
            //合并为一个JSON对象
            object.put("1",mSubmitScoreRequest);
        } catch (JSONException e) {
            // A build failure closes the loading dialog and returns without opening the retry
            // dialog.
            e.printStackTrace();
            if(mShapeLoadingDialog != null){
                mShapeLoadingDialog.dismiss();
                mShapeLoadingDialog = null;
            }
            showToast("初始化Json出错！" + e);
            return;
        }

        // Every reply ends in a submit success or failure message, and the handler closes the
        // loading dialog for both.
        OkHttpUtils
                .postString()
                .url(url + "misrobot-service/grade/submitckscore")
                .addHeader("Connection", "close")
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error shows the connection-error text before the retry dialog.
                        System.out.print(e.getMessage());
                        showToast(getActivity().getResources().getString(R.string.net_connect_error));
                        mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.print(response);
                        HashMap<String, SubmitScoreResponse> hashMap = null;
                        Type hashMapType = new TypeToken<HashMap<String, SubmitScoreResponse>>() {}.getType();
                        SubmitScoreResponse submitScoreResponse;
                        try {
                            hashMap = mGson.fromJson(response, hashMapType);
                            submitScoreResponse = hashMap.get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错！" + e);
                            // A parse failure dismisses the loading dialog, shows a toast and
                            // offers the retry dialog.
                            if(mShapeLoadingDialog != null){
                                mShapeLoadingDialog.dismiss();
                                mShapeLoadingDialog = null;
                            }
                            mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();
                            return;
                        }
                        // A reply with no entry under "1" shows the data-format text and offers
                        // the retry.
                        if (submitScoreResponse == null) {
                            showToast(getActivity().getResources().getString(R.string.data_format_error));
                            mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();
                            return;
                        } else {
                            // Only a response echoing this command counts. An error code of "0" is
                            // a successful submission; anything else offers the retry.
                            if (submitScoreResponse.getCommand().equals("grade/submitckscore")) {
                                if (submitScoreResponse.getErrCode().equals("0")) {
                                    String scoreID = submitScoreResponse.getScoreID();
                                    mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_SUCCESS).sendToTarget();
                                } else {
                                    Log.e("SubmitScoreFail", submitScoreResponse.getErrdesc());
                                    mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();
                                }
                            } else {
                                mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();
                            }
                        }
                    }
                });

    }

    /**
     * 提交成绩失败
     */
    private void showSubmitScoreFail() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        dialogBuilder
                .withTitle("失败")
                .withTitleColor("#3DAADF")
                .withDividerColor("#11000000")
                .withMessage("提交成绩失败!")
                .withMessageColor("#FF3DAADF")
                .withDialogColor("#FFFFFFFF")
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(500)
                .withEffect(Effectstype.Shake)
                .withButton1Text("重新提交")
                .withButton2Text("稍后提交")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resubmit calls submitGrade again, which recomputes the total and
                        // rebuilds the whole payload from the current list.
                        submitGrade(mTotalScore);
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submitting later only closes the dialog and leaves the grading screen
                        // open with its data.
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    /**
     * 判断是否缺考(全部评分项均未评分)
     */
    private boolean missExam() {
        // Both counters start at 1. Each sub-item adds 1 to allCount, and each unscored one also
        // adds 1 to unscoredCount, so the two are equal only when no item is scored. With three
        // items and none scored, both reach 4 and the result is true. With one of them scored, it
        // is 4 against 3. An empty list gives 1 == 1, which is true.
        int allCount = 1;
        int unscoredCount = 1;
        for (int i = 0; i < mGradeItemDataList.size(); i++) {
            ArrayList<SubItemBean> subItemBeans = mGradeItemDataList.get(i).getSubItems();
            for (int j = 0; j < subItemBeans.size(); j++) {
                if (!subItemBeans.get(j).getIsScored()) {
                    unscoredCount++;
                }
                allCount++;
            }
        }
        return allCount == unscoredCount;
    }
}

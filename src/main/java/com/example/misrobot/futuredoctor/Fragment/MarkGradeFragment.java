/*
 * Loads one score sheet from the grading service, shows its items grouped under main steps in a
 * pinned-header list, keeps the host activity's current and full score up to date, and submits the
 * per-item scores. Both requests are OkHttp callbacks that report only by posting a message to
 * mMsgHandler, and the handler does all dialog, list and activity work. mGradeItemDataList is
 * shared state: the load response fills it, the adapter edits scores in it, and getScore and
 * submitGrade read it. The handler must exist before the load request starts, and the start time
 * is recorded only once the list is shown.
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
 * 执行单项评分操作类
 */
@ContentView(R.layout.fragment_markgrade)
public class MarkGradeFragment extends BaseFragment {

    /**
     * Bound by the xUtils view injection that the class-level ContentView layout drives, so it is
     * usable from onViewCreated onward.
     */
    @ViewInject(R.id.lv_content)
    private PinnedHeaderListView mPinnedSectionListView;// 单项评分表的listView

    /**
     * Cast from getActivity() in onViewCreated; it receives the start time, full score and current
     * score and supplies the end time for submission.
     */
    private MarkGradeActivity mMarkGradeActivity = null;
    private LayoutInflater mInflater = null;
    /**
     * Read from the fragment arguments and sent as scoresheetcode in the load request; submission
     * takes the sheet code from res instead.
     */
    private String mScoreSheetCode = null;// 单项评分code

    private ShapeLoadingDialog mShapeLoadingDialog = null;

    /**
     * Main items in server order, each holding its sub items; filled by the load response and
     * handed by reference to ContentAdapter, so score edits made by the adapter are seen here.
     */
    private ArrayList<MainItemBean> mGradeItemDataList = new ArrayList<>();// 主项数据集
    private ContentAdapter mContentAdapter = null;// listView的adapter

    private static final int MSG_GET_DATA_SUCCESS = 1;// 获取列表数据成功
    private static final int MSG_GET_DATA_FAIL = 2;// 获取列表数据失败
    private static final int MSG_SUBMIT_SCORE_SUCCESS = 3;// 执行单项评分提交成功
    private static final int MSG_SUBMIT_SCORE_FAIL = 4;// 执行单项评分提交失败

    /**
     * Rebuilt on every submitGrade call, with one bean per sub item, so a retry does not stack
     * entries from the failed attempt.
     */
    private ArrayList<QueryScoreResponse.ScoreBean> mScoreBeans = null;// 上传成绩受检表数据集
    /**
     * Two decimal places, used with roundingMode by getScore and getFullScore; for example 0.125
     * rounds to 0.13.
     */
    int scale = 2;//设置位数
    /**
     * 2.345 becomes 2.35 and 2.344 becomes 2.34.
     */
    int roundingMode = BigDecimal.ROUND_HALF_UP;//表示四舍五入

    private Gson mGson = new Gson();// gson对象
    private BasicInfoResponse res = null;// 考生基本信息返回的JSON对象

    /**
     * Created in initData, before any request starts, so every network callback has a target; the
     * no-argument Handler is bound to the thread that creates it.
     */
    public Handler mMsgHandler = null;// 消息处理器

    /**
     * Set by submitGrade from the live item list, so a retry from the failure dialog sends a
     * freshly computed total.
     */
    private String mTotalScore = "";// 提交的总分数

    public MarkGradeFragment() {
        super();
    }

    public MarkGradeFragment(String markCode) {
        super();
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is MarkGradeActivity; the handler and score methods call into
        // it without null checks.
        mMarkGradeActivity = (MarkGradeActivity)this.getActivity();
        mInflater = getLayoutInflater(savedInstanceState);
        // initData both builds the handler and starts the load, so it must run after
        // mMarkGradeActivity is set, because the success message uses it.
        initData();// 初始化数据
        initView();// 初始化view
    }

    @Override
    protected void initData() {
        // The arguments must carry "res", the examinee info; submitGrade reads examinee, exam,
        // seat, examiner, sheet code and score type from it.
        Bundle bundle = getArguments();
        if (!StringUtils.nullOrEmpty(bundle)) {
            res = bundle.getParcelable("res");
            mScoreSheetCode = bundle.getString("mScoreSheetCode");
        }

        // Each network outcome is turned into one of four message codes, and this switch keeps all
        // UI reactions in one place.
        mMsgHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_GET_DATA_SUCCESS:// 获取列表数据成功
                        // Builds the adapter and shows both scores; only after that is the start
                        // time recorded, so the submitted begintime is when the sheet became
                        // visible, not when loading began.
                        initNormalGradeView();
                        mMarkGradeActivity.setStartTime(getCurrentDateTimeMills());
                    break;
                    case MSG_GET_DATA_FAIL:// 获取列表数据失败
                        getGradeItemListFail();
                    break;
                    case MSG_SUBMIT_SCORE_SUCCESS:// 执行单项评分提交成功
                        // The dialog field is nulled after dismissal so that a later failure path
                        // does not dismiss it twice.
                        if(mShapeLoadingDialog != null){
                            mShapeLoadingDialog.dismiss();
                            mShapeLoadingDialog = null;
                        }
                        // 执行单项评分 只需要返回
                        Intent intent = new Intent();
                        // The caller receives RESULT_OK_MARK with an empty Intent. The score itself
                        // goes only to the server.
                        getActivity().setResult(MarkGradeActivity.RESULT_OK_MARK, intent);
                        // Success ends the activity; no score data is put in the result.
                        getActivity().finish();

                    break;
                    case MSG_SUBMIT_SCORE_FAIL:
                        // 执行单项评分提交失败
                        if(mShapeLoadingDialog != null){
                            mShapeLoadingDialog.dismiss();
                            mShapeLoadingDialog = null;
                        }
                        showSubmitScoreFail();
                    break;
                }
            }
        };

        // Runs once per initData; the retry dialog calls it again for later attempts.
        getGradeItemData();// 获取评分内容数据

    }


    /**
     * 获取评分表数据失败,提供重试机制
     */
    private void getGradeItemListFail() {
        // The dialog can't be cancelled by touch or back, so the user must choose between
        // reloading and leaving.
        final NiftyDialogBuilder dialogBuilder_fail = NiftyDialogBuilder.getInstance(getActivity());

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
                        // The reload starts before the dialog is dismissed; its outcome comes back
                        // through mMsgHandler.
                        getGradeItemData();
                        dialogBuilder_fail.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 获取评分内容失败 返回上一页
                        Intent intent = new Intent();
                        // Giving up also returns RESULT_OK_MARK with an empty Intent, the same result
                        // a successful submit sends.
                        getActivity().setResult(MarkGradeActivity.RESULT_OK_MARK, intent);
                        // Leaving calls finish on the activity before dismissing the dialog.
                        getActivity().finish();
                        dialogBuilder_fail.dismiss();
                    }
                })
                .show();
    }


    @Override
    protected void exceptionExitSave() {
    }


    /**
     * 初始化普通样式的Adpter
     */
    private void initNormalGradeView() {
        if (mGradeItemDataList == null) {
            return;
        }
        // The adapter shares mGradeItemDataList itself, so the list it changes is the one later
        // summed and submitted.
        mContentAdapter = new ContentAdapter(getContext(), mGradeItemDataList);
        mPinnedSectionListView.setAdapter(mContentAdapter);
        // Every score change in the adapter calls back here, and the displayed current score is
        // recomputed from the list it passes in.
        mContentAdapter.setGetScoreInterface(new ContentAdapter.GetScoreInterface() {
            @Override
            public void afterClick(ArrayList<MainItemBean> mGradeItemDataList) {
                updateScore(mGradeItemDataList);
            }
        });
        // Full score is set before the first current-score update; both values go to the activity
        // as strings.
        getFullScore();// 获取满分
        updateScore(mGradeItemDataList);
    }


    /**
     * 获取评分项数据(网络请求)
     */
    private void getGradeItemData() {
        // getUrl supplies the base, and the service path is appended to it; the request body nests
        // the command object under the key "1".
        String url = getUrl();
        JSONObject jsonParameter = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("command", "grade/getgradeitemlist");
            // 登录账号
            json.put("accountname", "");
            // 唯一的标识
            json.put("sessionid", "");
            // 详细的操作项目编号
            json.put("trainitemno", "");
            // 相关类型
            json.put("learntype", "");
            // 评分表编号
            json.put("scoresheetcode", mScoreSheetCode);
            // 考试id
            json.put("examid", "");
            // 考站id
            json.put("stationid", "");
            // The response is read back with the same "1" key.
            jsonParameter.put("1", json);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("初始化Json出错！" + e);
            return;
        }

        // "Connection: close" is sent on each request; all outcomes, including an empty body, end
        // in a handler message.
        OkHttpUtils
                .postString()
                .url(url + "misrobot-service/grade/getgradeitemlist")
                .addHeader("Connection", "close")
                .content(jsonParameter.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport error takes the same path as a bad reply: the retry dialog.
                        mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response == null) {
                            mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            return;
                        }
                        // 使用TypeToken包装一下要解析json的类，里面的类型参数为实际要解析返回的就是这个类型的json数据
                        Type type = new TypeToken<HashMap<String, GradeResponse<GradeResponse.GradeItem, GradeResponse.SubAttachment>>>() {}.getType();
                        GradeResponse gradeResponse = null;
                        try {
                            // 解析接收的json数据并返回实体对象
                            gradeResponse = mGson
                                    .<HashMap<String, GradeResponse>>fromJson(response, type)
                                    .get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错！" + e);
                            Log.i("Error json data", response);
                            mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            return;
                        }

                        // A reply without the entry is a failed load, like any non-"0" errCode.
                        String errCode = gradeResponse == null ? null : gradeResponse.getErrCode();
                        // Only errCode "0" leads to parsing rows; any other code goes straight to
                        // the failure message.
                        if ("0".equals(errCode)) {
                            ArrayList<GradeResponse.GradeItem> queryresult = gradeResponse.getQueryresult();
                            // Rows are grouped by opstepcontent into main items and appended to
                            // mGradeItemDataList. Example rows with steps A, A, B, A give main
                            // item A (id "0") with sorts 1, 2 and 3, and main item B (id "2") with
                            // sort 1.
                            if (queryresult != null && queryresult.size() > 0) {
                                // subId is the sort number shown for each sub-item. Starting a
                                // new main item resets it to 1, and a merged row takes the next
                                // number of the main item it joins.
                                int subId = 0;// 子项序号
                                for (int i = 0; i < queryresult.size(); i++) {

                                    // The first row always opens a new main item, and subId goes
                                    // from 0 to 1.
                                    if (i == 0) {
                                        subId++;
                                        MainItemBean mainItem_0 = new MainItemBean();
                                        // Main item ids are the row index that created them, so
                                        // ids can skip numbers, as in "0" then "2".
                                        mainItem_0.setId("" + i);
                                        mainItem_0.setLevel(1);// 主项层级
                                        mainItem_0.setContent(queryresult.get(i).getOpstepcontent());
                                        ArrayList<SubItemBean> subItems_0 = new ArrayList<>();
                                        SubItemBean subItem_0 = new SubItemBean();
                                        // 子级评分表附件
                                        subItem_0.setSubAttachments(queryresult.get(i).getSubattachment());
                                        subItem_0.setContent(queryresult.get(i).getGradeItemContent());
                                        subItem_0.setId(queryresult.get(i).getItemno());
                                        subItem_0.setLevel(2);// 子项层级
                                        subItem_0.setDeducting(queryresult.get(i).getDeducting());// 是否为扣分项
                                        subItem_0.setIsInput(queryresult.get(i).getIsInput());// 是否输入
                                        subItem_0.setSort(subId);// 设置序号
                                        subItem_0.setRightOperation(queryresult.get(i).getRightOperation());// 设置复选项内容
                                        subItem_0.setTotalScore(queryresult.get(i).getSubItemScore());// 设置总分
                                        subItem_0.setUnitScore(queryresult.get(i).getAdjuststepunit());// 设置评分单位

                                        // Deducting items start at their full sub-item score and
                                        // all others at 0, so before any edits the current score
                                        // is the sum of the deducting items' full scores.
                                        if (queryresult.get(i).getDeducting()) {// 是否为扣分项
                                            subItem_0.setOperationScore(queryresult.get(i).getSubItemScore());
                                        } else {
                                            subItem_0.setOperationScore(0f);
                                        }
                                        // Each sub item records the id of its main item so the two
                                        // can be matched later.
                                        subItem_0.setMainItemID("" + i);// 绑定对应的主项编号
                                        subItems_0.add(subItem_0);
                                        mainItem_0.setSubItems(subItems_0);
                                        mGradeItemDataList.add(mainItem_0);
                                    } else {
                                        boolean isExistItem = false;// 该主项是否存在
                                        // Labelled so the first matching main item ends the
                                        // search.
                                        main_loop:
                                        for (int j = 0; j < mGradeItemDataList.size(); j++) {
                                            // The search checks every existing main item, not only
                                            // the previous one, so a step that reappears later in
                                            // the reply joins its earlier group.
                                            if (mGradeItemDataList.get(j).getContent().equals(queryresult.get(i).getOpstepcontent())) {// opstepcontent存储的是主操作项
                                                isExistItem = true;
                                                ArrayList<SubItemBean> itemsList = new ArrayList<>();
                                                if (mGradeItemDataList.get(j).getSubItems() != null) {
                                                    // The main item's own sub-item list is used, so
                                                    // adding to it updates that main item in place
                                                    // without setting it again.
                                                    itemsList = mGradeItemDataList.get(j).getSubItems();
                                                }
                                                // The sort number continues the group's count: a
                                                // group of two gets 3 for its next row.
                                                subId = itemsList.size() + 1;// 序号自增
                                                SubItemBean subItem = new SubItemBean();
                                                // 子级评分表附件
                                                subItem.setSubAttachments(queryresult.get(i).getSubattachment());
                                                subItem.setContent(queryresult.get(i).getGradeItemContent());
                                                subItem.setId(queryresult.get(i).getItemno());
                                                subItem.setLevel(2);// 子项层级
                                                subItem.setDeducting(queryresult.get(i).getDeducting());// 是否为扣分项
                                                subItem.setIsInput(queryresult.get(i).getIsInput());// 是否输入
                                                subItem.setSort(subId);// 设置序号
                                                subItem.setRightOperation(queryresult.get(i).getRightOperation());// 设置复选项内容
                                                subItem.setTotalScore(queryresult.get(i).getSubItemScore());// 设置总分
                                                subItem.setUnitScore(queryresult.get(i).getAdjuststepunit());// 设置评分单位

                                                if (queryresult.get(i).getDeducting()) {// 是否为扣分项
                                                    subItem.setOperationScore(queryresult.get(i).getSubItemScore());
                                                } else {
                                                    subItem.setOperationScore(0f);
                                                }
                                                // A merged row takes the id of the main item it
                                                // joins, not its own row index.
                                                subItem.setMainItemID(mGradeItemDataList.get(j).getId());// 绑定对应的主项编号
                                                itemsList.add(subItem);
                                                // Stops after the first match, so a row is never
                                                // added to two main items even if their contents are
                                                // equal.
                                                break main_loop;// 添加上去之后就可以跳出循环了，直到有下一个不同的主操作项出现
                                            } else {
                                                isExistItem = false;
                                            }
                                        }
                                        // No existing main item matched, so this row opens a new
                                        // group whose first sort number is 1.
                                        if (!isExistItem) {// 经过for循环的判断还是不存在
                                            // 新主项，序号从1重新计数
                                            subId = 1;
                                            MainItemBean mainItem = new MainItemBean();
                                            mainItem.setId("" + i);
                                            mainItem.setLevel(1);// 主项层级
                                            mainItem.setContent(queryresult.get(i).getOpstepcontent());
                                            ArrayList<SubItemBean> subItems = new ArrayList<>();
                                            SubItemBean subItem = new SubItemBean();
                                            // 子级评分表附件
                                            subItem.setSubAttachments(queryresult.get(i).getSubattachment());
                                            subItem.setContent(queryresult.get(i).getGradeItemContent());
                                            subItem.setId(queryresult.get(i).getItemno());
                                            subItem.setLevel(2);// 子项层级
                                            subItem.setDeducting(queryresult.get(i).getDeducting());// 是否为扣分项
                                            subItem.setIsInput(queryresult.get(i).getIsInput());// 是否输入
                                            subItem.setSort(1);// 如果是独立的就是1
                                            subItem.setRightOperation(queryresult.get(i).getRightOperation());// 设置复选项内容
                                            subItem.setTotalScore(queryresult.get(i).getSubItemScore());// 设置总分
                                            subItem.setUnitScore(queryresult.get(i).getAdjuststepunit());// 设置评分单位
                                            if (queryresult.get(i).getDeducting()) {// 是否为扣分项
                                                subItem.setOperationScore(queryresult.get(i).getSubItemScore());
                                            } else {
                                                subItem.setOperationScore(0f);
                                            }
                                            subItem.setMainItemID("" + i);// 绑定对应的主项编号
                                            subItems.add(subItem);
                                            mainItem.setSubItems(subItems);
                                            mGradeItemDataList.add(mainItem);
                                        }
                                    }

                                }
                            }

                            // Success is reported only if at least one main item exists; an
                            // errCode of "0" with no rows becomes a failure.
                            if(mGradeItemDataList != null && !mGradeItemDataList.isEmpty()){
                                // 获取数据成功，更新UI
                                mMsgHandler.obtainMessage(MSG_GET_DATA_SUCCESS).sendToTarget();
                            }else{
                                // The toast is shown before the failure message, and the retry
                                // dialog follows.
                                showToast("没有评分内容！");
                                mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                            }

                        } else {
                            mMsgHandler.obtainMessage(MSG_GET_DATA_FAIL).sendToTarget();
                        }
                    }
                });
    }


    /**
     * 获取当前得分
     */
    public Float getScore(ArrayList<MainItemBean> gradeItemDataList) {
        // Each included sub item's operation score is rounded to two places before it is added, so
        // rounding happens per item, not once on the total.
        BigDecimal sum=new BigDecimal(0);
        // A null or empty argument falls back to the fragment's own list, so getScore(null) sums
        // the loaded sheet.
        if (gradeItemDataList == null || gradeItemDataList.isEmpty()) {
            gradeItemDataList = mGradeItemDataList;
        }

        if (gradeItemDataList != null && !gradeItemDataList.isEmpty()) {
            for (MainItemBean mainItem : gradeItemDataList) {
                ArrayList<SubItemBean> subItems = mainItem.getSubItems();
                if (subItems != null && !subItems.isEmpty()) {
                    for (SubItemBean subItem : subItems) {
                        Float operationScore = subItem.getOperationScore();
                        Float totalScore = subItem.getTotalScore();
                        // Negative operation scores are left out of the sum; zero and positive
                        // ones are added.
                        if (operationScore >= 0) {
                            boolean deducting = subItem.getDeducting();
                            if(deducting){// 是扣分项
                                BigDecimal selfScore = new BigDecimal(operationScore);
                                // Deducting and other items are added the same way, so the sum is
                                // the plain total of the current operation scores. Example: 1.5
                                // and 2.25 give 3.75.
                                selfScore = selfScore.setScale(scale,roundingMode);
                                sum=sum.add(selfScore);

                            }else{
                                BigDecimal selfScore = new BigDecimal(operationScore);
                                selfScore = selfScore.setScale(scale,roundingMode);
                                sum=sum.add(selfScore);
                            }
                        }
                    }
                }
            }

            // Both branches convert the BigDecimal sum to a float, so an empty list returns 0.0.
            return sum.floatValue();
        }else{
            return sum.floatValue();
        }


    }

    /*
    * 得到满分
	 */
    private void getFullScore(){
        // Adds every sub item's total score, with no sign or deducting check. Example: totals 5
        // and 3 give 8.
        BigDecimal sum=new BigDecimal(0);
        for (int i = 0; i < mGradeItemDataList.size(); i++) {
            ArrayList<SubItemBean> subItems =mGradeItemDataList.get(i).getSubItems();
            // Assumes every main item has a non-null sub-item list, which the load code always
            // sets.
            for(int k=0;k<subItems.size();k++){
                BigDecimal selfScore = new BigDecimal(subItems.get(k).getTotalScore());
                selfScore.setScale(scale,roundingMode);
                sum=sum.add(selfScore);

            }
        }
        // Rounding the final sum to two places makes the text show two decimals, for example
        // "8.00", while the current score uses the float text, for example "5.0".
        sum = sum.setScale(scale,roundingMode);
        mMarkGradeActivity.setFullScore(String.valueOf(sum));
    }

    /*
     *动态更新界面上的当前得分
	 */
    private void updateScore(ArrayList<MainItemBean> curGradeItemDataList) {
        // The argument may be the adapter's list or the fragment's own; getScore falls back to the
        // field when it is empty.
        mMarkGradeActivity.setScored(String.valueOf(getScore(curGradeItemDataList)));
    }

    /*
     *判断是否已经评分完成
	 */
    private boolean isFinishScore(){
        // Returns false at the first sub item whose isScored flag is false; an empty sheet counts
        // as finished.
        boolean isFinish = true;
        for (int i = 0; i < mGradeItemDataList.size(); i++) {
            ArrayList<SubItemBean> subItems =mGradeItemDataList.get(i).getSubItems();
            for(int k=0;k<subItems.size();k++){
                if(!subItems.get(k).getIsScored()){
                    isFinish = false;
                    return isFinish;
                }
            }
        }
        return isFinish;
    }


    /**
     * Wall-clock milliseconds, the base that the activity's start time is measured in.
     */
    public static long getCurrentDateTimeMills(){
        // 当前的系统时间
        return System.currentTimeMillis();
    }


    /**
     * 提交成绩(网络请求)
     */
    public void submitGrade(String totalScore) {
        // The total is recomputed from mGradeItemDataList, the same list that provides the
        // scoreitems below, so the two always agree.
        mTotalScore = String.valueOf(getScore(mGradeItemDataList));

        // A new loading dialog is made per attempt; the handler or the error branches below
        // dismiss it and null the field.
        mShapeLoadingDialog = new ShapeLoadingDialog(getActivity());

        mShapeLoadingDialog.setCanceledOnTouchOutside(false);
        mShapeLoadingDialog.setLoadingText("正在提交成绩...");
        mShapeLoadingDialog.show();

        // Cleared or created first so that it holds exactly the sub items of this attempt.
        if(mScoreBeans == null){
            mScoreBeans = new ArrayList<>();
        }else{
            mScoreBeans.clear();
        }
        String url = getUrl();
        JSONObject jsonParameter = new JSONObject();
        JSONObject sonParameter = new JSONObject();
        try {
            jsonParameter.put("command", "grade/submitckscore");//命令
            jsonParameter.put("uniqueid", UUIDGenerator.getUUID());//唯一标识
            // Needs res from the fragment arguments; the examinee, exam, seat and examiner ids all
            // come from it.
            jsonParameter.put("examineeid", res.getExamineeid());//考生号
            jsonParameter.put("examid", res.getExamid());//考试id
            jsonParameter.put("placeid", res.getPlaceid());//考试座位号
            jsonParameter.put("examinerid", res.getExaminerid());//考官的ID
            jsonParameter.put("questionid", "");// 考试中抽到的题目的ID
            jsonParameter.put("totalscore", mTotalScore);//考生总分
            // 开始时间
            long startTime = mMarkGradeActivity.getStartTime()+getGlobalInfo().getSystemTimeDiff();
            // 结束时间
            long endTime = mMarkGradeActivity.getEndTime()+getGlobalInfo().getSystemTimeDiff();

            // Both times add getGlobalInfo().getSystemTimeDiff() to the activity's stored local
            // times before formatting, so they are on the clock of the difference's source rather
            // than the device's.
            jsonParameter.put("begintime",  DateTimeUtils.DateTimeToString(startTime));//时间
            jsonParameter.put("endtime", DateTimeUtils.DateTimeToString(endTime));//时间
            jsonParameter.put("scoresheetcode", res.getScoresheetcode());
            jsonParameter.put("scoretype", res.getScoretype());// 评分类型
            // Every submission from this screen is sent with status "1".
            jsonParameter.put("status", "1");// 考试阶段 (最终提交成绩的都是1)

            int mainItemCount = mGradeItemDataList.size();// 主项数量
            ArrayList<SubItemBean> subItems = null;// 子项集合
            int subItemCount;// 子项数量

            JSONArray subItemjsons = new JSONArray();

            // Sub items are sent in list order, main item by main item, so scoreitems has one
            // entry per sub item, in display order.
            for (int i=0;i<mainItemCount;i++) {// 主项循环
                // 先获取子项集合
                subItems = mGradeItemDataList.get(i).getSubItems();
                subItemCount = subItems.size();// 获得每个主项内包含的子项数量
                for (int j=0;j<subItemCount;j++) {// 子项循环
                    SubItemBean subItemBean = subItems.get(j);// 子项
                    // Score and time are turned into strings here; the score text is the float's
                    // text, for example "2.5", and the time string is parsed back to a long below.
                    QueryScoreResponse.ScoreBean scoreBean = new QueryScoreResponse.ScoreBean(subItemBean.getId(), String.valueOf(subItemBean.getOperationScore()), String.valueOf(subItemBean.getScoreTime()));// 子项评分实体

                    JSONObject jsoni  = new JSONObject();
                    jsoni.put("itemno", scoreBean.getItemno());
                    jsoni.put("score", scoreBean.getScore());
                    // The scoretime string round-trips through Long.valueOf before it is
                    // formatted, so getScoreTime must give a value whose text is a whole number.
                    jsoni.put("scoretime", DateTimeUtils.DateTimeToString(Long.valueOf(scoreBean.getScoretime())));
                    subItemjsons.put(jsoni);

                    mScoreBeans.add(scoreBean);

                }
            }

            jsonParameter.put("scoreitems",subItemjsons);//每一项的成绩

            // The command object goes under "1", the same wrapping as the load request.
            sonParameter.put("1",jsonParameter);

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error never reaches the handler, so the dialog is dismissed here and no retry
            // dialog is shown, only a toast.
            if(mShapeLoadingDialog != null){
                mShapeLoadingDialog.dismiss();
                mShapeLoadingDialog = null;
            }
            showToast("初始化Json出错！" + e);
            return;
        }

        // The request uses the same base URL and header as the load; each outcome ends in exactly
        // one handler message.
        OkHttpUtils
                .postString()
                .url(url + "misrobot-service/grade/submitckscore")
                .addHeader("Connection", "close")
                .content(sonParameter.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.print(e.getMessage());// 控制台打印
                        // The network error toast is followed by the retry dialog through
                        // MSG_SUBMIT_SCORE_FAIL.
                        showToast(getActivity().getResources().getString(R.string.net_connect_error));// 网络连接错误提示
                        mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();// 提交成绩失败
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.print(response);// 控制台打印
                        // This local res is the submit reply and hides the examinee field of the
                        // same name inside this callback.
                        SubmitScoreResponse res = null;
                        // 使用TypeToken包装一下要解析json的类，里面的类型参数为实际要解析返回的就是这个类型的json数据
                        Type type = new TypeToken<HashMap<String, SubmitScoreResponse>>() {
                        }.getType();
                        try {
                            // 解析从服务器返回的json数据返回实体对象
                            res = mGson
                                    .<HashMap<String, SubmitScoreResponse>>fromJson(response, type)
                                    .get("1");
                        } catch (Exception e) {
                            showToast("Json解析出错！" + e);
                            // If the reply cannot be parsed, the dialog is dismissed and the retry
                            // dialog is offered.
                            if(mShapeLoadingDialog != null){
                                mShapeLoadingDialog.dismiss();
                                mShapeLoadingDialog = null;
                            }
                            mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();// 提交成绩失败
                            return;
                        }

                        // A reply counts as success only if it echoes "grade/submitckscore" and
                        // errCode is "0"; every other outcome leads to the retry dialog.
                        if (res != null) {
                            String command = res.getCommand();// 获得返回的指令
                            // Only a reply that echoes this command can count as success; any
                            // other reply offers the retry.
                            if (command.equals("grade/submitckscore")) {// 上传考试成绩
                                String errCode = res.getErrCode();
                                // The score id the server returns is read but not passed on; the
                                // handler only closes the screen.
                                if (errCode.equals("0")) {// 上传考试成绩成功
                                    final String scoreID = res.getScoreID();
                                    mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_SUCCESS).sendToTarget();// 提交成绩成功
                                } else {
                                    // The server's error description is logged before the retry
                                    // dialog is shown.
                                    Log.e("SubmitScoreFail", res.getErrdesc());
                                    mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();// 提交成绩失败
                                }
                            } else {
                                mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();// 提交成绩失败
                            }
                        } else {
                            showToast(getActivity().getResources().getString(R.string.data_format_error));// 数据格式错误
                            mMsgHandler.obtainMessage(MSG_SUBMIT_SCORE_FAIL).sendToTarget();// 提交成绩失败
                        }
                    }
                });
    }


    /**
     * 执行单项评分提交失败
     */
    private void showSubmitScoreFail() {
        // The dialog can't be cancelled by touch or back, so the user must pick resubmit or later.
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
                        // Resubmission builds a new request from the list as it is now, with a new
                        // uniqueid from UUIDGenerator.
                        submitGrade(mTotalScore);
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Later" only closes the dialog; the fragment stays open and nothing is
                        // queued.
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    /**
     * 判断是否全部未评分
     */
    private boolean missExam(){
        // Both counters start at 1, so the result is true when the unscored count equals the
        // visited count, and an empty sheet also gives true.
        boolean isMiss = false;
        int missCount = 1;
        int totalCount = 1;
        int mainItemCount = mGradeItemDataList.size();// 主项数量
        ArrayList<SubItemBean> subItems = null;// 子项集合
        for (int i=0;i<mainItemCount;i++) {// 主项循环
            // 先获取子项集合
            subItems = mGradeItemDataList.get(i).getSubItems();
            while (i < subItems.size()) {// 子项循环
                SubItemBean subItemBean = subItems.get(i);// 子项
                if (!subItemBean.getIsScored()) {// 没有评过分
                    missCount++;
                }
                totalCount++;
            }
        }
        // True only when every sub item visited had isScored false.
        if (missCount == totalCount) {
            isMiss = true;
        }
        return isMiss;
    }

}

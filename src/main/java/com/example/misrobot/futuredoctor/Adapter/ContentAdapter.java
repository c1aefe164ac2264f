/*
 * Drives a pinned-header scoring list: each MainItemBean in the input list becomes a section
 * header, and its SubItemBeans become rows whose add and reduce buttons move the item's score in
 * unit-score steps between zero and its total. A click writes the new score into the bean inside
 * the shared input list, then passes that whole list to the registered GetScoreInterface. The lock
 * flag stops scoring in two ways: an early return in each click handler, and unclickable buttons
 * when rows are rebound. generateDataSet separately flattens the level-1 entries and their
 * children into mMenuListData.
 */
package com.example.misrobot.futuredoctor.Adapter;

import PinnedHeaderListView.SectionedBaseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.misrobot.futuredoctor.Activity.MarkGradeActivity;
import com.example.misrobot.futuredoctor.Base.BaseActivity;
import com.example.misrobot.futuredoctor.Bean.Item;
import com.example.misrobot.futuredoctor.Bean.MainItemBean;
import com.example.misrobot.futuredoctor.Bean.SubItemBean;
import com.example.misrobot.futuredoctor.R;
import com.example.utils.DateTimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ContentAdapter extends SectionedBaseAdapter {

    static public final String SUB_ITEM_DATA_TAG = "SubItemData";   //子项数据的标志

    int scale = 2;    // 保留的小数位数
    /**
     * With scale 2 a score of 1.125 is shown as 1.13.
     */
    int roundingMode = BigDecimal.ROUND_HALF_UP;    // 表示四舍五入，可以选择其他舍值方式
    private BaseActivity mBaseActivity = null;

    private MarkGradeActivity mMarkGradeActivity = null;
    /**
     * Held by reference: score clicks change the SubItemBeans inside this list, and this same list
     * is handed to the score listener.
     */
    private ArrayList<MainItemBean> mInData = null;

    private boolean mIsShowAnswer = false;     //是否显示答案

    private boolean mIsLocked = false;       //评分结束后是否可以评分

    private Context mContext = null;
    private LayoutInflater mLayoutInflater;
    /**
     * Flat menu list that only generateDataSet fills, with each header followed by its children in
     * display order.
     */
    private ArrayList<Item> mMenuListData = null;

    public ContentAdapter(Context context, ArrayList<MainItemBean> inData) {
        super();

        mContext = context;
        mInData = inData;
        mMenuListData = new ArrayList<Item>();
        // The same context is kept under three types, so it must be both a BaseActivity and a
        // MarkGradeActivity; any other context fails here with ClassCastException.
        mBaseActivity = (BaseActivity) context;
        mMarkGradeActivity = (MarkGradeActivity) context;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 创建数据集
     *
     * @param needReinit 是否需要重新初始化
     */
    public void generateDataSet(boolean needReinit) {
        // With false, new entries are appended after those already in the list.
        if (needReinit) {
            if (null != mMenuListData && !mMenuListData.isEmpty()){
                mMenuListData.clear();
            }
        }

        int dataLen = mInData.size();
        Item subItem = null;
        int sectionPosition = 0;
        int listPosition = 0;
        // Example: level-1 entries A (two children) and B (one child) give A at section 0, list 0;
        // its children at section 0, list 1 and 2; B at section 1, list 3; and its child at
        // section 1, list 4. Entries of other levels take no position.
        for (int i = 0; i < dataLen; ++i) {

            Integer level = mInData.get(i).getLevel();

            // The null check runs before the unboxing comparison, so a null level is skipped
            // rather than throwing.
            if (level == null || level != 1)
                continue;

            MainItemBean mainItemBean = mInData.get(i);

            subItem = new Item(1, mainItemBean.getContent(), null);
            subItem.sectionPosition = sectionPosition++;
            subItem.listPosition = listPosition++;
            subItem.subItemBeanList = mainItemBean.getSubItems();       //获取二级节点集合(子节点数据集合)
            subItem.id = mainItemBean.getId();

            mMenuListData.add(subItem);

            // getSubItems must not return null here, since its size is read without a check.
            int step2_ItemLen = subItem.subItemBeanList.size();
            if (step2_ItemLen > 0) //如果有二级节点（子节点数据集合）
            {
                //2级节点列表
                ArrayList<SubItemBean> subItemBeanList = subItem.subItemBeanList;
                for (int j = 0; j < step2_ItemLen; j++) {
                    //获取二级节点
                    SubItemBean subItemBean = subItemBeanList.get(j);
                    //取节点内容
                    subItem = new Item(2, subItemBean.getContent(), subItemBean.getRightOperation());
                    // sectionPosition was already incremented for the parent, so minus one is the
                    // parent's section.
                    subItem.sectionPosition = sectionPosition - 1;    //所属一级节点的位置
                    subItem.id = subItemBean.getId();
                    subItem.bean = subItemBean;
                    subItem.positionOfParent = j;
                    subItem.listPosition = listPosition++;

                    mMenuListData.add(subItem);
                }
            }
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Rows are addressed through mInData directly, not through mMenuListData.
        return mInData.get(section).getSubItems().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Unique only within a section; rows at the same index in different sections share an id.
        return position;
    }

    @Override
    public int getSectionCount() {
        // Every entry counts as a section whatever its level, unlike the level-1 filter in
        // generateDataSet.
        return mInData.size();
    }

    @Override
    public int getCountForSection(int i) {
        if (mInData == null)
            return 0;
        else
            return mInData.get(i).getSubItems().size();
    }

    /**
     * No view holder is used: views are looked up on each call, and fresh click listeners replace
     * those of a recycled view. Each listener therefore acts on the section, position and bean of
     * its latest bind.
     */
    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (null == convertView) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item, parent, false);
        } else {
            view = convertView;
        }

        TextView txt_step = view.findViewById(R.id.txt_step);
        TextView total_grade = view.findViewById(R.id.total_grade);
        final TextView mTextView_txt_socre = view.findViewById(R.id.txt_socre);
        final Button mButton_btn_add = view.findViewById(R.id.btn_add);
        final Button mButton_btn_reduce = view.findViewById(R.id.btn_reduce);

        final SubItemBean itemValue = mInData.get(section).getSubItems().get(position);

        // Both values are unboxed in comparisons below, so a null total or operation score throws.
        final Float totalScore = itemValue.getTotalScore();          //试题总分
        Float operationScore = itemValue.getOperationScore();     //当前分数

        // Item text may contain <br> tags, shown here as line breaks.
        txt_step.setText(itemValue.getContent().replaceAll("<br>","\n"));
        total_grade.setText("总分：" + totalScore);
        mButton_btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLocked) {
                    return;
                }

                //如果不是已经评过分了，就完善评分时间
                if (!itemValue.getIsScored()) {
                    // Only the first click on an unscored item stamps the time: the DateTimeUtils
                    // current time plus the system time difference from the global info.
                    itemValue.setScoreTime(DateTimeUtils.getCurrentDateTimeMills() + mBaseActivity.getGlobalInfo().getSystemTimeDiff());
                    itemValue.setIsScored(true);
                }

                Float tempScore = itemValue.getTotalScore();//试题分值
                Float unitScore = itemValue.getUnitScore(); //单位分值
                // The item is already marked scored at this point, so a click with a null unit
                // score still records the click time.
                if (unitScore == null) {
                    return;
                }
                // The step starts from the displayed text, which holds the rounded score, not from
                // the bean; e.g. text 1.5 plus unit 0.5 gives 2.0.
                Float operationScore = Float.valueOf(mTextView_txt_socre
                        .getText().toString()) + unitScore;//当前的得分

                // Clamp to the total: with total 2.0, 1.5 + 0.75 = 2.25 becomes 2.0.
                if (operationScore > tempScore) {
                    operationScore = tempScore;
                }

                // The bean keeps the clamped but unrounded value; only the text is rounded to
                // scale places.
                itemValue.setOperationScore(operationScore);
                mInData.get(section).getSubItems().set(position, itemValue);

                // The listener must be set before the first click, or this call throws
                // NullPointerException.
                mGetScoreInterface.afterClick(mInData);

                BigDecimal bigDecimal= new BigDecimal(operationScore);
                Float score  =  bigDecimal.setScale(scale, roundingMode).floatValue();

                mTextView_txt_socre.setText(score.toString());

                // Reaching the total disables add; this handler only enables reduce and never
                // disables it.
                if (score >= itemValue.getTotalScore()) {
                    mButton_btn_add.setEnabled(false);
                    mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_normal);
                } else {
                    mButton_btn_add.setEnabled(true);
                    mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_pressed);
                }
                if (score > 0) {
                    mButton_btn_reduce.setEnabled(true);
                    mButton_btn_reduce.setBackgroundResource(R.drawable.score_btn_reduce_pressed);
                }
            }
        });
        mButton_btn_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLocked) {
                    return;
                }

                //如果不是已经评过分了，就完善评分时间
                if (!itemValue.getIsScored()) {
                    itemValue.setScoreTime(DateTimeUtils.getCurrentDateTimeMills() + mBaseActivity.getGlobalInfo().getSystemTimeDiff());
                    itemValue.setIsScored(true);
                }

                Float unitScore = itemValue.getUnitScore();
                // As with the add button, an item without a unit score keeps its score.
                if (unitScore == null) {
                    return;
                }
                Float operationScore = Float.valueOf(mTextView_txt_socre
                        .getText().toString()) - unitScore;

                // Floor at zero: text 0.25 minus unit 0.5 gives -0.25, which is stored as 0.0.
                if (operationScore < 0) {
                    operationScore = 0.0f;
                }

                itemValue.setOperationScore(operationScore);
                mInData.get(section).getSubItems().set(position, itemValue);

                mGetScoreInterface.afterClick(mInData);

                //改变分值（小数点）
                BigDecimal bigDecimal= new BigDecimal(operationScore);
                Float score  =  bigDecimal.setScale(scale, roundingMode).floatValue();

                mTextView_txt_socre.setText(score.toString());

                // Any score below the total re-enables add; reduce is disabled only once the score
                // reaches zero.
                if (score < itemValue.getTotalScore()) {
                    mButton_btn_add.setEnabled(true);
                    mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_pressed);
                } else {
                    mButton_btn_add.setEnabled(false);
                    mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_normal);
                }
                if (score <= 0) {
                    mButton_btn_reduce.setEnabled(false);
                    mButton_btn_reduce.setBackgroundResource(R.drawable.score_btn_reduce_normal);
                }
            }
        });


        // The initial button state comes from the bean's stored score, so a rebound row matches
        // what earlier clicks left.
        if (operationScore >= itemValue.getTotalScore()) {
            mButton_btn_add.setEnabled(false);
            mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_normal);
        } else {
            mButton_btn_add.setEnabled(true);
            mButton_btn_add.setBackgroundResource(R.drawable.score_btn_add_pressed);
        }
        if (operationScore <= 0) {
            mButton_btn_reduce.setEnabled(false);
            mButton_btn_reduce.setBackgroundResource(R.drawable.score_btn_reduce_normal);
        } else {
            mButton_btn_reduce.setEnabled(true);
            mButton_btn_reduce.setBackgroundResource(R.drawable.score_btn_reduce_pressed);
        }

        //结束评分后不能再编辑分数了
        mButton_btn_add.setClickable(!mIsLocked);
        // This works alongside the early return in the handlers to keep a locked row inert;
        // setLocked rebinds rows to apply it.
        mButton_btn_reduce.setClickable(!mIsLocked);
        // The bean's score is shown rounded half up to scale places, which is the same text the
        // click handlers later parse.
        BigDecimal bigDecimal= new BigDecimal(operationScore);
        Float score  =  bigDecimal.setScale(scale, roundingMode).floatValue();
        mTextView_txt_socre.setText(score.toString());

        // Until the item is scored, each bind resets its score time to the activity's start time;
        // the first click replaces it.
        if (!itemValue.getIsScored()) {
            itemValue.setScoreTime(mMarkGradeActivity.getStartTime());
        }

        return view;
    }


    /**
     * Unlike rows, headers reuse a ViewHolderTitle kept in the view's tag; the title is the
     * MainItemBean's content.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewHolderTitle holderTitle = null;
        View view = null;
        if (convertView == null) {
            holderTitle = new ViewHolderTitle();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_title, parent, false);
            holderTitle.mTextView_content_title = view
                    .findViewById(R.id.content_title);
            view.setTag(holderTitle);
        } else {
            holderTitle = (ViewHolderTitle) convertView.getTag();
            view = convertView;
        }

        holderTitle.mTextView_content_title.setText(mInData.get(section).getContent());

        return view;
    }

    class ViewHolderTitle {
        private TextView mTextView_content_title;
    }

    //设置是否锁定评分，结束评分后将无法再给试题评分
    public void setLocked(boolean locked) {
        this.mIsLocked = locked;
        // Rebinding the visible rows applies the new lock state to their buttons' clickable flag.
        this.notifyDataSetChanged();
    }

    public boolean isLocked() {
        return mIsLocked;
    }


    public void setDatas() {
    }

    /**
     * Called with the whole input list after every add or reduce click that gets past the lock and
     * unit-score checks.
     */
    public GetScoreInterface mGetScoreInterface = null;

    public interface GetScoreInterface {
        void afterClick(ArrayList<MainItemBean> mInData);
    }

    public void setGetScoreInterface(GetScoreInterface getScoreInterface) {
        mGetScoreInterface = getScoreInterface;

    }

    public int totalScore = 0;

}

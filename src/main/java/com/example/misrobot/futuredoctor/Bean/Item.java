/*
 * Row of a scoring list: type, text and rightOperation are fixed at construction, while id, the
 * position fields and the linked beans are public and filled in afterwards by whoever builds the
 * list.
 */
package com.example.misrobot.futuredoctor.Bean;

import java.util.ArrayList;

/**
 * 评分列表的一行：type 1 为主项（节标题），type 2 为子项
 */
public class Item {
    public final int type;
    public final String text;
    public final String rightOperation;

    public String id;
    public int sectionPosition;
    public int listPosition;
    public int positionOfParent;
    public SubItemBean bean;
    public ArrayList<SubItemBean> subItemBeanList;

    public Item(int type, String text, String rightOperation) {
        this.type = type;
        this.text = text;
        this.rightOperation = rightOperation;
    }
}

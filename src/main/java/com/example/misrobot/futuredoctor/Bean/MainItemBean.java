/*
 * Data holder for a top-level scoring entry with an id, level, content and its list of
 * sub-entries; all fields start null and are set and read through plain accessors.
 */
package com.example.misrobot.futuredoctor.Bean;

import java.util.ArrayList;

/**
 * 评分表主项（操作步骤），level 为 1
 */
public class MainItemBean {
    private String id;
    private Integer level;
    private String content;
    private ArrayList<SubItemBean> subItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<SubItemBean> getSubItems() {
        return subItems;
    }

    /**
     * Stores the given list reference, so changes made through the list returned by getSubItems
     * show up here.
     */
    public void setSubItems(ArrayList<SubItemBean> subItems) {
        this.subItems = subItems;
    }
}

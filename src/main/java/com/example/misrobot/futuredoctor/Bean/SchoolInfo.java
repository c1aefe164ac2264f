/*
 * Immutable pair of a name and its pinyin key, which SiteBSTree uses as the sort key.
 */
package com.example.misrobot.futuredoctor.Bean;

/**
 * 单位：名称和拼音首字母
 */
public class SchoolInfo {
    private String name;
    private String pinyin;

    /**
     * Takes pinyin first, then name, the reverse of the field order.
     */
    public SchoolInfo(String pinyin, String name) {
        this.pinyin = pinyin;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}

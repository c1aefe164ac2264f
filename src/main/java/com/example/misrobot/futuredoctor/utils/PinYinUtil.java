/*
 * Converts Chinese text to uppercase, toneless pinyin with pinyin4j, either as a whole string or
 * as a single index letter. Both methods share one static output format built at class load. When
 * a character has several readings, they take the first.
 */
package com.example.misrobot.futuredoctor.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    
    /**
     * Set once in the static block and shared by every call; ü is written as V, so 女 becomes NV.
     */
    static HanyuPinyinOutputFormat outputFormat;
    
    static {
        try {
            outputFormat = new HanyuPinyinOutputFormat();
            outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the first reading of each character, so 张三 gives ZHANGSAN. Characters pinyin4j
     * cannot read, such as digits or Latin letters, return no array and are dropped. An empty
     * argument gives an empty string; a null one throws.
     */
    public static String getFullPinYin(String chinese) {
        StringBuilder pinyinSb = new StringBuilder();
        if (chinese.length() > 0) {
            for (int i = 0; i < chinese.length(); i++) {
                try {
                    String[] pinyin_arr = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(i), outputFormat);
                    if (pinyin_arr != null && pinyin_arr.length > 0) {
                        pinyinSb.append(pinyin_arr[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }
        }
        return pinyinSb.toString();
    }

    /**
     * A leading Latin letter comes back as is, case kept, so apple gives a. Otherwise it returns
     * the first letter of the first reading, so 张 gives Z. It returns # for an empty string or a
     * leading digit.
     */
    public static String getFirstPinYin(String chinese) {
        if (chinese.length() > 0) {
            if(isEnglish(chinese)) {
                return String.valueOf(chinese.charAt(0));
            } else {
                try {
                    String[] pinyin_arr = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(0), outputFormat);
                    if(pinyin_arr != null && pinyin_arr.length > 0) {
                        return String.valueOf(pinyin_arr[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            }
        }
        return "#";
    }
    
    /**
     * Looks only at the first character and throws on an empty string, so callers must check the
     * length first, as getFirstPinYin does.
     */
    public static boolean isEnglish(String chinese) {
        char c = chinese.charAt(0);
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
    
}

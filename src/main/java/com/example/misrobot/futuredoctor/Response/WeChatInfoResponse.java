/*
 * Read-only holder of a user profile: open id, nickname, sex code, language, location fields,
 * avatar URL and union id, exposed through getters only.
 */
package com.example.misrobot.futuredoctor.Response;

/**
 * WeChat's sns/userinfo reply: the user's profile.
 */
public class WeChatInfoResponse {
    String openid;
    String nickname;
    /**
     * An int, so an absent value reads as 0, not null.
     */
    int sex;
    String language;
    String city;
    String province;
    String country;
    String headimgurl;
    String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getLanguage() {
        return language;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

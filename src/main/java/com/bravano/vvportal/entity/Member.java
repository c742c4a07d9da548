/*
 * Holds a logged-in or guest user's account data, including login token, contact details, balance
 * and login state. It maps the numeric type and isCanvasser codes to booleans, and its toString
 * prints only a subset of the fields.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class Member implements Serializable {
    public int id;
    public int type;
    public int gender;
    public long birthday;
    public double yue;
    public String identifier;
    /**
     * unionId is not a constructor parameter, so it stays null until assigned directly.
     */
    public String unionId;
    public String loginToken;
    public String nickname;
    public String account;
    public String mobile;
    public String mail;
    public String logoUrl;
    public int province;
    public int loginStatus;
    public long loginTime;

    public int isCanvasser;
    public String stuNum;

    public Member(int id,
                  int type, int gender, long birthday,
                  double yue, String identifier,
                  String loginToken, String nickname, String account,
                  String mobile, String mail, String logoUrl, int province,
                  int loginStatus, long loginTime, int isCanvasser, String stuNum) {
        this.stuNum = stuNum;
        this.isCanvasser = isCanvasser;
        this.id = id;
        this.identifier = identifier;
        this.type = type;
        this.gender = gender;
        this.birthday = birthday;
        this.yue = yue;
        this.loginToken = loginToken;
        this.nickname = nickname;
        this.account = account;
        this.mobile = mobile;
        this.mail = mail;
        this.logoUrl = logoUrl;
        this.province = province;
        this.loginStatus = loginStatus;
        this.loginTime = loginTime;
    }

    /**
     * The login token, identifier, yue, logoUrl, province, unionId and stuNum are left out of the
     * printed text.
     */
    @Override
    public String toString() {
        return "Member{" +
                "id=" + id +
                ", type=" + type +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", nickname='" + nickname + '\'' +
                ", account='" + account + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mail='" + mail + '\'' +
                ", loginStatus=" + loginStatus +
                ", loginTime=" + loginTime +
                '}';
    }

    /**
     * Type codes: 2 is a guest, 1 is a VVP user and 5 is a WX user without PN. The three checks
     * are exclusive, and other codes match none of them.
     */
    public boolean isGuest() {
        return type == 2;
    }

    public boolean isVVPUser() {
        return type == 1;
    }

    public boolean isWXUserNoPN() {
        return type == 5;
    }

    /**
     * Only the exact value 1 counts; 0 or any other number returns false.
     */
    public boolean isPromo() {
        return isCanvasser == IsCanvasser.ENABLE;
    }

    public abstract static class IsCanvasser {
        public static final int ENABLE = 1;
        public static final int DISABLE = 0;
    }
}

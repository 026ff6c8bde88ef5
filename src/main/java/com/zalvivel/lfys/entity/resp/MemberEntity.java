/*
 * Member list row data: six strings with getters only. MemberListViewAdapter shows five of them:
 * portrait, name, card number, card name and phone.
 */
package com.zalvivel.lfys.entity.resp;

/**
 * 会员列表项(getMemberList 的 data.list)
 */
public class MemberEntity {

    private String cardnum;
    private String cardname;
    private String level;
    private String truename;
    private String portrait;
    private String tel;

    public String getCardnum() {
        return cardnum;
    }

    public String getCardname() {
        return cardname;
    }

    public String getLevel() {
        return level;
    }

    public String getTruename() {
        return truename;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getTel() {
        return tel;
    }
}

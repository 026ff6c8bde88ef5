package com.zalvivel.lfys.entity.resp;

/**
 * @des 卡券核销结果
 */
public class VerifyEntity {

    /**
     * title     券名
     * passtype  卡券类型
     * truename  会员姓名
     * cardnum   会员卡号
     */
    public String title;
    public String passtype;
    public String truename;
    public String cardnum;

    public String getTitle() {
        return title;
    }

    public String getPasstype() {
        return passtype;
    }

    public String getTruename() {
        return truename;
    }

    public String getCardnum() {
        return cardnum;
    }
}

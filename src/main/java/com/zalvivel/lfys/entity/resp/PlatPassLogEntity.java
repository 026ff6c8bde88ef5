package com.zalvivel.lfys.entity.resp;

/**
 * @des 平台券发放/核销记录
 */
public class PlatPassLogEntity extends BaseCouponEntity {

    /**
     * title      券名
     * status     状态 1未使用 0已过期 -1已使用
     * vcode      核销码
     * truename   会员姓名
     * cardnum    会员卡号
     * cardname   会员卡等级
     * tel        会员电话
     * gettime    领取时间
     * startdate  开始日期
     * enddate    结束日期
     * remarks    备注
     * usetime    使用时间
     */
    public String title;
    public String status;
    public String vcode;
    public String truename;
    public String cardnum;
    public String cardname;
    public String tel;
    public String gettime;
    public String startdate;
    public String enddate;
    public String remarks;
    public String usetime;

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getVcode() {
        return vcode;
    }

    public String getTruename() {
        return truename;
    }

    public String getCardnum() {
        return cardnum;
    }

    public String getCardname() {
        return cardname;
    }

    public String getTel() {
        return tel;
    }

    public String getGettime() {
        return gettime;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getUsetime() {
        return usetime;
    }
}

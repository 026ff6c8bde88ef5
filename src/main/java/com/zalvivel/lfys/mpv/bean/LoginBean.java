package com.zalvivel.lfys.mpv.bean;

public class LoginBean extends BaseBean {
    public String exp_url; //退出时跳转地址,支持http+https协议
    public String nickname;  //昵称
    public String company;  //公司全称
    public String mid;  //用户mid
    public String shopname;  //门店名称
    public String truename;  //用户姓名
    /**
     * rule_id is kept as a String because codes include the letter M alongside numbers.
     */
    public String rule_id;  //员工岗位编号：1超级管理员；2校验员；3财务人员；4店长（管理员）；5员工 6.代理商 M.商户管理员 
    public String erp; //1是erp
    public String rule_name;//商户，分店，员工
    public String username;//用户名，微信的openid
    public String phone;//电话
    public String job;
    /**
     * Only the exact string "1" returns true; null or any other value returns false.
     */
    public boolean isErpC() {
        return "1".equals(erp);
    }
}

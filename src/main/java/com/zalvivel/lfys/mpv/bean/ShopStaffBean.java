/*
 * Holds a staff list response; RefundDetailModule parses the cached JSON into it and looks up
 * truename by mid.
 */
package com.zalvivel.lfys.mpv.bean;

import java.util.List;

/**
 * 员工姓名
 */
public class ShopStaffBean extends BaseListBean {
    public List<StaffBean> lists;
    public class StaffBean {
        public String mid;//用户mid
        public String truename;//姓名
        public String username;//帐号
    }
}

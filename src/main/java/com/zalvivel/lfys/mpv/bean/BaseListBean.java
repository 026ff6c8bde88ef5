/*
 * Paging counters shared by list responses, all kept as strings.
 */
package com.zalvivel.lfys.mpv.bean;

public class BaseListBean extends BaseBean {
    public String total_items;//总条数
    public String total_no;//总页数
    public String current_no;//当前页
    public String page_size;//每页几条
}

package com.zalvivel.lfys.entity.resp;

public class YunUpLoadEntity {

    /**
     * Every value, size included, is a String as received. Parse size before using it as a number.
     */
    public String name;//名称
    public String size;//大小
    public String type;//类型
    public String picurl;//链接
}

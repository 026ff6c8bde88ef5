package com.zalvivel.lfys.entity.resp;

/**
 * @des 平台券模板
 */
public class PlatPassEntity {

    /**
     * title    券名
     * modelid  模板编号
     */
    public String title;
    public String modelid;

    public String getTitle() {
        return title;
    }

    public String getModelid() {
        return modelid;
    }
}

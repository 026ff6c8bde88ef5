package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 检查更新接口返回的data：新版本号、更新说明、apk下载地址
 */
public class UpdateVersionEntity implements Serializable {
    private String version;
    private String desc;
    private String downurl;
    public int versionCode;

    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownurl() {
        return downurl;
    }
}

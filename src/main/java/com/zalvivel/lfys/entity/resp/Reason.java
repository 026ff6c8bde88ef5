package com.zalvivel.lfys.entity.resp;

/**
 * 积分授予理由(reasons 的 data)
 */
public class Reason {

    private String reason;

    public String getReason() {
        return reason;
    }
}

package com.zalvivel.lfys.mpv.bean;

import java.io.Serializable;

public class GatherBean extends BaseBean implements Serializable {
    public String sTime;//开始时间
    public String eTime;//结束时间
    public GatherItem alipay;//支付宝

    /**
     * This is a non-static inner class, so serializing an item also writes out the enclosing
     * GatherBean.
     */
    public class GatherItem implements Serializable{
        public String succ_count;//成功笔数
        public String succ_money;//成功金额
        public String pri_money;//实收
        public String ref_count;//退款笔数
        public String ref_money;//退款金额
    }

    /**
     * Any channel the response omits stays null, so callers must check each one before use.
     */
    public GatherItem wxpay;//微信

    public GatherItem bdpay;//百度
    
    public GatherItem unpay;//银联

    public GatherItem best;//翼支付

    public GatherItem cashpay;//现金
    
    public GatherItem boxpay;//储值支付
    
 	public GatherItem fuiou;//富友
 	public GatherItem mispos;//新大陆
 	public GatherItem sunmi;//商米


}

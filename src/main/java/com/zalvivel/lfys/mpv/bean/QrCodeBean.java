package com.zalvivel.lfys.mpv.bean;

/**
 * Whether the other fields apply depends on BaseBean.isSuccess, which accepts only "10000".
 */
public class QrCodeBean extends BaseBean {
    public String mch_orderid;//商户订单号
    public String orderid;//平台订单号
    public String qr_code;//二维码base64字节流, 具体参考提交数据接口
    public String paystatus;//支付状态
    public String paymoney;//总金额(商家)
    public String pri_paymoney;//实收金额
    public String service; //类型
    public String order_time;//下单时间
    public String code_url;
}

package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * 条码支付请求
 */
public class RequestPayBarCodeEntity implements Serializable {
}

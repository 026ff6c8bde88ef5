package com.zalvivel.lfys.entity.resp;

/**
 * 旧店铺信息接口的返回（LoginActivity现用mpv.bean.MerServiceBean，只保留此类型）
 */
public class GetShopInfoEntity {
}

package com.zalvivel.lfys.entity.resp;

import java.io.Serializable;

/**
 * @des 卡券基础类
 */
public class BaseCouponEntity implements Serializable {

}

package com.zalvivel.lfys.entity.resp;

/**
 * 旧登录接口的返回（LoginActivity现用mpv.bean.LoginBean，只保留此类型）
 */
public class LoginEntity {
}

/*
 * Static analytics settings; only ACCESS_TOKEN is non-final, and GravityEngineHelper's initializer
 * overwrites it.
 */
package com.evsanex.sdk;

/**
 * 引力引擎规则配置参数
 */
public class GravityEngineConstants {
    public static final String CLIENT_ID = "";
    public static final String AES_KEY = "";
    public static final String USER_NAME = "";
    public static String ACCESS_TOKEN = "";
}

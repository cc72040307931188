/*
 * Keeps two string keys, for a saved user name and password, as static constants.
 */
package com.ellatro.esign.bean;

public class SignsFinal {
    // =================================================
    // 保存用户名和密码
    // =================================================
    public static final String USER_NAME = "username";
    public static final String USER_PASWORD = "userpasword";

}

/*
 * Serializable holder for the fields of a logged-in account, with no logic. Every field is public
 * and mutable, so callers read and assign them directly. A new instance starts with canlogin true
 * and id -1.
 */
package com.netease.cc.common.model;

import java.io.Serializable;

/**
 * 账号信息
 */
public class AccountInfo implements Serializable {
    public boolean canlogin = true;

    public String purl;
    /**
     * email
     */
    public String account;
    /**
     * tel
     */
    public String loginPhoneNumber;
    /**
     * 分配的用户ID
     */
    public String uid;
    /**
     * 当前登陆的账号类型
     */
    public int logintype;
    /**
     * 靓号等级
     */
    public int beautifulIdGrade;

    public long timestamp;

    public long id = -1L;
    /**
     * 验证key
     */
    public String md5;
    /**
     * 显示用名称
     */
    public String nickname;
    /**
     * app渠道标识
     */
    public Integer ptype;

    public String cute_id;
    /**
     * 服务器account
     */
    public String serverAccount;
}

/*
 * Stand-in for Umeng's share service (com.umeng.socialize), which no registry here serves: a share
 * service is not rebuilt; this takes the share and reports it to the listener as done.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE }

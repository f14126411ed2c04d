package com.renvirix.jiangyinbusiness.common.event;

/**
 * 登录失效事件
 */
public class LoginLoseEvent {
}

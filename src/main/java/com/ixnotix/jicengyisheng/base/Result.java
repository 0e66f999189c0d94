/*
 * Reply body with only a numeric status code and a message, for calls that return no data.
 */
package com.ixnotix.jicengyisheng.base;

/**
 * 只有状态码和消息的接口返回
 */
public class Result {
    public int status_code;
    public String message;
}

/*
 * Generic JSON reply wrapper whose payload type the caller chooses through T.
 */
package com.valdavel.doctorQH.model;

/**
 * 健康卡 JSON 接口的返回结果
 */
public class HealthCardResultNew<T> {

    /** "1" 表示成功 */
    public String code;
    public String message;
    /** 业务数据 */
    public T biz_content;
}

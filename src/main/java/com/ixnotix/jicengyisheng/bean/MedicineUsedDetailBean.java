package com.ixnotix.jicengyisheng.bean;

/**
 * 药品详情: data 为 HTML
 */
public class MedicineUsedDetailBean {
    public String data;
}

/*
 * A plain data holder for one system's code, name and url; all three are null until set.
 */
package com.nornerex.phoenix.ui.security.system.view;

/**
 * 一个系统：编码、名称及地址
 */
public class SystemView {

    private String code;

    private String name;

    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds a list of SystemView parsed with fastjson from a JSON array string, plus a module path
 * string; both are set through setters and returned unchanged.
 */
package com.nornerex.phoenix.ui.security.system;

import com.alibaba.fastjson.JSONArray;
import com.nornerex.phoenix.ui.security.system.view.SystemView;

import java.util.List;

public class JsonSystemInfoFactory implements SystemInfoFactory {

    private List<SystemView> systemViews;
    private String json;
    private String modulePaths;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        // Parsing happens in the setter, so getSystemInfos returns null until setJson is called.
        this.systemViews = JSONArray.parseArray(json, SystemView.class);
        this.json = json;
    }


    @Override
    public List<SystemView> getSystemInfos() {
        return this.systemViews;
    }

    public String getModulePaths() {
        return modulePaths;
    }

    public void setModulePaths(String modulePaths) {
        this.modulePaths = modulePaths;
    }
}

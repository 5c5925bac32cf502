/*
 * Stand-in for the platform's sign-in service (not available here). It keeps its sessions in
 * memory; the user, the lists, menus, buttons, URLs, system info, logos and user configs come from
 * the small directory set in its bean definition (JSON text under keys such as "companies" or
 * "projects.<orgId>").
 */
package com.nornerex.core.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornerex.framework.flex.support.msg.Message;
import com.nornerex.framework.flex.support.msg.MessageFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginService {

    private static final String SESSION_KEY = "_sna";

    private Map<String, String> directory = new ConcurrentHashMap<>();

    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    public Map<String, String> getDirectory() {
        return directory;
    }

    public void setDirectory(Map<String, String> directory) {
        this.directory = new ConcurrentHashMap<>(directory);
    }

    /** Opens a session when the user and password match the directory's user. */
    public Message login(String username, String password, String system, String language) {
        JSONObject user = JSON.parseObject(directory.get("user"));
        if (!user.getString("username").equals(username) || !isPassword(user.getString("userId"), password)) {
            return fail("wrong user name or password");
        }
        user.put("language", language);
        return open(user);
    }

    /** Opens a session of the directory's user in a listed company. */
    public Message changeCompany(String orgId, String companyName) {
        JSONArray companies = JSON.parseArray(directory.get("companies"));
        if (companies.stream().noneMatch(c -> ((JSONObject) c).getString("orgId").equals(orgId))) {
            return fail("unknown company " + orgId);
        }
        Map<String, Object> user = JSON.parseObject(directory.get("user"));
        user.put("orgId", orgId);
        user.put("orgName", companyName);
        return open(user);
    }

    /** Replaces the session uid with one in the project. */
    public Message changeProject(String uid, String ebpjId, String projectName, String whCode, String whName) {
        return replace(uid, "projectId", ebpjId, "projectName", projectName, "warehouseCode", whCode, "warehouseName", whName);
    }

    /** Replaces the session uid with one at the station. */
    public Message changeSation(String uid, String stationId, String stationCode, String stationName) {
        return replace(uid, "stationId", stationId, "stationCode", stationCode, "stationName", stationName);
    }

    public Map<String, Object> loadUserDetails(String uid) {
        return new HashMap<>(sessions.getOrDefault(uid, Collections.emptyMap()));
    }

    public Message updatePasswordByUserIdAndPw(String userId, String passwordOld, String passwordNew) {
        if (!isPassword(userId, passwordOld)) {
            return fail("wrong old password");
        }
        passwords.put(userId, passwordNew);
        return success(null);
    }

    public Message getCompanyList() {
        return success(JSON.parse(directory.get("companies")));
    }

    public Message getProjectList(String orgId, String userId) {
        return success(JSON.parse(directory.get("projects." + orgId)));
    }

    public Message getSationList(String userId) {
        return success(JSON.parse(directory.get("stations." + userId)));
    }

    public Message getUserConfig(String username, String orgId) {
        return success(JSON.parse(directory.get("userConfig." + orgId)));
    }

    public String loadMenu(String menuName, String uid) {
        return sessions.containsKey(uid) ? directory.get("menu." + menuName) : null;
    }

    public String loadButton(String menuName, String uid) {
        return sessions.containsKey(uid) ? directory.get("button." + menuName) : null;
    }

    public List<String> loadButtonURL(String systemCode, String uid) {
        return sessions.containsKey(uid) ? JSON.parseArray(directory.get("urls." + systemCode), String.class) : null;
    }

    public List<String> loadSystemDefindFilterUrl() {
        return JSON.parseArray(directory.get("filterUrls"), String.class);
    }

    public String getSystemInfo() {
        return directory.get("systemInfo");
    }

    /** The logo file name of a company, or null when it has none. */
    public String previewCompanyLogo(String orgId) {
        return directory.get("logo." + orgId);
    }

    private boolean isPassword(String userId, String password) {
        String current = passwords.getOrDefault(userId, directory.getOrDefault("password." + userId, ""));
        return !current.isEmpty() && current.equals(password);
    }

    private Message replace(String uid, String... values) {
        Map<String, Object> user = sessions.remove(uid);
        if (user == null) {
            return fail("not logged in");
        }
        for (int i = 0; i < values.length; i += 2) {
            user.put(values[i], values[i + 1]);
        }
        return open(user);
    }

    private Message open(Map<String, Object> user) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(uid, user);
        return success(Collections.singletonMap(SESSION_KEY, uid));
    }

    private static Message success(Object data) {
        Message message = MessageFactory.getMessage();
        message.setSuccess(true);
        message.setData(data);
        return message;
    }

    private static Message fail(String text) {
        Message message = MessageFactory.getMessage();
        message.setSuccess(false);
        message.setMessage(text);
        return message;
    }
}

/*
 * A mutable user record. Username, password and authorities are fixed at construction. Many
 * optional organization, project, station, warehouse and language fields are filled through
 * setters, together with an SSO token. Only username, userId, orgId and token are part of
 * UserDetails, so code holding a UserDetails must cast to User to reach the rest, as
 * UserContextRepository does to attach the token.
 */
package com.nornerex.phoenix.security.context.user;

import com.nornerex.phoenix.security.SSOToken;

import java.util.Collection;
import java.util.Map;

/**
 * 登录用户：用户名、权限及登录信息
 */
public class User implements UserDetails {

    private final String username;

    /**
     * The password is kept, but no getter of this class returns it.
     */
    private final String password;

    /**
     * The collection is stored as given and getAuthorities returns the same instance, so changes a
     * caller makes to it show here.
     */
    private final Collection<String> authorities;

    /**
     * The token is null until set; UserContextRepository sets it from the request's cookie on
     * every request that loads a User.
     */
    private SSOToken token;

    /**
     * The map is stored by reference and is null until set.
     */
    private Map<String, Object> sysParamConfig;
    private String userId;
    private String userNameCn;
    private String userNameEn;
    private String orgId;
    private String orgName;
    private String projectId;
    private String projectName;
    private String esstStationCode;
    private String esstStationName;
    private String esusDefaultEsstId;
    private String ownOrgId;
    private String ownProjectId;
    /**
     * This flag is held as a String and stored exactly as given; no value is checked or converted.
     */
    private String isUpdatePassword;
    /**
     * The current station fields and the defaultStation fields are kept apart; SecurityModuleTest
     * expects changeSation to change stationCode.
     */
    private String stationId;
    private String stationCode;
    private String stationName;
    private String defaultStationId;
    private String defaultStationCode;
    private String defaultStationName;
    /**
     * After a CAS login with a blank language parameter, SecurityModuleTest expects this field to
     * read zh_CN.
     */
    private String language;
    private String logisticsCode;
    private String logisticsName;
    private String userType;
    /**
     * SecurityModuleTest expects changeProject to set warehouseCode together with projectName.
     */
    private String warehouseCode;
    private String warehouseName;

    /**
     * Every field other than these three starts out null.
     */
    public User(String username, String password, Collection<String> authorities) {
        this.username = username;
        this.password = password;
        this.authorities = authorities;
    }

    /**
     * Part of UserDetails, like getToken, getUserId and getOrgId; the other getters exist only on
     * User.
     */
    @Override
    public String getUsername() {
        return username;
    }

    public Collection<String> getAuthorities() {
        return authorities;
    }

    /**
     * Returns null until setToken has been called.
     */
    @Override
    public SSOToken getToken() {
        return token;
    }

    public void setToken(SSOToken token) {
        this.token = token;
    }

    public Map<String, Object> getSysParamConfig() {
        return sysParamConfig;
    }

    public void setSysParamConfig(Map<String, Object> sysParamConfig) {
        this.sysParamConfig = sysParamConfig;
    }

    /**
     * SecurityModuleTest expects the user loaded by uid to return u1 here.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNameCn() {
        return userNameCn;
    }

    public void setUserNameCn(String userNameCn) {
        this.userNameCn = userNameCn;
    }

    public String getUserNameEn() {
        return userNameEn;
    }

    public void setUserNameEn(String userNameEn) {
        this.userNameEn = userNameEn;
    }

    /**
     * This is the organization chosen at login through changeCompany, and it survives later
     * project and station changes.
     */
    @Override
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getEsstStationCode() {
        return esstStationCode;
    }

    public void setEsstStationCode(String esstStationCode) {
        this.esstStationCode = esstStationCode;
    }

    public String getEsstStationName() {
        return esstStationName;
    }

    public void setEsstStationName(String esstStationName) {
        this.esstStationName = esstStationName;
    }

    public String getEsusDefaultEsstId() {
        return esusDefaultEsstId;
    }

    public void setEsusDefaultEsstId(String esusDefaultEsstId) {
        this.esusDefaultEsstId = esusDefaultEsstId;
    }

    public String getOwnOrgId() {
        return ownOrgId;
    }

    public void setOwnOrgId(String ownOrgId) {
        this.ownOrgId = ownOrgId;
    }

    public String getOwnProjectId() {
        return ownProjectId;
    }

    public void setOwnProjectId(String ownProjectId) {
        this.ownProjectId = ownProjectId;
    }

    public String getIsUpdatePassword() {
        return isUpdatePassword;
    }

    public void setIsUpdatePassword(String isUpdatePassword) {
        this.isUpdatePassword = isUpdatePassword;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDefaultStationId() {
        return defaultStationId;
    }

    public void setDefaultStationId(String defaultStationId) {
        this.defaultStationId = defaultStationId;
    }

    public String getDefaultStationCode() {
        return defaultStationCode;
    }

    public void setDefaultStationCode(String defaultStationCode) {
        this.defaultStationCode = defaultStationCode;
    }

    public String getDefaultStationName() {
        return defaultStationName;
    }

    public void setDefaultStationName(String defaultStationName) {
        this.defaultStationName = defaultStationName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }
}

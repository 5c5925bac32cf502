/*
 * Builds a User from the attribute map that LoginService.loadUserDetails returns for a uid,
 * copying each known key into its matching setter. The private helper turns each value into a
 * string with toString and uses a default when the key is absent or maps to null. Only username
 * falls back to "Unknown"; every other string field falls back to null. Login by username and
 * password is refused with SSOException.
 */
package com.nornerex.phoenix.ui.security.service.impl;

import com.nornerex.core.service.LoginService;
import com.nornerex.phoenix.security.context.user.User;
import com.nornerex.phoenix.security.context.user.UserDetails;
import com.nornerex.phoenix.security.context.user.UserDetailsService;
import com.nornerex.phoenix.security.exception.SSOException;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取当前用户信息
 * 
 */
@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * With required=false the context can start without a LoginService bean; the field then stays
     * null, and any call through it throws NullPointerException.
     */
    @Autowired(required=false)
    private LoginService loginService;

    @Override
    public UserDetails loadUserByUid(String uid) {
        // If loadUserDetails returns null, every later get on the map throws NullPointerException.
        Map<String, Object> loginInfo = loginService.loadUserDetails(uid);
        String username = this.getLoginInfoMapValue(loginInfo, "username", "Unknown");
        // The password is set empty and no authorities are granted, so only the uid lookup
        // identifies the user.
        User userDetails = new User(username,"", Collections.emptyList());
        userDetails.setUserId(this.getLoginInfoMapValue(loginInfo, "userId", null));
        userDetails.setUserNameCn(this.getLoginInfoMapValue(loginInfo, "userNameCn", null));
        userDetails.setUserNameEn(this.getLoginInfoMapValue(loginInfo, "userNameEn", null));

        userDetails.setOrgId(this.getLoginInfoMapValue(loginInfo, "orgId", null));
        userDetails.setOrgName(this.getLoginInfoMapValue(loginInfo, "orgName", null));
        userDetails.setProjectId(this.getLoginInfoMapValue(loginInfo, "projectId", null));
        userDetails.setProjectName(this.getLoginInfoMapValue(loginInfo, "projectName", null));
        // sysParamConfig is the one value not turned into a string: it is cast to Map unchecked,
        // so a value that is not a map throws ClassCastException here.
        userDetails.setSysParamConfig(loginInfo.get("sysParamConfig") == null ? null : (Map<String, Object>) loginInfo.get("sysParamConfig"));

        userDetails.setEsstStationCode(this.getLoginInfoMapValue(loginInfo, "esstStationCode", null));//人员分配的根站点编码
        userDetails.setEsstStationName(this.getLoginInfoMapValue(loginInfo, "esstStationName", null));//人员分配的根站点名称
        userDetails.setEsusDefaultEsstId(this.getLoginInfoMapValue(loginInfo, "esusDefaultEsstId", null));//当前登录默认仓库ID
        userDetails.setOwnOrgId(this.getLoginInfoMapValue(loginInfo, "ownOrgId", null));//所属组织ID
        userDetails.setOwnProjectId(this.getLoginInfoMapValue(loginInfo, "ownProjectId", null));//所属项目ID
        // Any value type is flattened through toString, so a Boolean true arrives as the string
        // "true".
        userDetails.setIsUpdatePassword(this.getLoginInfoMapValue(loginInfo, "isUpdatePassword", null));

        userDetails.setStationId(this.getLoginInfoMapValue(loginInfo, "stationId", null));//当前登录站点ID,一般情况与defaultStationId
        userDetails.setStationCode(this.getLoginInfoMapValue(loginInfo, "stationCode", null));//当前登录站点编码,一般情况与defaultStationCode
        userDetails.setStationName(this.getLoginInfoMapValue(loginInfo, "stationName", null));//当前登录站点名称,一般情况与defaultStationName

        userDetails.setDefaultStationId(this.getLoginInfoMapValue(loginInfo, "defaultStationId", null));//默认登录站点ID,一般情况与stationId
        userDetails.setDefaultStationCode(this.getLoginInfoMapValue(loginInfo, "defaultStationCode", null));//默认登录站点编码,一般情况与stationCode
        userDetails.setDefaultStationName(this.getLoginInfoMapValue(loginInfo, "defaultStationName", null));//默认登录站点名称,一般情况与stationName
        userDetails.setLanguage(this.getLoginInfoMapValue(loginInfo, "language", null));//语言
        userDetails.setLogisticsCode(this.getLoginInfoMapValue(loginInfo, "logisticsCode", null)); //物流子公司编码
        userDetails.setLogisticsName(this.getLoginInfoMapValue(loginInfo, "logisticsName", null)); //物流子公司名称
        userDetails.setUserType(this.getLoginInfoMapValue(loginInfo, "userType", null)); //用户类型
        userDetails.setWarehouseCode(this.getLoginInfoMapValue(loginInfo, "warehouseCode", null)); //仓库编码
        userDetails.setWarehouseName(this.getLoginInfoMapValue(loginInfo, "warehouseName", null)); //仓库名称
        logger.info("load userDetails.");
        return userDetails;
    }

    /**
     * Example: with {"username": 42} and key "username" the result is "42"; a missing key or an
     * explicit null value returns defaultValue. The map is read twice for each present key.
     */
    private String getLoginInfoMapValue(Map<String, Object> loginInfo, String key, String defaultValue) {
        return loginInfo.get(key) == null ? defaultValue : loginInfo.get(key).toString();
    }
    @Override
    public UserDetails loadUserByUserAndPwd(String username,String pwd) {
        // Always throws, so this service supports lookup by uid only.
        throw new SSOException("This method is not supported!");
    }
}

/*
 * Gives a user's URLs for one system code, along with filter URL patterns that apply system-wide.
 */
package com.nornerex.phoenix.security.service;

import java.util.List;

/**
 * 当前用户的 URL 权限
 */
public interface URLService {

    List<String> loadUrls(String uid, String systemCode);

    List<String> getSystemDefindFilterUrl();
}

/*
 * Handles a successful CAS ticket validation by logging the CAS-authenticated user in locally,
 * storing the resulting session value in cookies and redirecting the browser to the home page. The
 * user name comes from the assertion's principal. The password comes from configuration, the
 * console is fixed and the language comes from the request. On a successful login, the "_sna"
 * entry of the returned data feeds both an SSOToken and an HttpOnly cookie before the redirect. If
 * the service is absent or the login fails, the method returns without setting cookies or
 * redirecting.
 */
package com.nornerex.phoenix.ui.security.cas;

import com.nornerex.core.service.LoginService;
import com.nornerex.framework.flex.support.msg.Message;
import com.nornerex.integration.cas.filter.IValidateTicketCallback;
import com.nornerex.phoenix.common.util.CookieUtil;
import com.nornerex.phoenix.security.SSOConfig;
import com.nornerex.phoenix.security.SSOHelper;
import com.nornerex.phoenix.security.SSOToken;
import com.nornerex.phoenix.spring.SpringContextHolder;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

public class CASValidateCallback implements IValidateTicketCallback {

    /**
     * Looked up from the Spring context when the callback is built, not injected; the handler
     * checks it for null before logging in.
     */
    private LoginService loginService = SpringContextHolder.getBean(LoginService.class);

    /**
     * Fixed console identifier passed as the third login argument.
     */
    private static String SYSTEM_CONSOLE = "APP";

    /**
     * Names both the entry read from the login result map and the cookie that carries its value.
     */
    private static final String COOKIE_KEY = "_sna";

    @Override
    public void onSuccessfulValidation(HttpServletRequest request, HttpServletResponse response, Assertion assertion) {
        AttributePrincipal attributePrincipal = assertion.getPrincipal();
        String username = attributePrincipal.getName();
        // CAS 已校验用户，本地登录所用的密码取自配置 sso.cas.password
        String password = SSOConfig.getInstance().getSsoProperties().get("sso.cas.password", "123456");
        String language = request.getParameter("language");
        if (null == language || "".equals(language.trim())) {//默认中文
            language = "zh_CN";
        }
        // Without the service no local login can happen, so validation ends with nothing set.
        if (loginService == null) {
            return;
        }
        Message message = loginService.login(username, password, SYSTEM_CONSOLE, language);
        if (null != message && message.isSuccess()) {
            Map<String, Object> loginInfo = (Map<String, Object>) message.getData();
            SSOToken token = new SSOToken(request);
            // The uid placed in the token is the same value written to the "_sna" cookie just
            // below.
            token.setUid((String) loginInfo.get(COOKIE_KEY));
            token.setType(1);
            Cookie cookie = new Cookie(COOKIE_KEY, token.getUid());
            cookie.setPath("/");
            CookieUtil.addHttpOnlyCookie(response, cookie);
            SSOHelper.setSSOCookie(request, response, token, false);

            String path = request.getContextPath();
            StringBuffer sb = new StringBuffer();
            sb.append(request.getScheme()).append("://").append(request.getServerName()).append(":").append(request.getServerPort()).append(path)
                    .append("/security/home");
            try {
                response.sendRedirect(sb.toString());
            } catch (IOException e) {
                // A failed redirect is only printed; the method still returns normally.
                e.printStackTrace();
            }
            return;
        }
    }

}

/*
 * Session-scoped Spring MVC controller serving JSON endpoints for the signed-in user's front end:
 * menu and module path locations, system list, user details, menu and button authorities, password
 * change, company, project and station lists and switching, the auth-code flag, the company logo
 * and user config. Most handlers take the current user from UserContextHolder and delegate to
 * LoginService. The "sso.home.menu" setting decides whether menus come from the database (a value
 * starting with "DB", optionally "DB_<name>") or from a forwarded static path. Because of session
 * scope, a menuName set by loadMenu or loadButton stays for the rest of that session.
 */
package com.nornerex.phoenix.ui.security.rest;

import com.alibaba.fastjson.JSONArray;
import com.nornerex.core.file.manager.FileManager;
import com.nornerex.core.service.LoginService;
import com.nornerex.phoenix.common.util.EmptyUtils;
import com.nornerex.framework.flex.support.msg.Message;
import com.nornerex.framework.flex.support.msg.MessageFactory;
import com.nornerex.phoenix.security.SSOConfig;
import com.nornerex.phoenix.security.SSOHelper;
import com.nornerex.phoenix.security.SSOToken;
import com.nornerex.phoenix.security.context.UserContextHolder;
import com.nornerex.phoenix.security.context.user.UserDetails;
import com.nornerex.phoenix.security.context.user.UserDetailsService;
import com.nornerex.phoenix.security.web.context.UserContextRepository;
import com.nornerex.phoenix.spring.web.ControllerSupport;
import com.nornerex.phoenix.ui.security.system.SystemInfoFactory;
import com.nornerex.phoenix.ui.security.system.view.SystemView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("session")
@RequestMapping(value = "/", produces = "application/json;charset=UTF-8")
public class SecurityController extends ControllerSupport {
    
    /**
     * Prefix of "sso.home.menu" meaning menus and buttons are loaded through the service rather
     * than from a file.
     */
    private final String LOAD_MENU_FLAG = "DB";
    /**
     * Value of "sso.home.modulePaths", compared trimmed and upper-cased, meaning module paths come
     * from SystemInfoFactory instead of a forwarded path.
     */
    private final String LOAD_MODULEPATH_FLAG = "CONFIG";
    /**
     * Separates the DB flag from a menu name, e.g. "DB_ERP" yields "ERP".
     */
    private final String MENU_SYSTEM_SEPARATOR = "_";
    
    private static final String COOKIE_KEY = "_sna";
    
    /**
     * Menu name sent to the service; stays "APP" unless the setting carries a name after the
     * separator.
     */
    private String menuName = "APP";
    
    @Autowired(required = false)
    private SystemInfoFactory systeminfo;
    
    @Autowired(required = false)
    private LoginService loginService;
    
    @Autowired(required = false) //缺省表示系统中未配置文件管理器。
    private FileManager fileManager;
    
    @Autowired
    private UserDetailsService userDetailsService;
    
    @Autowired(required = false)
    private UserContextRepository repo;
    
    @RequestMapping(value = "/menupath", method = RequestMethod.GET)
    public String menuPath(HttpServletRequest request, HttpServletResponse response) {
        String homeUrl = SSOConfig.getInstance().getSsoProperties().get("sso.home.menu", "/security/public/menu.json").trim();
        
        // A trimmed value starting with "DB" forwards to the loadMenu handler so the database
        // supplies the menu; any other value is forwarded to as a path.
        if (null != homeUrl && homeUrl.startsWith(this.LOAD_MENU_FLAG))
            return forwardTo("loadMenu");
        else{
            
            return forwardTo(homeUrl);
        }
    }
    
    @RequestMapping(value = "/modulepaths", method = RequestMethod.GET)
    public String modulePaths(HttpServletRequest request, HttpServletResponse response) {
        String modulePathUrl = SSOConfig.getInstance().getSsoProperties().get("sso.home.modulePaths", "/security/public/module.paths.json");
        if (null == modulePathUrl) {
            logger.error("modulepaths no configuration");
            return null;
        }
        // For "config" in any letter case, the factory's text is written straight to the response
        // with single quotes turned into double quotes, and null is returned because the body is
        // already written.
        if (this.LOAD_MODULEPATH_FLAG.equals(modulePathUrl.trim().toUpperCase())) {
            String modulePathStr = systeminfo.getModulePaths();
            try {
                PrintWriter out = response.getWriter();
                out.write(modulePathStr.replace("'", "\""));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return forwardTo(modulePathUrl);
        }
    }
    
    @RequestMapping(value = "/systeminfo", method = RequestMethod.GET)
    @ResponseBody
    public List<SystemView> systemInfo(HttpServletRequest request, HttpServletResponse response) {
        String json = loginService.getSystemInfo();
        // The service's JSON is parsed first; only when that yields no entries does the factory's
        // list serve as a fallback, or null when no factory is configured.
        List<SystemView> systemViews = JSONArray.parseArray(json, SystemView.class);
        if (CollectionUtils.isEmpty(systemViews)) {
            if (null == systeminfo) return null;
            return systeminfo.getSystemInfos();
        } else {
            return systemViews;
        }
    }
    
    @RequestMapping(value = "/userinfo", method = RequestMethod.GET)
    @ResponseBody
    public UserDetails userInfo(HttpServletRequest request, HttpServletResponse response) {
        
        return UserContextHolder.getContext().currentUserDetails();
    }
    
    /**
     * 加载菜单，由前端发起访问。
     */
    @ResponseBody
    @RequestMapping("/loadMenu")
    public String loadMenu() {
        String homeUrl = SSOConfig.getInstance().getSsoProperties().get("sso.home.menu", "/security/public/menu.json").trim();
        // The name is everything after the first separator, so "DB_A_B" gives "A_B"; plain "DB"
        // leaves the current menuName unchanged.
        if (null != homeUrl && homeUrl.startsWith(this.LOAD_MENU_FLAG) && homeUrl.contains(this.MENU_SYSTEM_SEPARATOR)) {
            menuName = homeUrl.substring(homeUrl.indexOf(this.MENU_SYSTEM_SEPARATOR) + 1, homeUrl.length());
        }
        
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        
        // The menu is resolved for the menu name and the current user's token uid.
        return loginService.loadMenu(menuName, userDetails.getToken().getUid());
    }
    
    /**
     * 加载按钮，由前端发起访问；
     * @return 从db中取数据
     */
    @ResponseBody
    @RequestMapping("/loadButton")
    public String loadButton() {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        String showButtonsJson;
        
        String homeUrl = SSOConfig.getInstance().getSsoProperties().get("sso.home.menu", "/security/public/menu.json").trim();
        // Button authorities are fetched only for database-driven menus; otherwise a fixed JSON
        // flag tells the front end that buttons are not permission-controlled.
        if (null != homeUrl && homeUrl.startsWith(this.LOAD_MENU_FLAG)) {
            
            if (homeUrl.contains(this.MENU_SYSTEM_SEPARATOR)) {
                menuName = homeUrl.substring(homeUrl.indexOf(this.MENU_SYSTEM_SEPARATOR) + 1, homeUrl.length());
            }
            showButtonsJson = loginService.loadButton(menuName, userDetails.getToken().getUid());
        } else {
            showButtonsJson = "{\"isNotControlButtonAuthority\":true}";
        }
        
        return showButtonsJson;
        
    }
    
    /**
     * 密码维护
     */
    @ResponseBody
    @RequestMapping("/updatePassword")
    public Message updatePasswordByUserIdAndPw(String passwordOld, String passwordNew) {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        
        // Delegates with the current user's id; the service's message is returned as the JSON
        // body.
        return loginService.updatePasswordByUserIdAndPw(userDetails.getUserId(), passwordOld, passwordNew);
        
    }
    
    @ResponseBody
    @RequestMapping("/getCompanyList")
    public Message getCompanyList() {
        return loginService.getCompanyList();
        
    }
    
    @ResponseBody
    @RequestMapping("/getProjectList")
    public Message getProjectList() {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        
        // The project list is scoped to the user's organization and user id.
        return loginService.getProjectList(userDetails.getOrgId(), userDetails.getUserId());
    }
    
    @ResponseBody
    @RequestMapping("/getSationList")
    public Message getSationList() {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        
        return loginService.getSationList(userDetails.getUserId());
    }
    
    @ResponseBody
    @RequestMapping("/changeCompany")
    public Message changeCompany(String orgId, String companyName) {
        // Unlike the project and station switches, no token uid is passed here.
        Message message = loginService.changeCompany(orgId, companyName);
        if(!message.isSuccess()){
            return message;
        }
        // On success the data map carries the new "_sna" value, which is written both as a
        // root-path cookie and into the SSO token cookie; request and response here are the
        // inherited ControllerSupport members, since the method takes no servlet parameters.
        Map<String, Object> loginInfo = (Map<String, Object>) message.getData();
        SSOToken token = new SSOToken(request);
        token.setUid((String) loginInfo.get(COOKIE_KEY));
        token.setType(1);
        Cookie cookie = new Cookie(COOKIE_KEY, token.getUid());
        cookie.setPath("/");
        
        response.addCookie(cookie);
        SSOHelper.setSSOCookie(request, response, token, true);
        return message;
    }
    
    @ResponseBody
    @RequestMapping("/changeProject")
    public Message changeProject(String ebpjId, String projectName,
                                 String whCode, String whName) {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        // Same success sequence as changeCompany, but the service also receives the current token
        // uid and the warehouse code and name.
        Message message = loginService.changeProject(userDetails.getToken().getUid(), ebpjId, projectName, whCode, whName);
        if(!message.isSuccess()){
            return message;
        }
        Map<String, Object> loginInfo = (Map<String, Object>) message.getData();
        SSOToken token = new SSOToken(request);
        token.setUid((String) loginInfo.get(COOKIE_KEY));
        token.setType(1);
        Cookie cookie = new Cookie(COOKIE_KEY, token.getUid());
        cookie.setPath("/");
        response.addCookie(cookie);
        SSOHelper.setSSOCookie(request, response, token, true);
        return message;
    }
    
    @ResponseBody
    @RequestMapping("/changeSation")
    public Message changeSation(String stationId, String stationCode, String stationName) {
        UserDetails userDetails = UserContextHolder.getCurrentUser();
        // Same success sequence as changeCompany, with the current token uid passed along with the
        // station details.
        Message message = loginService.changeSation(userDetails.getToken().getUid(), stationId, stationCode, stationName);
        if(!message.isSuccess()){
            return message;
        }
        Map<String, Object> loginInfo = (Map<String, Object>) message.getData();
        SSOToken token = new SSOToken(request);
        token.setUid((String) loginInfo.get(COOKIE_KEY));
        token.setType(1);
        Cookie cookie = new Cookie(COOKIE_KEY, token.getUid());
        cookie.setPath("/");
        response.addCookie(cookie);
        SSOHelper.setSSOCookie(request, response, token, true);
        return message;
    }
    
    /**
     * 是否启用验证码验证。
     */
    @ResponseBody
    @RequestMapping("/enableAuthCode")
    public String enableAuthCode() {
        // Returns the trimmed configured flag, "N" when unset, as the plain response body.
        return SSOConfig.getInstance().getSsoProperties().get("sso.login.enableAuthCode", "N").trim();
    }

    /**
     * 加载公司Logo
     */
    @ResponseBody
    @RequestMapping("/loadCompanyLogo")
    public void loadCompanyLogo(HttpServletRequest request, HttpServletResponse response) {
        UserDetails user = UserContextHolder.getCurrentUser();

        // An empty logo reference selects the bundled default image from the classpath; otherwise
        // FileManager streams the stored file into the response.
        String companyLogo = loginService.previewCompanyLogo(user.getOrgId());
        // The content type is image/jpeg for both branches, including the bundled PNG.
        response.setContentType("image/jpeg");
        try {
            // 如果未给当前公司设置公司logo，则加载缺省的logo。
            if (StringUtils.isEmpty(companyLogo)) {
                String logoname = "META-INF/public/security/deafultlogo.png";
                URL url = SecurityController.class.getClassLoader().getResource(logoname);
                InputStream in = url.openStream();
                byte[] logoFileBytes = toByteArray(in);
                in.close();
                response.getOutputStream().write(logoFileBytes);
            } else {
                fileManager.load(companyLogo, response.getOutputStream());
            }

            // The output stream is flushed and closed after either branch; an IOException is only
            // printed.
            response.getOutputStream().flush();
            response.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream in 4 KB chunks until read returns -1, e.g. a 10,000-byte logo takes
     * reads of 4096, 4096 and 1808 bytes; the caller closes the stream.
     */
    private byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
    @ResponseBody
    @RequestMapping("/getCurrentUserConfig")
    public Message getCurrentUserConfigBean() {
        // Starts from an empty success message, returned unchanged when there is no current user
        // or the user id is blank or "-1".
        Message msg = MessageFactory.getMessage();
        msg.setSuccess(true);
        UserDetails user = UserContextHolder.getCurrentUser();
        if(null ==user){
            return msg;
        }
        String userId = user.getUserId();
        if(EmptyUtils.isTrimEmpty(userId)||"-1".equals(userId)){
            return msg;
        }
        // Otherwise the config is looked up by user name and organization id.
        return loginService.getUserConfig(user.getUsername(),user.getOrgId());
    }
}

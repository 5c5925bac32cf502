/*
 * On init, finds the web application context that a module's dispatcher servlet stored in the
 * servlet context and registers it with ApplicationContextFactory under the module name, where
 * ModuleContext looks it up.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.common.util.FileUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * 模块内嵌 Servlet ，用以初始化指定的 ApplicationContext
 *
 */
public class ModuleContextServlet extends HttpServlet {

    private static final long serialVersionUID = -6096360575760887262L;

    /**
     * Defaults to "". setModuleName must be called before init, which looks the context up by
     * this name.
     */
    private String moduleName = "";

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void init() throws ServletException {

        // The attribute name is FrameworkServlet's prefix plus the servlet name FileUtils derives
        // from moduleName; the lookup returns null if nothing is stored there yet.
        ApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(getServletContext(), FrameworkServlet.SERVLET_CONTEXT_PREFIX + FileUtils.getDispatchServletName(moduleName));

        ApplicationContextFactory.getInstance().setApplicationContext(moduleName, applicationContext);

    }

}

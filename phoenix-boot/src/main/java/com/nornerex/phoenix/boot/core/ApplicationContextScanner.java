/*
 * Finds every module descriptor visible to the class loader, files each module as a plugin, global
 * plugin or ext module, and scans its jar or folder for Spring XML files and a web fragment
 * marker. contextScan runs the steps in a fixed order: preScan fills the maps and lists, the XML
 * files of all global plugins become the global context through ApplicationContextFactory, and
 * each auto-run plugin module is then started in sorted order. A web module gets a dispatcher
 * servlet plus a core servlet when a servlet context is at hand, and a plain context otherwise. A
 * module's file list also takes in the files of the plugins it imports, gathered recursively.
 */
package com.nornerex.phoenix.boot.core;

import com.nornerex.phoenix.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 启动扫描类 递归去扫描并生成模块的Context信息
 */
public class ApplicationContextScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationContextScanner.class);

    /**
     * Null when built by the no-argument constructor; createSpringContext then gives web modules
     * plain contexts instead of servlets.
     */
    private ServletContextEvent sce;

    //所有虚拟路径的合集
    private Map<String,ModulePath> modulePathMap = new HashMap<>();

    //所有模块的集合
    private List<String> all = new ArrayList<>();

    //所有普通插件的集合
    private List<String> exts = new ArrayList<>();

    //所有能转为上下文的模块集合
    private List<String> modules  = new ArrayList<>();

    //所有全局插件的集合
    private List<String> globals = new ArrayList<>();

    //模块扫描列表
    private Map<String, ModuleScanResult> moduleScanResultsMap = new HashMap<>();

    public ApplicationContextScanner(ServletContextEvent sce){
        this.sce = sce;
        // Calling getInstance here also creates the factory, running global.init, if nothing has
        // done so yet.
        ApplicationContextFactory.getInstance().getGlobal().setSce(sce);
    }

    public ApplicationContextScanner(){

    }

    /**
     * 预扫描 扫描出来系统里面所有包含有META-INF/fw/module.properties的文件
     * 预扫描后就已经区分出来了这个模块是module还是ext，并且区分出来了module的order和他引用过后的所有xml文件
     */
    private void preScan(){
        // getResources returns every copy of the descriptor path found in any jar or folder on
        // this class loader, and each copy is treated as one module.
        ClassLoader classLoader = ApplicationContextScanner.class.getClassLoader();
        Enumeration<URL> urls;
        try {
           urls = classLoader.getResources(CoreConstants.FRAMEWORK_PROPERTIES_FILE);
        } catch (IOException e) {
            throw new CoreException(e);
        }
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            InputStream inputStream = null;
            try {
                inputStream = url.openStream();
                Properties properties = FileUtils.loadProperties(inputStream);
                ModuleProperties moduleProperties = new ModuleProperties(properties);
                // The module's own module.properties becomes its only property location, so
                // placeholder registration takes the file-location branch. The whole URL loads
                // for a folder and a jar alike.
                moduleProperties.setLocations(new String[]{url.toString()});
                // The module name keys both maps; a second descriptor with the same name
                // overwrites the first in the maps but is added to the lists again.
                String moduleName = moduleProperties.getModuleName();

                ModulePath modulePath = new ModulePath();
                modulePath.setModuleName(moduleName);
                // Decoded, so that a folder such as "my app" is read as such, not as "my%20app".
                modulePath.setPath(StringUtils.uriDecode(url.getPath(), StandardCharsets.UTF_8));
                modulePath.setOrder(moduleProperties.getOrder());
                modulePath.setIsWeb(moduleProperties.isWeb());
                modulePath.setModuleProperties(moduleProperties);
                // Undecoded, with the protocol put back: a jar URL's path is
                // "file:/.../x.jar!/...", so this yields "jar:file:/.../x.jar!/...", while a
                // folder gives "file:/...".
                modulePath.setModulePropertiesPath(url.getProtocol() + ":" + url.getPath());
                modulePathMap.put(moduleName,modulePath);
                all.add(moduleName);
                // Plugin is tested first, so a descriptor marked as both plugin and global plugin
                // counts only as a plugin; each module lands in exactly one of the three lists.
                if(moduleProperties.isPlugin()){
                    modules.add(moduleName);
                }else if(moduleProperties.isGlobalPlugin()){
                    globals.add(moduleName);
                }else{
                    exts.add(moduleName);
                }
                //扫描这个模块的所有xml文件
                ModuleScanResult moduleScanResult = scanModule(modulePath);
                this.moduleScanResultsMap.put(moduleName, moduleScanResult);
                // Shifts the order by the web or service offset, and the later sort ranks modules
                // by this shifted value; only the ModulePath's field changes, so
                // moduleProperties.getOrder() still returns the unshifted value used for servlet
                // load order.
                if(moduleScanResult.isWebFragment() || modulePath.isWeb()){
                    moduleScanResult.getModulePath().setOrder(moduleScanResult.getModulePath().getOrder() + CoreConstants.ModuleInitOrder.WEB);
                }else{
                    moduleScanResult.getModulePath().setOrder(moduleScanResult.getModulePath().getOrder() + CoreConstants.ModuleInitOrder.SERVICE);
                }
            } catch (IOException e) {
                LOGGER.warn("preScan exception.",e);
                throw new CoreException(e);
            }finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        LOGGER.warn("preScan exception.",e);
                    }
                }
            }
        }

        // Only the plugin list is sorted, by the shifted order held in modulePathMap; global
        // plugins keep the order the class loader returned them in.
        if(modules.size() > 1){
            Collections.sort(modules,new ModuleSortByOrder(modulePathMap));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("模块清单:");
            for (String moduleName : all) {
                ModulePath modulePath = getModulePath(moduleName);
                LOGGER.info(" [ {} ] ", modulePath.getModuleName());
                LOGGER.debug(" \t\t path : {} ", modulePath.getPath());
            }
        }
    }

    /**
     * 通过全部的扫描结果合并全局的配置
     * @return
     */
    private List<String> getCompletedGlobalSpringFiles(){
        // Concatenates the files of all global plugins in discovery order; a global plugin whose
        // scan found no XML adds nothing.
        List<String> globalSpringConfigs = new ArrayList<>();
        for(String globalModuleName : globals){
            ModuleScanResult moduleScanResult = this.getModuleScanResult(globalModuleName);
            String[] moduleSpringConfigs = moduleScanResult.getConfigFiles();
            if(moduleSpringConfigs != null){
                Collections.addAll(globalSpringConfigs,moduleSpringConfigs);
            }
        }
        return globalSpringConfigs;
    }

    /**
     * 获取指定模块的扫描结果
     * @param moduleName
     * @return
     */
    private ModuleScanResult getModuleScanResult(String moduleName){
        return moduleScanResultsMap.get(moduleName);
    }
    /**
     * 扫描单个模块的引用 通过模块的虚拟路径 去对应地址下寻找是否存在对应spring的配置文件
     * @param modulePath
     * @return
     * @throws IOException
     */
    private ModuleScanResult scanModule(ModulePath modulePath) throws IOException {
        ModuleScanResult moduleScanResult = new ModuleScanResult();
        boolean webFragment = false;
        String filePath =  modulePath.getPath();
        List<String> moduleConfigs = new ArrayList<>();
        String jarFilePath = filePath;
        //spring的xml固定存放地址:META-INF/fw/$(moduleName)/
        String realModulePath = CoreConstants.FRAMEWORK_SPRING_PATH.replaceFirst(CoreConstants.MODULE_NAME_PLACEHOLDER,modulePath.getModuleName());
        //如果扫描出来的是jar包
        if (jarFilePath.startsWith("file:/")) {
            // Only a jar URL's decoded path itself starts with "file:/"; a folder's starts with
            // "/". For "file:/opt/lib/a.jar!/" plus the descriptor path, stripping both ends
            // leaves "opt/lib/a.jar", and on Linux or macOS the slash is put back to give
            // "/opt/lib/a.jar", while "file:/C:/lib/a.jar" on Windows becomes "C:/lib/a.jar".
            jarFilePath = filePath.replaceFirst("!/" + CoreConstants.FRAMEWORK_PROPERTIES_FILE,"");
            jarFilePath = jarFilePath.replaceFirst("file:/","");
            if (!jarFilePath.startsWith("/")
                && (CoreConstants.LINUX || CoreConstants.MAC_OS)) {
                jarFilePath = "/" + jarFilePath;
            }
            // Every entry is read: an entry whose name ends with the web fragment name marks the
            // module as web, and each XML entry under the module's own folder, at any depth,
            // becomes a "jar:file:" URL into this jar.
            JarFile jarFile = new JarFile(jarFilePath);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                String entryName = jarEntry.getName();
                if (entryName.endsWith(CoreConstants.WEB_FRAGMENT)) {
                    webFragment = true;
                }
                if (entryName.startsWith(realModulePath) && entryName.endsWith(".xml")) {
                    moduleConfigs.add("jar:file:"+jarFilePath+"!/"+entryName);
                }
            }
            jarFile.close();
        }
        //如果扫描出来的是文件夹
        else {
            // Removing the descriptor path leaves the module's root folder, where the web fragment
            // file and the module's XML folder are looked up.
            jarFilePath = jarFilePath.replaceFirst("/" + CoreConstants.FRAMEWORK_PROPERTIES_FILE,"");
            String webFragmentPath = jarFilePath+"/"+CoreConstants.WEB_FRAGMENT;
            jarFilePath = jarFilePath+"/"+realModulePath;
            File file = new File(jarFilePath);
            // Lists only XML files directly in the folder, not in subfolders, and in no guaranteed
            // order; a missing folder gives null and so no files.
            File[] xmlConfigFiles = file.listFiles((dir, name) -> name.endsWith(".xml"));
            if (xmlConfigFiles != null && xmlConfigFiles.length > 0) {
                for (File configFile : xmlConfigFiles) {
                    String configName = configFile.getName();
                    // Folder and file name are joined with no separator, so the URL names the file
                    // only when the module path constant ends with a slash.
                    moduleConfigs.add("file://"+jarFilePath+configName);
                }
            }
            File webFragmentFile = new File(webFragmentPath);
            if(webFragmentFile.exists()){
                webFragment = true;
            }
        }
        // Stays null when nothing was found; both readers of getConfigFiles in this class check
        // for null.
        String[] configFiles = null;
        int length = moduleConfigs.size();
        if (length > 0) {
            configFiles = new String[length];
            for (int i = 0; i < length; i++) {
                configFiles[i] = moduleConfigs.get(i);
            }
        }
        moduleScanResult.setModulePath(modulePath);
        moduleScanResult.setWebFragment(webFragment);
        moduleScanResult.setConfigFiles(configFiles);
        return moduleScanResult;
    }

    /**
     * 根据模块扫描结果创建spring上下文或dispatcherServlet
     * @param moduleScanResult
     * @throws IOException
     */
    private void createSpringContext(ModuleScanResult moduleScanResult) throws IOException {
        List<String> moduleSpringConfigs = getCompleteModuleSpringFileList(moduleScanResult.getModulePath().getModuleName());
        // A module is treated as web when either its archive holds a web fragment or its
        // descriptor says so.
        if(moduleScanResult.isWebFragment() ||  moduleScanResult.getModulePath().isWeb()){
            if(this.sce != null) {
                try {
                    createDispatcherServlet(moduleScanResult.getModulePath().getModuleName(),
                            moduleSpringConfigs.toArray(new String[moduleSpringConfigs.size()]),
                            moduleScanResult.getModulePath().getModuleProperties(),
                            moduleScanResult.getModulePath().getModulePropertiesPath());
                } catch (Exception e) {
                    LOGGER.error("create spring Context error {}.", e);
                    throw new CoreException(e);
                }
            }else{
                createModuleContext(moduleScanResult.getModulePath().getModuleName(),
                        moduleSpringConfigs.toArray(new String[moduleSpringConfigs.size()]),
                        moduleScanResult.getModulePath().getModuleProperties());
            }
        } else {
            createModuleContext(moduleScanResult.getModulePath().getModuleName(),
                    moduleSpringConfigs.toArray(new String[moduleSpringConfigs.size()]),
                    moduleScanResult.getModulePath().getModuleProperties());
        }
    }

    /**
     * 扫描的入口类
     */
    public void contextScan() {
        //优先扫描获取到所有的模块xml文件
        preScan();
        //对全局的模块xml文件合并并sping化
        createGlobalContext();
        // The global context is built even when there are no plugin modules, and before any
        // module, since every module parent hangs from it.
        try {
            //如果是空的就直接退出
            if(modules == null || modules.isEmpty()){
                return;
            }
            for (String moduleName : modules) {
                ModulePath modulePath = getModulePath(moduleName);
                // Modules that are not auto-run are scanned and listed but not started here.
                if(modulePath.getModuleProperties().isAutoRun()) {
                    createSpringContext(getModuleScanResult(moduleName));
                }
            }
        }catch (Exception e) {
            throw new CoreException(e);
        }
    }

    private ModulePath getModulePath(String moduleName){
        return modulePathMap.get(moduleName);
    }

    private void createGlobalContext(){

        List<String> globalSpringFiles = getCompletedGlobalSpringFiles();
        // Uses the list overload, so with no global plugins any previously set array is kept; the
        // global context is built at this point.
        ApplicationContextFactory.getInstance().setGlobalPluginSpringFiles(globalSpringFiles);
    }

    /**
     * 需要递归获取所有依赖的模块
     * @param name
     * @return
     */
    private List<String> getCompleteModuleSpringFileList(String name){
        // Depth-first: if A imports B and B imports C, the list is A's files, then B's, then C's,
        // and a file reached through two imports appears twice. An import naming a module preScan
        // never found gives a null scan result and a NullPointerException, and imports that form a
        // cycle recurse without end.
        ModuleScanResult moduleScanResult = moduleScanResultsMap.get(name);
        List<String> result = new ArrayList<>();
        String[] moduleSpringFiles = moduleScanResult.getConfigFiles();
        if(moduleSpringFiles != null) {
            Collections.addAll(result, moduleSpringFiles);
        }
        List<String> importPlugins = moduleScanResult.getModulePath().getModuleProperties().getImportPlugins();
        if(importPlugins != null ) {
            for (String mName : importPlugins) {
                result.addAll(getCompleteModuleSpringFileList(mName));
            }
        }
        return result;
    }

    /**
     * 依赖树递归遍历以后生成的最后可用的依赖路径
     * @param name
     * @return
     */
    private String getCompleteModuleSpringFile(String name){
        // Adds a comma after every entry, so ["a.xml","b.xml"] gives "a.xml,b.xml," and an empty
        // list gives "".
        List<String> files = getCompleteModuleSpringFileList(name);
        String result = "";
        if(!files.isEmpty()){
            for(String filePath : files){
                result = result + filePath + ",";
            }
        }
        return result;
    }

    private void createModuleContext(String moduleName, String[] moduleSpringConfigs, ModuleProperties moduleProperties){
        ApplicationContextFactory.getInstance().createModuleContext(moduleName, moduleSpringConfigs, moduleProperties);
    }

    private void createDispatcherServlet(String moduleName, String[] moduleSpringConfigs,ModuleProperties moduleProperties,String modulePropertiesPath) throws ServletException {
        // Unlike the array handed to a plain context, the servlet takes one comma-separated
        // string, which Spring splits back into locations; for one file x.xml it reads "x.xml,"
        // then the core file and a trailing comma.
        StringBuilder moduleSpringConfigPath = new StringBuilder("");
        if (moduleSpringConfigs != null && moduleSpringConfigs.length > 0) {
            for (String moduleSpringConfig : moduleSpringConfigs) {
                moduleSpringConfigPath.append(moduleSpringConfig);
                moduleSpringConfigPath.append(",");
            }
        }
        moduleSpringConfigPath.append(CoreConstants.SPRING_FILE_MODULE_EXT_CORE + ",");

        LOGGER.info(" Module [ " + moduleName + " , isWeb = True ] ");
        LOGGER.info(" Module's SpringConfigPath : " + moduleSpringConfigPath);

        String servletName = FileUtils.getDispatchServletName(moduleName);

        //初始化dispatcherServlet
        ModuleDispatcherServlet dispatcherServlet = sce.getServletContext().createServlet(ModuleDispatcherServlet.class);

        // Servlet 3.0 allows addServlet only while the servlet context is being initialized, and
        // it returns null when a servlet of that name is already registered.
        ServletRegistration.Dynamic dispatcherServletDynamic = sce.getServletContext().addServlet(servletName, dispatcherServlet);

        if (!"".equals(moduleSpringConfigPath.toString())) {
            dispatcherServletDynamic.setInitParameter("contextConfigLocation", moduleSpringConfigPath.toString());// 指定配置文件的位置
        }
        dispatcherServletDynamic.setInitParameter(CoreConstants.ModuleClass.MODULE_NAME,moduleName);
        dispatcherServletDynamic.setInitParameter(CoreConstants.ModuleClass.FRAMEWORK_PROPERTIES_PROPERTIES_PATH,modulePropertiesPath);
        // For module "shop" the servlet serves every request under "/shop/".
        dispatcherServletDynamic.addMapping("/" + moduleName + "/*");
        // Uses the descriptor's unshifted order, and the core servlet gets that order plus one, so
        // with order 5 the dispatcher loads at 5 and the core servlet at 6; containers load lower
        // non-negative values first and leave a negative value's timing to themselves.
        dispatcherServletDynamic.setLoadOnStartup(moduleProperties.getOrder());
        dispatcherServletDynamic.setAsyncSupported(true);
        //core服务启立
        String moduleCoreServletName = "_" + moduleName + "_" + ModuleContextServlet.class.getSimpleName();
        ModuleContextServlet coreServlet = sce.getServletContext().createServlet(ModuleContextServlet.class);
        coreServlet.setModuleName(moduleName);
        ServletRegistration.Dynamic springCoreServletDynamic = sce.getServletContext().addServlet(moduleCoreServletName, coreServlet);
        springCoreServletDynamic.setLoadOnStartup(moduleProperties.getOrder() + 1);
    }

    /**
     * 模块虚拟路径类
     */
    class  ModulePath{
        /**
         * After preScan, order holds the shifted value; path is the decoded URL path, while
         * modulePropertiesPath keeps the undecoded one with its protocol.
         */
        private String moduleName;
        private int order;
        private String path;
        private boolean isWeb;
        private String modulePropertiesPath;
        private ModuleProperties moduleProperties;

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getModulePropertiesPath() {
            return modulePropertiesPath;
        }

        public void setModulePropertiesPath(String modulePropertiesPath) {
            this.modulePropertiesPath = modulePropertiesPath;
        }

        public ModuleProperties getModuleProperties() {
            return moduleProperties;
        }

        public void setModuleProperties(ModuleProperties moduleProperties) {
            this.moduleProperties = moduleProperties;
        }

        @Override
        public String toString(){
            return this.moduleName + ":" + this.order;
        }

        public boolean isWeb() {
            return isWeb;
        }

        public void setIsWeb(boolean isWeb) {
            this.isWeb = isWeb;
        }
    }

    /**
     * 模块扫描结果类
     */
    class ModuleScanResult {
        /**
         * Null rather than empty when no XML was found; modulePath is the same object held in
         * modulePathMap, so order changes made through either are seen by both.
         */
        private String[] configFiles;
        private boolean webFragment = false;
        private ModulePath modulePath;

        public String[] getConfigFiles() {
            return configFiles;
        }

        public void setConfigFiles(String[] configFiles) {
            this.configFiles = configFiles;
        }

        public boolean isWebFragment() {
            return webFragment;
        }

        public void setWebFragment(boolean webFragment) {
            this.webFragment = webFragment;
        }

        public ModulePath getModulePath() {
            return modulePath;
        }

        public void setModulePath(ModulePath modulePath) {
            this.modulePath = modulePath;
        }
    }

}

/*
 * Supplies the system view list and module paths to callers.
 */
package com.nornerex.phoenix.ui.security.system;

import com.nornerex.phoenix.ui.security.system.view.SystemView;

import java.util.List;

public interface SystemInfoFactory {

    List<SystemView> getSystemInfos();

    String getModulePaths();
}

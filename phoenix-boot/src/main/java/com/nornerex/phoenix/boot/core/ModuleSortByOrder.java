/*
 * Orders module names by the order of their ModulePath entries in the supplied map, lowest first;
 * e.g. orders 100 and 10000 put the 100 module first. Equal orders compare as 0, so a stable sort
 * keeps their existing sequence. Every name compared must be a key in the map.
 */
package com.nornerex.phoenix.boot.core;

import java.util.Comparator;
import java.util.Map;

public class ModuleSortByOrder implements Comparator<String> {

    private Map<String, ApplicationContextScanner.ModulePath> modulePathMap = null;

    public ModuleSortByOrder(Map<String, ApplicationContextScanner.ModulePath> modulePathMap){
        this.modulePathMap = modulePathMap;
    }

    @Override
    public int compare(String module1, String module2) {
        ApplicationContextScanner.ModulePath ps1 = this.modulePathMap.get(module1);
        ApplicationContextScanner.ModulePath ps2 = this.modulePathMap.get(module2);
        if (ps1.getOrder() > ps2.getOrder()) {
            return 1;
        } else if (ps1.getOrder() == ps2.getOrder()){
            return 0;
        }

        return -1;
    }
}

/*
 * Marks by name whether an input field is required.
 */
package com.zalvivel.lfys.entity.resp;

import java.util.List;

public class ResInputEntity {

    public String name;
    public String require;

    public boolean isRequire() {
        return "1".equals(require);
    }

    /**
     * The first entry whose name equals key decides; a null list or no match gives false.
     */
    public static boolean isRequire(List<ResInputEntity> configs, String key) {
        if (configs != null) {
            for (ResInputEntity entity : configs) {
                if (entity.name.equals(key)) {
                    return entity.isRequire();
                }
            }
        }
        return false;
    }
}

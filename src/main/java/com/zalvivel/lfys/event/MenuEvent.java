package com.zalvivel.lfys.event;

/**
 * Holds only the Class passed to the constructor, in field target.
 */
public class MenuEvent {
    public MenuEvent(Class target) {
        this.target = target;
    }

    public Class target;
}

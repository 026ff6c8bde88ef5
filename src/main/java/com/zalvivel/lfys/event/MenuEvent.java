package com.zalvivel.lfys.event;

/**
 * Holds only the Class passed to the constructor, in field c.
 */
public class MenuEvent {
    public MenuEvent(Class c) {
        this.c = c;
    }

    public Class c;
}

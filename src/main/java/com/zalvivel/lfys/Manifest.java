/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.zalvivel.lfys;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalvivel.lfys.permission.JPUSH_MESSAGE";
    public static final String lfys="getui.permission.GetuiService.com.zalvivel.lfys";
  }
}

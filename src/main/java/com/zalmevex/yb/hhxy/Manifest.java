/*
 * Holds the push-message permission name as a string constant.
 */
package com.zalmevex.yb.hhxy;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalmevex.yb.bzxy.permission.JPUSH_MESSAGE";
  }
}

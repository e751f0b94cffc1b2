/*
 * Holds the app's custom permission names as string constants, so code can use them without
 * retyping the strings.
 */
package com.brivoro.data;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brivoro.data.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.brivoro.data.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.brivoro.data.permission.MIPUSH_RECEIVE";
  }
}

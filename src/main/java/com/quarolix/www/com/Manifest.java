/*
 * Holds custom permission names under the app's package as string constants, so code can refer to
 * them without retyping the literals.
 */
package com.quarolix.www.com;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.quarolix.www.com.permission.C2D_MESSAGE";

    public static final String MESSAGE="com.quarolix.www.com.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE="com.quarolix.www.com.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG="com.quarolix.www.com.permission.PROCESS_PUSH_MSG";
  }
}

package com.garmelio.sszwb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission name string; code comparing permission names must use this exact value.
     */
    public static final String JPUSH_MESSAGE="com.garmelio.sszwb.permission.JPUSH_MESSAGE";
  }
}

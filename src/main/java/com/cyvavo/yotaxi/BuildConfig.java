package com.cyvavo.yotaxi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

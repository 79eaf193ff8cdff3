package com.valnetec.ar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

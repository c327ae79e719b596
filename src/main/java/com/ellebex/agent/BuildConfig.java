package com.ellebex.agent;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.ellebex.agent.debug";

  public static final String BUILD_TYPE = "debug";

  public static final String VERSION_NAME = "1.0.0";

  public static final int VERSION_CODE = 1;

  public static final String SMS_PAY_API_BASE_URL = "https://api.gateway-host.example";
}

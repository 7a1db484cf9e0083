package oms.mmc.fortunetelling.hexagramssign.qifumingdeng;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "oms.mmc.fortunetelling.hexagramssign.qifumingdeng";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qfmd_cn_short";
  public static final int VERSION_CODE = 420;
  public static final String VERSION_NAME = "4.2.0";
}

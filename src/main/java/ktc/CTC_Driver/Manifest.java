/*
 * Holds permission name strings for the Baidu location service and JPUSH messages.
 */
package ktc.CTC_Driver;

public final class Manifest {

  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    public static final String JPUSH_MESSAGE = "ktc.CTC_Driver.permission.JPUSH_MESSAGE";
  }
}

package app.cpos;

import app.cpos.service.DeviceManager;

import android.content.Context;
import android.util.Log;

public
abstract class CPosDevice {

  /**
   * Maps one error code to another through setCallback.
   */
  public interface IntMapper {
    int map(int errorCode);
  }

  private static CPosDevice instance;
  private static String version = "3.0.9";
  protected boolean ready;

  /**
   * @param context Application context
   * @return CPosDevice.instance shared service for interactions with peripheral devices
   */
  public static CPosDevice getInstance(Context context) {
    // Created once and reused; the Context passed on later calls is ignored.
    if (instance != null)
      return instance;
    try {
      instance = new DeviceManager(context);
    } catch (Exception e1) {
      Log.e("CPosDeviceService", "createInstant failed:" + e1.getMessage());
      e1.printStackTrace();
      // A failed creation leaves instance null, so the next call tries again.
      return null;
    }
    return instance;
  }

  /**
   * @return version of library
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param deviceType Device type to receive possible devices
   * @return Array of devices
   */
  public abstract DeviceInfo[] getDevices(int deviceType);

  /**
   * Set a callback that maps an int code to another int
   *
   * @param mapper A callback function taking an int code and returning an int
   * @return result code
   */
  public abstract int setCallback(IntMapper mapper);
}

/*
 * Sets up the application at process start: publishes itself and common system services through
 * static fields, and initializes the Printooth printing library and the hybrid SDK. It also
 * manages the card terminal's payment service. A terminal counts only when the Android POS option
 * is enabled and the stored type matches. The NewLand N910 SEP service is bound by
 * checkToInitNewLandN910SepAndroidPOSService and released by releaseNewLandN910SepService, with
 * the connection field serving as the bound flag.
 */
package leo.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;

import com.lanmedor.sdk.hybrid.api.HostApp;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.dalbelix.saffron.utils.PreferencesUtils;
import com.mazenrashed.printooth.Printooth;

import java.io.File;
import java.util.List;

import ir.sep.android.Service.IProxy;

public class MainApplication extends Application {

    public static MainApplication app;
    public static Context gContext;
    public static String DIR_SD = "";
    public static String DIR_APP = "";
    public static String DIR_DB = "";

    public static NotificationManager gNotificationManager;
    public static LayoutInflater gInflater;
    public static AssetManager assetManager;

    public static HostApp hostApp;
    public static SQLiteDatabase db;

    @Override
    public void onCreate() {

        super.onCreate();
        app = this;
        Printooth.INSTANCE.init(this);
        gContext = getApplicationContext();
        gInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gNotificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        // The SDK returns the host app descriptor kept in hostApp; logging its name confirms that
        // initialization ran.
        hostApp = SDKManager.init(this);

        Log.v("VHB_TAG", "Name: "+hostApp.name());
    }

    public void createDirectory(){
        File dir = new File(DIR_DB);
        // mkdirs also creates missing parents; its result is ignored, so a failure only shows when
        // the directory is used.
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Non-null only while a successful bind has not been released; both the init and release
     * methods test it.
     */
    private NewLandN910SamanKishAndroidPosServiceConnection newLandN910SepServiceConnection;

    public NewLandN910SamanKishAndroidPosServiceConnection getNewLandN910SepServiceConnection() {
        return newLandN910SepServiceConnection;
    }

    private static boolean isAndroidPosType(PreferencesUtils.AndroidPosType androidPosType) {
        return PreferencesUtils.isAndroidPosEnabled() && PreferencesUtils.getAndroidPosType() == androidPosType;
    }

    /**
     * Binds the SEP service of the NewLand N910 (the IProxy its print goes through) once, when
     * that terminal is set; a terminal without the service is left unbound.
     */
    public void checkToInitNewLandN910SepAndroidPOSService() {
        if (newLandN910SepServiceConnection != null || !isAndroidPosType(PreferencesUtils.AndroidPosType.SEP_NEWLAND_N910))
            return;
        // The service is looked up with the IProxy interface's full class name as the intent
        // action, then made explicit by setting its component.
        Intent intent = new Intent(IProxy.class.getName());
        List<ResolveInfo> services = getPackageManager().queryIntentServices(intent, 0);
        // Exactly one matching service is required; zero or several matches are logged and leave
        // the field null, so a later call can try again.
        if (services.size() != 1) {
            Log.v("VHB_TAG", "SEP service not found");
            return;
        }
        intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
        NewLandN910SamanKishAndroidPosServiceConnection connection = new NewLandN910SamanKishAndroidPosServiceConnection();
        // The field is set only when bindService accepts the request, so a refused bind also
        // permits a retry.
        if (bindService(intent, connection, Context.BIND_AUTO_CREATE))
            newLandN910SepServiceConnection = connection;
    }

    public void releaseNewLandN910SepService() {
        if (newLandN910SepServiceConnection == null)
            return;
        try {
            // unbindService throws if the system no longer holds the binding; the error is printed
            // and the field is still cleared.
            unbindService(newLandN910SepServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newLandN910SepServiceConnection = null;
    }

    /** True when OmidPay on the Urovo i9100 is the terminal; its print service is bound by the caller. */
    public boolean checkToInitUorovoi9100OmidPayAndroidPOSService() {
        return isAndroidPosType(PreferencesUtils.AndroidPosType.OMID_PAY_UROVO_I9000);
    }

    /**
     * Only reports the configured type; unlike the SEP method, nothing is bound here.
     */
    public boolean checkToInitP10BehPardakhtAndroidPOSService() {
        return isAndroidPosType(PreferencesUtils.AndroidPosType.BEH_PARDAKH_P10);
    }
}

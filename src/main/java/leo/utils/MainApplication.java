package leo.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;

import com.lanmedor.sdk.hybrid.api.HostApp;
import com.lanmedor.sdk.hybrid.api.SDKManager;
import com.mazenrashed.printooth.Printooth;

import java.io.File;

/**
 * Keeps process-wide handles in static fields, set in onCreate; they are null before the
 * application is created.
 */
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
        // Printer setup and SDK init run before any activity, so later code can use them without
        // its own initialisation.
        Printooth.INSTANCE.init(this);
        gContext = getApplicationContext();
        gInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gNotificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        // hostApp is used right below, so it must be set before the log line.
        hostApp = SDKManager.init(this);

        Log.v("VHB_TAG", "Name: "+hostApp.name());
    }

    /**
     * Builds the DIR_DB path and its parents; with DIR_DB still empty nothing useful is created.
     * The mkdirs result is not checked.
     */
    public void createDirectory(){
        File dir = new File(DIR_DB);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }
}

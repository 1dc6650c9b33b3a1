/*
 * Receives Android bind callbacks for a remote service, keeps the IProxy interface obtained from
 * its binder, and shows a short toast on each change of state. The stored proxy is null until
 * onServiceConnected runs and again after onServiceDisconnected, so callers of the getter must
 * check it for null before use.
 */
package leo.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import ir.sep.android.Service.IProxy;

public class NewLandN910SamanKishAndroidPosServiceConnection implements ServiceConnection {

	public IProxy getNewLandN910SamanKishAndroidService() {
		return newLandN910SamanKishAndroidService;
	}

	public void setNewLandN910SamanKishAndroidService(IProxy newLandN910SamanKishAndroidService) {
		this.newLandN910SamanKishAndroidService = newLandN910SamanKishAndroidService;
	}

	private IProxy newLandN910SamanKishAndroidService;
	

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface wraps the raw binder so that the AIDL methods can be called through it.
		newLandN910SamanKishAndroidService = IProxy.Stub.asInterface(service);
		Log.i("VHB_TAG", "onServiceConnected(): Connected");
		Toast.makeText(MainApplication.gContext, "Service connected", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so that later calls through the getter do not reach a connection that has been
		// lost.
		newLandN910SamanKishAndroidService = null;
		Log.i("VHB_TAG", "onServiceDisconnected(): Disconnected");
		Toast.makeText(MainApplication.gContext, "Service Disconnected", Toast.LENGTH_SHORT).show();
	}
}

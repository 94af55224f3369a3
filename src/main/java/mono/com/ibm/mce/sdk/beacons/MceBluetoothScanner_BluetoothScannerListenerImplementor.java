/*
 * Connects a Bluetooth scanner listener to a managed runtime. The static block registers the class
 * and its native method table, the constructor activates the matching managed object, and each
 * callback passes its arguments unchanged to a native method. refList keeps added objects
 * reachable until it is cleared.
 */
package mono.com.ibm.mce.sdk.beacons;

public class MceBluetoothScanner_BluetoothScannerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ibm.mce.sdk.beacons.MceBluetoothScanner.BluetoothScannerListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method, its JNI signature, a handler name and
		// the type that supplies it.
		__md_methods = 
			"n_onNewScanData:(Landroid/bluetooth/BluetoothDevice;I[B)V:GetOnNewScanData_Landroid_bluetooth_BluetoothDevice_IarrayBHandler:IBMMobilePush.Droid.Beacons.MceBluetoothScanner/IBluetoothScannerListenerInvoker, IBMMobilePush.Droid\n" +
			"n_onScanEnd:(Z)V:GetOnScanEnd_ZHandler:IBMMobilePush.Droid.Beacons.MceBluetoothScanner/IBluetoothScannerListenerInvoker, IBMMobilePush.Droid\n" +
			"n_onScanStart:()V:GetOnScanStartHandler:IBMMobilePush.Droid.Beacons.MceBluetoothScanner/IBluetoothScannerListenerInvoker, IBMMobilePush.Droid\n" +
			"";
		mono.android.Runtime.register ("IBMMobilePush.Droid.Beacons.MceBluetoothScanner+IBluetoothScannerListenerImplementor, IBMMobilePush.Droid", MceBluetoothScanner_BluetoothScannerListenerImplementor.class, __md_methods);
	}

	public MceBluetoothScanner_BluetoothScannerListenerImplementor ()
	{
		super ();
		// Subclasses skip this, so only a direct instance is activated here, with no constructor
		// arguments.
		if (getClass () == MceBluetoothScanner_BluetoothScannerListenerImplementor.class)
			mono.android.TypeManager.Activate ("IBMMobilePush.Droid.Beacons.MceBluetoothScanner+IBluetoothScannerListenerImplementor, IBMMobilePush.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onNewScanData (android.bluetooth.BluetoothDevice p0, int p1, byte[] p2)
	{
		n_onNewScanData (p0, p1, p2);
	}

	private native void n_onNewScanData (android.bluetooth.BluetoothDevice p0, int p1, byte[] p2);


	public void onScanEnd (boolean p0)
	{
		n_onScanEnd (p0);
	}

	private native void n_onScanEnd (boolean p0);


	public void onScanStart ()
	{
		n_onScanStart ();
	}

	private native void n_onScanStart ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made on first add, and clearing before any add does nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

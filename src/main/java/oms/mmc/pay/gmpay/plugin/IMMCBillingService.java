package oms.mmc.pay.gmpay.plugin;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The payment plugin's billing service as {@link PluginBillPay} uses it: register a callback
 * under a key, unregister it, and get the purchase screen for a sku. A plain Java interface: the
 * service's binder must implement it (same process), no marshalling.
 */
public interface IMMCBillingService extends IInterface {

	void register(String key, IMMCBillListener listener) throws RemoteException;

	void unregister(String key, IMMCBillListener listener) throws RemoteException;

	/**
	 * @return apiversion (int), bill_packagename and activity_class of the purchase screen
	 */
	Bundle getBuyIntent(int version, String packageName, String sku, String developerPayload) throws RemoteException;

	public static abstract class Stub {
		public static final String DESCRIPTOR = "oms.mmc.pay.gmpay.plugin.IMMCBillingService";

		/**
		 * The service behind the binder, or null when the binder does not carry one.
		 */
		public static IMMCBillingService asInterface(IBinder obj) {
			// A null binder, such as when the service is not connected, gives null.
			if (obj == null) {
				return null;
			}
			// Only a binder living in this process returns its local interface. A binder from
			// another process gives null here, and no proxy is built.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMMCBillingService) {
				return (IMMCBillingService) iin;
			}
			return null;
		}
	}
}

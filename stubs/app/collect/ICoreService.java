// Stand-in for the analytics SDK's core service interface (AIDL-style, in-process only): the calls
// that ThemeManager makes on the service it finds under the name "xAlex".
package app.collect;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICoreService extends IInterface {

    long getValue(int key) throws RemoteException;

    void send(Bundle data) throws RemoteException;

    void report(int key, int value) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isEnabledFor(int key) throws RemoteException;

    boolean isReady() throws RemoteException;

    void addListener(Settings2.Listener listener) throws RemoteException;

    void setConfigClass(String className) throws RemoteException;

    /** Local Binder side of the interface. The service lives in the app's own process, so there is no proxy. */
    abstract class Stub extends Binder implements ICoreService {
        private static final String DESCRIPTOR = "app.collect.ICoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service held by the binder, or null when there is none. */
        public static ICoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICoreService ? (ICoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Defines a Binder contract for querying and applying themes across processes. Stub.asInterface
 * picks a local implementation or wraps a remote binder in Proxy. Each Proxy method writes the
 * descriptor token and any string argument into a Parcel, calls transact, then reads the reply. On
 * the receiving side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the matching abstract method, and writes a no-exception header followed by the result.
 * Reordering arguments or changing a reply type needs both sides changed together, because the
 * parcel layout is positional.
 */
package app.collect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface under a fixed descriptor string. Transaction codes 1 to 6 map to the methods in
 * declaration order, and Stub and Proxy must agree on them.
 */
public interface IThemeExternal extends IInterface {

    /**
     * Sent as code 1 with no arguments; the reply carries a single int after the exception header.
     */
    int getVersion() throws RemoteException;

    /**
     * Sent as code 2 with one string argument; ThemeQuery.getOwnStatus passes a ThemeRef JSON
     * string here.
     */
    int getStatus(String feature) throws RemoteException;

    /**
     * Sent as code 3; ThemeQuery.isOwnThemeApplied parses the returned string with
     * ThemeRef.fromJson.
     */
    String getInfo() throws RemoteException;

    /**
     * Sent as code 4; ThemeQuery.isThemeActive treats only the value 1 as active.
     */
    int getState() throws RemoteException;

    /**
     * Sent as code 5 with one string argument, which ThemeQuery fills with ThemeRef JSON.
     */
    int queryStatus(String feature) throws RemoteException;

    /**
     * Sent as code 6 with the JSON form of the theme to apply; the int reply is passed straight
     * back to ThemeQuery.applyTheme callers.
     */
    int applyTheme(String themeRef) throws RemoteException;

    /**
     * Server-side base class: a subclass implements the six methods, and onTransact unpacks each
     * incoming call and forwards it to them.
     */
    public abstract static class Stub extends Binder implements IThemeExternal {

        /**
         * Returns the local object when the binder lives in this process, otherwise a Proxy that
         * marshals calls. A null binder gives null.
         */
        public static IThemeExternal asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // The instanceof test also rejects a local interface of some other type registered
                // under the same descriptor, which then gets wrapped in a Proxy instead.
                IInterface iin = obj.queryLocalInterface("com.lanvavik.theme.ThemeExternal");
                return iin != null
                        && iin instanceof IThemeExternal ? (IThemeExternal) iin
                        : new IThemeExternal.Stub.Proxy(obj);
            }
        }

        /**
         * Each case checks the interface token first, so a caller with a different descriptor
         * fails in enforceInterface. The no-exception header is written before the result to match
         * readException in Proxy.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // The system uses this code to ask for the descriptor, so it is answered without
                // an interface token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.lanvavik.theme.ThemeExternal");

                    return true;
                case 1:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    int _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);

                    return true;
                case 2:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    // Read at the same position where Proxy.getStatus wrote it, directly after the
                    // token; a null string written by the proxy arrives here as null.
                    String _arg1 = data.readString();
                    int _result1 = this.getStatus(_arg1);
                    reply.writeNoException();
                    reply.writeInt(_result1);

                    return true;
                case 3:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    String _result2 = this.getInfo();
                    reply.writeNoException();
                    reply.writeString(_result2);

                    return true;
                case 4:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    int _result3 = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result3);

                    return true;
                case 5:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    String _arg2 = data.readString();
                    int _result4 = this.queryStatus(_arg2);
                    reply.writeNoException();
                    reply.writeInt(_result4);

                    return true;
                case 6:
                    data.enforceInterface("com.lanvavik.theme.ThemeExternal");

                    String _arg3 = data.readString();
                    int _result5 = this.applyTheme(_arg3);
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                // Any code outside 1 to 6 and the descriptor query is passed to Binder's default
                // handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side stub that turns each interface method into a synchronous transaction on the
         * wrapped binder.
         */
        static final class Proxy implements IThemeExternal {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public int getVersion() throws RemoteException {
                // Both parcels come from the shared pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    // The token must come first, because the receiving onTransact calls
                    // enforceInterface before reading any argument.
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // remote side has filled the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Consumes the header written by writeNoException; if the remote side reported
                    // an exception instead, it is rethrown here and the int is never read.
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int getStatus(String feature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    // Written after the token, matching the readString in case 2 of onTransact.
                    _data.writeString(feature);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public String getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            /**
             * Returns the wrapped remote binder, so the proxy can be passed on or compared by
             * binder identity.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int queryStatus(String feature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    _data.writeString(feature);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            public int applyTheme(String themeRef) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.theme.ThemeExternal");
                    _data.writeString(themeRef);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }
    }
}

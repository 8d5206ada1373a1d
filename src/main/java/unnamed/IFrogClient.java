/*
 * Defines a four-call Binder interface that sends log events and user and device IDs to another
 * component, usually in another process. Stub is the receiving side: implementations extend it,
 * and onTransact unpacks each parcel and calls the matching method. Proxy is the calling side:
 * each method writes the interface token and its argument into a pooled parcel, sends it with its
 * code and rethrows any exception reported in the reply. asInterface chooses between a local
 * object and a new Proxy for a given binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bramenia.android.frog.model.FrogData;

/**
 * Binder interface for a logging client. Transaction codes 1 to 4 (logEvent, flush, setUserId,
 * setDeviceId) must match between Stub and Proxy.
 */
public interface IFrogClient extends IInterface {

    public static abstract class Stub extends Binder implements IFrogClient {
        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and calls it directly.
            attachInterface(this, Proxy.DESCRIPTOR);
        }

        public static IFrogClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Proxy.DESCRIPTOR);
            // A local IFrogClient is returned as it is, which avoids parceling; otherwise, as for
            // a binder from another process, calls go through a new Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IFrogClient)) ? new Proxy(iBinder) : (IFrogClient) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects parcels whose interface token differs from DESCRIPTOR, the token
                    // the proxy writes first.
                    data.enforceInterface(Proxy.DESCRIPTOR);
                    // The leading int mirrors Proxy.logEvent: 0 means a null event, and any other
                    // value means a FrogData follows in the parcel.
                    logEvent(data.readInt() != 0 ? FrogData.CREATOR.createFromParcel(data) : null);
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(Proxy.DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(Proxy.DESCRIPTOR);
                    setUserId(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(Proxy.DESCRIPTOR);
                    setDeviceId(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Answers the interface-descriptor query with DESCRIPTOR; unknown codes go to
                    // Binder.
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(Proxy.DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IFrogClient {
            public static final String DESCRIPTOR = "com.bramenia.android.frog.IFrogClient";

            /**
             * Binder of the receiving Stub; every transact call and asBinder use it.
             */
            public IBinder remote;

            @Override
            public void setUserId(String userId) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userId);
                    // Flag 0 makes a two-way call that blocks until the other side replies.
                    remote.transact(3, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply, and
                    // returns normally after writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void logEvent(FrogData frogData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag goes before the payload so that a null event can be sent;
                    // this write order must match what Stub reads.
                    if (frogData != null) {
                        data.writeInt(1);
                        frogData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDeviceId(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void flush() throws RemoteException;

    void logEvent(FrogData frogData) throws RemoteException;

    void setDeviceId(String deviceId) throws RemoteException;

    void setUserId(String userId) throws RemoteException;
}

package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bramenia.android.frog.model.FrogData;

/**
 * Binder interface for a logging client. Transaction codes 1 to 4 (logEvent, flush, setUserId,
 * setDeviceId) must match between Stub and Proxy2.
 */
public interface IFrogClient extends IInterface {

    public static abstract class Stub extends Binder implements IFrogClient {
        public Stub() {
            attachInterface(this, Proxy2.Descriptor0);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy that
         * marshals calls. Null binder gives null.
         */
        public static IFrogClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Proxy2.Descriptor0);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IFrogClient)) ? new Proxy2(iBinder) : (IFrogClient) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // Rejects parcels whose interface token differs from Descriptor0, the token
                    // the proxy writes first.
                    parcel.enforceInterface(Proxy2.Descriptor0);
                    // A leading int flag of 0 means the proxy sent a null FrogData.
                    logEvent(parcel.readInt() != 0 ? FrogData.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface(Proxy2.Descriptor0);
                    flush();
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface(Proxy2.Descriptor0);
                    setUserId(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface(Proxy2.Descriptor0);
                    setDeviceId(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                default:
                    // Answers the interface-descriptor query with Descriptor0; unknown codes go to
                    // Binder.
                    if (i == INTERFACE_TRANSACTION) {
                        parcel2.writeString(Proxy2.Descriptor0);
                        return true;
                    }
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side proxy: each call writes the token and arguments, then transacts
         * synchronously (flags 0) and waits for the reply.
         */
        public static class Proxy2 implements IFrogClient {
            public static final String Descriptor0 = "com.bramenia.android.frog.IFrogClient";

            public IBinder remote;

            @Override
            public void setUserId(String userId) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Descriptor0);
                    parcelObtain.writeString(userId);
                    remote.transact(3, parcelObtain, parcelObtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    parcelObtain2.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when the transaction
                    // throws.
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            public Proxy2(IBinder remote1) {
                this.remote = remote1;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void logEvent(FrogData frogData) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Descriptor0);
                    // Writes presence flag 1 or 0 before the data so the Stub can rebuild a null
                    // argument.
                    if (frogData != null) {
                        parcelObtain.writeInt(1);
                        frogData.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    remote.transact(1, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void setDeviceId(String deviceId) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Descriptor0);
                    parcelObtain.writeString(deviceId);
                    remote.transact(4, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Descriptor0);
                    remote.transact(2, parcelObtain, parcelObtain2, 0);
                    parcelObtain2.readException();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }

    void flush() throws RemoteException;

    void logEvent(FrogData frogData) throws RemoteException;

    void setDeviceId(String str) throws RemoteException;

    void setUserId(String str) throws RemoteException;
}

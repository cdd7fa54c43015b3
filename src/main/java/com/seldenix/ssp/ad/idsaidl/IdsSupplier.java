/*
 * Client-side Binder proxy for a remote service that supplies a device identifier string.
 * IdsSupplierProxy wraps an IBinder from a bound service. getId writes the interface token into a
 * fresh Parcel, sends transaction code 3 as a blocking call, rethrows any exception the service
 * wrote, reads the string and recycles both parcels in finally. Checked exceptions such as
 * RemoteException surface unchecked through rethrow.
 */
package com.seldenix.ssp.ad.idsaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IdsSupplier extends IInterface {
    String getId();

    abstract class IdsSupplierStub extends Binder implements IdsSupplier {
        public static final int DEFAULT_IMPL = 0;

        public static class IdsSupplierProxy implements IdsSupplier {
            public IBinder remote;

            public IdsSupplierProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getId() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.android.creator.IdsSupplier");
                        if (!this.remote.transact(3, data, reply, 0)) {
                            int defaultImpl = IdsSupplierStub.DEFAULT_IMPL;
                        }
                        // The exception header is read first; skipping this step would make
                        // readString consume the header instead of the identifier.
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

            // Rethrows checked exceptions (e.g. RemoteException) without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The erased generic cast lets a checked exception pass without a throws clause.
                throw (T) thrown;
            }
        }
    }
}

/*
 * Defines a Binder interface that reports an identifier string and whether that identifier is
 * supported, plus a client-side Proxy that wraps a remote IBinder. Each Proxy call writes the
 * interface token into a fresh request parcel and makes a synchronous transact with a fixed code.
 * It then rethrows any exception the service wrote and reads the result before recycling both
 * parcels.
 */
package com.seldenix.ssp.ad.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface DeviceIdService extends IInterface {
    String getOaid();

    boolean isSupported();

    abstract class Stub extends Binder implements DeviceIdService {
        public static final int NO_TRANSACTION = 0x00000000;

        /**
         * Client stub: each method becomes a transact on remote, so remote must lead to a service
         * that uses the same token and transaction codes.
         */
        public static class Proxy implements DeviceIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    String result;
                    try {
                        // The remote side expects this exact descriptor as the first entry in the
                        // request parcel.
                        parcel.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                        if (!remote.transact(1, parcel, reply, NO_TRANSACTION)) {
                            int ignored = NO_TRANSACTION;
                        }
                        // Throws here if the service wrote an exception, before any result is
                        // read.
                        reply.readException();
                        result = reply.readString();
                    } finally {
                        // Runs even when transact or readException throws, so both pooled parcels
                        // go back in every path.
                        reply.recycle();
                        parcel.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public boolean isSupported() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    boolean result;
                    try {
                        parcel.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                        if (!remote.transact(3, parcel, reply, NO_TRANSACTION)) {
                            int ignored = NO_TRANSACTION;
                        }
                        reply.readException();
                        // The service sends the boolean as an int, and any nonzero value means
                        // true.
                        result = 0 != reply.readInt();
                    } finally {
                        reply.recycle();
                        parcel.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // rethrows checked exceptions such as RemoteException unchanged
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}

/*
 * Client-side Binder proxy for a remote identifier service that answers a support query and an
 * identifier query. MsaIdProxy sends each call over the wrapped IBinder: a fresh data Parcel
 * carries the interface token, transact blocks until the reply arrives, and any exception written
 * by the service is rethrown before the result is read. Both parcels are recycled in finally. The
 * token must match what the service side expects, or the service rejects the call. Checked
 * exceptions reach callers unchecked through rethrow.
 */
package com.seldenix.ssp.ad.msaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface MsaIdInterface extends IInterface {
    abstract class MsaIdStub extends Binder implements MsaIdInterface {
        public static final int DEFAULT_IMPL = 0;

        public static class MsaIdProxy implements MsaIdInterface {
            public IBinder remote;

            public MsaIdProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isSupported() {
                try {
                    boolean supported = true;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                        // Code 1 is the support query; flags 0 means a normal two-way call, not a
                        // oneway call.
                        if (!this.remote.transact(1, data, reply, 0)) {
                            int defaultImpl = MsaIdStub.DEFAULT_IMPL;
                        }
                        reply.readException();
                        // Only an int of 0 yields false; for example, a reply of 1 or -1 yields
                        // true.
                        if (reply.readInt() == 0) {
                            supported = false;
                        }
                        return supported;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

            @Override
            public String getId() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                        // Code 3 returns the identifier; the string may be null if the service
                        // wrote null.
                        if (!this.remote.transact(3, data, reply, 0)) {
                            int defaultImpl = MsaIdStub.DEFAULT_IMPL;
                        }
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        // Recycling in finally returns both parcels to the pool even when transact
                        // or a read throws.
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

            // Rethrows checked exceptions (e.g. RemoteException) without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    String getId();

    boolean isSupported();
}

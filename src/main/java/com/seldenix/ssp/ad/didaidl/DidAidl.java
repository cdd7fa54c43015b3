/*
 * Client-side Binder proxy for a remote service that reports whether a device identifier is
 * available and returns it. A caller wraps an IBinder from a bound service in DidAidlProxy. Each
 * call obtains a request and a reply Parcel, writes the interface token, sends a fixed transaction
 * code and reads back any remote exception before the result. Both parcels are recycled in
 * finally. Checked exceptions from transact reach callers unchecked through rethrow, so no throws
 * clause is needed.
 */
package com.seldenix.ssp.ad.didaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface DidAidl extends IInterface {

    abstract class DidAidlStub extends Binder implements DidAidl {
        public static final int DEFAULT_IMPL = 0;

        public static class DidAidlProxy implements DidAidl {
            /**
             * The Binder handle that every call is sent through; asBinder returns it unchanged.
             */
            public IBinder remote;

            public DidAidlProxy(IBinder iBinder) {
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
                        data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                        // Transaction code 1 is the support query; flags 0 makes this a blocking
                        // two-way call that waits for the reply.
                        if (!this.remote.transact(1, data, reply, 0)) {
                            int defaultImpl = DidAidlStub.DEFAULT_IMPL;
                        }
                        // Must run before the result is read: if the service wrote an exception
                        // header, it is rethrown here instead of being misread as data.
                        reply.readException();
                        // The service encodes the flag as an int; any non-zero value means
                        // supported, and only 0 means not.
                        if (reply.readInt() == 0) {
                            supported = false;
                        }
                        return supported;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable th) {
                    // rethrow never returns normally; the throw keyword only tells the compiler
                    // that the method ends here.
                    throw rethrow(th);
                }
            }

            @Override
            public String getId() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                        // Code 3 asks for the identifier string; readString may give null if the
                        // service wrote none.
                        if (!this.remote.transact(3, data, reply, 0)) {
                            int defaultImpl = DidAidlStub.DEFAULT_IMPL;
                        }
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
                throw (T) thrown;
            }
        }
    }

    String getId();

    boolean isSupported();
}

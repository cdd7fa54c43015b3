/*
 * STAND-IN: a vendor OAID service (Lenovo/ZUI, ASUS, Freeme/creator, MSA) that com.seldenix.ssp.ad's
 * OAID proxies talk to through an IBinder. One local Binder per interface descriptor: the getOAID
 * transaction replies the OAID string, the isSupport transaction replies 1.
 */
package stubs.seldenix;

import android.os.Binder;
import android.os.Parcel;

public class OaidService extends Binder {
    private final String descriptor;
    private final int oaidCode;
    private final int supportCode;
    private final String oaid;

    public OaidService(String descriptor, int oaidCode, int supportCode, String oaid) {
        this.descriptor = descriptor;
        this.oaidCode = oaidCode;
        this.supportCode = supportCode;
        this.oaid = oaid;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(descriptor);
        reply.writeNoException();
        if (code == oaidCode) {
            reply.writeString(oaid);
        } else if (code == supportCode) {
            reply.writeInt(1);
        } else {
            return false;
        }
        return true;
    }
}

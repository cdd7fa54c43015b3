package com.seldenix.ssp.ad.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldenix.ssp.ad.didaidl.DidAidl;
import com.seldenix.ssp.ad.idsaidl.IdsSupplier;
import com.seldenix.ssp.ad.msaidl.MsaIdInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.seldenix.OaidService;

@RunWith(RobolectricTestRunner.class)
public class OaidProxyTest {

    @Test
    public void eachVendorProxyReadsOaidAndSupportFromItsBinder() {
        // Each proxy sits over a binder that declares that vendor's interface descriptor. The
        // proxy must read back the id the binder was given.
        DeviceIdService zui = new DeviceIdService.Stub.Proxy(
                new OaidService("com.zui.deviceidservice.IDeviceidInterface", 1, 3, "zui-oaid"));
        assertEquals("zui-oaid", zui.getOaid());
        assertTrue(zui.isSupported());

        DidAidl asus = new DidAidl.DidAidlStub.DidAidlProxy(
                new OaidService("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, 1, "asus-oaid"));
        assertEquals("asus-oaid", asus.getId());
        assertTrue(asus.isSupported());

        // This supplier is checked for its id only, not for support.
        IdsSupplier creator = new IdsSupplier.IdsSupplierStub.IdsSupplierProxy(
                new OaidService("com.android.creator.IdsSupplier", 3, -1, "creator-oaid"));
        assertEquals("creator-oaid", creator.getId());

        MsaIdInterface msa = new MsaIdInterface.MsaIdStub.MsaIdProxy(
                new OaidService("com.bun.lib.MsaIdInterface", 3, 1, "msa-oaid"));
        assertEquals("msa-oaid", msa.getId());
        assertTrue(msa.isSupported());
    }
}

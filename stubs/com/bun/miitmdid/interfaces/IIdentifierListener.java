/*
 * Stand-in for the MSA device-identifier SDK (a device service, not rebuilt here): it accepts only
 * a certificate in PEM form, and answers with ids made once on this device, supported only after
 * an accepted certificate.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}

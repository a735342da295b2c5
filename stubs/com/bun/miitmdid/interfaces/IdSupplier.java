// Stand-in for the MSA OAID SDK (vendor aar with native lib msaoaidsec): the device id supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}

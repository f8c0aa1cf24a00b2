package com.digisigner.core.service;

/**
 * Key store types; toString() gives the JCA key store type name.
 */
public enum KeyStoreTypeEnum {
    PKCS12("PKCS12"),
    PKCS11("PKCS11"),
    WINDOWS_MY("Windows-MY"),
    WINDOWS_ROOT("Windows-ROOT");

    private final String jcaName;

    KeyStoreTypeEnum(String jcaName) {
        this.jcaName = jcaName;
    }

    @Override
    public String toString() {
        return jcaName;
    }
}

package com.digisigner.gui.common.keystore;

/**
 * Kinds of key store the user can add.
 */
public enum UserKeyStoreTypeEnum {
    WINDOWS_MY,
    DEMO,
    FILE,
    TOKEN
}

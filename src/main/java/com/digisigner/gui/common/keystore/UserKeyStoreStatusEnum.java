package com.digisigner.gui.common.keystore;

/**
 * Load state of a user key store.
 */
public enum UserKeyStoreStatusEnum {
    NOT_LOADED,
    LOADED,
    LOADING_FAILED
}

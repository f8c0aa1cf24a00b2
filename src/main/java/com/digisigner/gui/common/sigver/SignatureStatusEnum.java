package com.digisigner.gui.common.sigver;

/**
 * Validation state of one signature of the open document.
 */
public enum SignatureStatusEnum {
    NOT_VALIDATED,
    VALIDATED,
    VALIDATION_FAILED
}

package com.digisigner.core.service;

/**
 * Certification levels of a signed PDF document.
 */
public enum CertificationLevelEnum {
    NOT_CERTIFIED,
    CERTIFIED_NO_CHANGES_ALLOWED,
    CERTIFIED_FORM_FILLING,
    CERTIFIED_FORM_FILLING_AND_ANNOTATIONS
}

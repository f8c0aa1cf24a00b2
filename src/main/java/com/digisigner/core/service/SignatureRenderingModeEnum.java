package com.digisigner.core.service;

/**
 * What a visible signature shows beside its text.
 */
public enum SignatureRenderingModeEnum {
    NAME_AND_TEXT,
    ONLY_TEXT,
    GRAPHIC_AND_TEXT
}

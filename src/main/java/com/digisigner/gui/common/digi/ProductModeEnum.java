package com.digisigner.gui.common.digi;

/**
 * Product modes: the free mode and PRO.
 */
public enum ProductModeEnum {
    FREE,
    PRO
}

package com.digisigner.gui.common.digi;

/**
 * Operating systems the program tells apart.
 */
public enum OSEnum {
    WINDOWS,
    MAC_OS_X,
    LINUX,
    OTHER
}

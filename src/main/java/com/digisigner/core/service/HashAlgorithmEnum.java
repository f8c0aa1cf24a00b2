package com.digisigner.core.service;

/**
 * Signature hash algorithms; the names are accepted by MessageDigest and by iText's PdfPKCS7.
 */
public enum HashAlgorithmEnum {
    SHA1,
    SHA256,
    SHA384,
    SHA512
}

package com.fenmebex.docconverter.exceptions;

/**
 * A stored server path that cannot be read back.
 */
public class CryptException extends RuntimeException {
}

package com.torvonix.misc;

/**
 * Empty placeholder class.
 */
public final class EmptyHolder {
}

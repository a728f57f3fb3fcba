/*
 * A plain two-value enum; its constants are all it defines.
 */
package com.calnorix.templateproject.utils;

/**
 * Which side of a bitmap a resize keeps at the given size.
 */
public enum SizeScaleType {
    WIDTH, HEIGHT
}

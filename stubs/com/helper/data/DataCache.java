package com.helper.data;

/**
 * Stand-in for a library data cache; the real library is not served by any registry here. The
 * player only declares a field of this type.
 */
public class DataCache {
}

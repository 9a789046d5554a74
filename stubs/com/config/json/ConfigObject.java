package com.config.json;

/**
 * Stand-in for a library configuration object; the real library is not served by any registry
 * here. The player only declares fields of this type.
 */
public class ConfigObject {
}

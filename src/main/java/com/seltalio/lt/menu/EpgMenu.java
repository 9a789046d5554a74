/*
 * Declares a public class with no fields, constructors or methods beyond the defaults.
 */
package com.seltalio.lt.menu;

public class EpgMenu {
}

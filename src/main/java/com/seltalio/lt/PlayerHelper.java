/*
 * An empty class: it declares no fields or methods.
 */
package com.seltalio.lt;

public class PlayerHelper {
}

/*
 * Stand-in for Adobe AIR's FREInvalidObjectException.
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}

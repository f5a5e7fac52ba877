/*
 * Declares an empty marker type with no fields or methods.
 */
package com.torrino.pagaar;

public class DataBindingInfo {
}

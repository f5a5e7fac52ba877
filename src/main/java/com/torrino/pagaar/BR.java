/*
 * Holds the binding id table, whose only entry, _all, is zero.
 */
package com.torrino.pagaar;

public class BR {
  public static final int _all = 0;
}

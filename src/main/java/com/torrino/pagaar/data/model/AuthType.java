/*
 * Lists the authentication flows: login, sign-up, or none.
 */
package com.torrino.pagaar.data.model;

public enum AuthType {
    LOGIN, SIGN_UP, NONE
}

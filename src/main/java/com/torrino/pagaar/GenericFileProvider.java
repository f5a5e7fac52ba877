/*
 * Subclasses FileProvider unchanged, inheriting all of its file-sharing behaviour.
 */
package com.torrino.pagaar;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

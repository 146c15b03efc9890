/*
 * Subclasses AndroidX FileProvider without adding or overriding anything.
 */
package com.eldarex.smartseller.utilities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

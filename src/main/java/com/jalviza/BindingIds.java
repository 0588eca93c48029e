/*
 * Holds the binding variable id for fileModel, matching the mapper's name table.
 */
package com.jalviza;

public class BindingIds {
    public static final int fileModel = 1;
}

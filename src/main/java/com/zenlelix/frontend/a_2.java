/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.zenlelix.frontend;

public final class a_2 {}

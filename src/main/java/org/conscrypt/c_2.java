/*
 * Public interface that declares no methods at all.
 */
package org.conscrypt;

public interface c_2 {}

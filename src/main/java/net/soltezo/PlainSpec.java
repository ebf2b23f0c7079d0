/*
 * Marker interface with no members of its own, extending BaseSpec directly.
 */
package net.soltezo;

public interface PlainSpec extends BaseSpec {
}

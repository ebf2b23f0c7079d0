/*
 * Marker interface with no members of its own; every HostSpec is a RouteSpec.
 */
package net.soltezo;

public interface HostSpec extends RouteSpec {
}

/*
 * Marker interface with no members of its own, making every TunnelSpec a HostSpec.
 */
package net.soltezo;

public interface TunnelSpec extends HostSpec {

}

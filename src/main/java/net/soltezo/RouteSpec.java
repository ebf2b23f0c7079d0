/*
 * Marker interface with no members of its own; HostSpec builds on it.
 */
package net.soltezo;

public interface RouteSpec extends BaseSpec {

}

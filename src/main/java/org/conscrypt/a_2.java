/*
 * Abstract SSLSocket subtype, also declared AutoCloseable, adding no members.
 */
package org.conscrypt;

import javax.net.ssl.SSLSocket;

abstract class a_2 extends SSLSocket implements AutoCloseable {}

/*
 * Declares a REST server type that adds nothing to RestServer and inherits all its behavior.
 */
package com.ixbenex.aurora;

import com.ixbenex.rest.RestServer;

public class AuroraRestServer extends RestServer {

}

package net.pelvovan;

import java.util.concurrent.ConcurrentHashMap;

import util.ArgChecks;

/**
 * Maximum number of connections per route.
 */
public final class PoolConfig implements RouteLimit {

    private final ConcurrentHashMap routes;

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    private volatile int maxPerRoute;


    /**
     * Runs the value through the same check as the setter. The no-argument constructor uses 2.
     */
    public PoolConfig(final int maxPerRoute) {
        super();
        this.routes = new ConcurrentHashMap();
        setMaxPerRoute(maxPerRoute);
    }


    public PoolConfig() {
        this(2);
    }


    /**
     * Sets the maximum number of connections allowed per route.
     */
    public void setMaxPerRoute(final int maxPerRoute) {
        ArgChecks.check(maxPerRoute, "Defautl max per route");
        this.maxPerRoute = maxPerRoute;
    }


    @Override
    public String toString() {
        // Prints only the route map, not maxPerRoute.
        return routes.toString();
    }

}

/*
 * Abstract credentials type built from an AuthToken; withScopes ignores its collection and returns
 * the same builder so calls can be chained.
 */
package app.auth;

import java.util.Collection;

public abstract class TokenRequestBuilder extends TokenCredentials {

    private static final RuntimeInfo runtimeInfo = new RuntimeInfo();

    public TokenRequestBuilder(AuthToken token) {
        super(token);
    }

    public TokenRequestBuilder withScopes(Collection collection) {
        return this;
    }
}

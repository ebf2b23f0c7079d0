/*
 * Holds a token string and an optional expiration instant, keeping the expiry as epoch
 * milliseconds so a caller's Date cannot change it afterwards, and getExpirationTime builds a new
 * Date on every call. Equality, hashing and toString all use both fields, and a null expiry is
 * allowed throughout.
 */
package app.auth;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Immutable auth token
 */
public class AuthToken implements Serializable {

    private final String tokenValue;

    /**
     * Null means the token has no expiration; a Long is kept rather than a Date so that no shared
     * mutable object backs this field.
     */
    private final Long expirationTimeMillis;

    public AuthToken(String tokenValue, Date expirationTime) {
        this.tokenValue = tokenValue;
        this.expirationTimeMillis = expirationTime == null ? null : expirationTime.getTime();
    }

    public Date getExpirationTime() {
        return expirationTimeMillis == null ? null : new Date(expirationTimeMillis);
    }

    public String getTokenValue() {
        return tokenValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        AuthToken other = (AuthToken) obj;
        // Two tokens are equal only when the values match and the expiries match, where two null
        // expiries count as matching.
        return Objects.equals(this.tokenValue, other.tokenValue)
                && Objects.equals(this.expirationTimeMillis, other.expirationTimeMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tokenValue, expirationTimeMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tokenValue", tokenValue)
                .add("expirationTimeMillis", expirationTimeMillis)
                .toString();
    }
}

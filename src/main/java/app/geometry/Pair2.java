package app.geometry;

import util.ValuePair;

public class Pair2 {

    Object first;
    Object second;

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public void set(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Only a ValuePair ever compares equal here; a Pair2 never equals another Pair2, not even
        // itself.
        if (!(o instanceof ValuePair)) {
            return false;
        }
        ValuePair p = (ValuePair) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR makes the hash symmetric, so (a, b) and (b, a) hash the same, and (a, a) always
        // hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}

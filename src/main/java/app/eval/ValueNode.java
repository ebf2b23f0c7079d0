/*
 * Contract for a node that reports its type reference, evaluates itself in an EvalContext and
 * exposes Boolean and Double views; DefaultValues.fallback ignores both arguments and returns
 * NullValue.INSTANCE.
 */
package app.eval;

import evaluation.EvalContext;
import reference.ValueReference;
import values.NullValue;

public interface ValueNode {

    ValueReference getTypeReference();

    Object evaluate(EvalContext context);

    Boolean getBooleanValue();

    Double getDoubleValue();

    public abstract class DefaultValues {
        public static Object fallback(ValueNode node, EvalContext context) {
            return NullValue.INSTANCE;
        }
    }
}

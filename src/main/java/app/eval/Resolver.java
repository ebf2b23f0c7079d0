/*
 * Contract for computing a value from a context map and expression nodes within an evaluation
 * context.
 */
package app.eval;

import expression.Expression;
import evaluation.EvalContext;

import java.util.Map;

public interface Resolver {

  Object resolve(Map context, Expression expression, Expression contextNode, EvalContext evaluatorContext);

}

/*
 * Serializable base whose final toString renders the instance through AppLog.renderLambdaToString
 * and fails if that returns null.
 */
package app.base;

import java.io.Serializable;

public abstract class Stringified implements Serializable {
    /**
     * The arity argument is ignored.
     */
    public Stringified(int arity) {
    }

    @Override
    public final String toString() {
        ReflectionHolder.instance.getClass();
        String lambdaToString = AppLog.renderLambdaToString(this);
        Intrinsics.checkNotNullExpressionValue(lambdaToString, "renderLambdaToString(this)");
        return lambdaToString;
    }
}

/*
 * A generic two-argument function whose operands and result may each have a different type.
 */
package com.cydero.functional;

public interface BinaryOperator<T, U, V> {
    public abstract V evaluate(T op1, U op2);
}

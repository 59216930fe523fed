/*
 * Declares an object that exposes an identification value, along with shared function objects for
 * reading that value and for building predicates that match objects by it. The two nested function
 * classes are combined into a third constant that matches objects sharing another object's
 * identification.
 */
package com.cydero.functional;

import com.android.internal.util.Predicate;

public interface Identifiable<T> {

    public static final GetIdentificationFunction GET_IDENTIFICATION_FUNCTION =
            new GetIdentificationFunction();

    public static final IdentificationEqualsValuePredicateFunction IDENTIFICATION_EQUALS_VALUE_PREDICATE_FUNCTION =
            new IdentificationEqualsValuePredicateFunction();

    /**
     * GET_IDENTIFICATION_FUNCTION runs first, so evaluating with an Identifiable yields a
     * predicate that matches any Identifiable whose identification equals that object's
     * identification.
     */
    public static final Function<Identifiable, Predicate<Identifiable>>
        IDENTIFICATION_EQUALS_IDENTIFICATION_PREDICATE_FUNCITON =
            FP.composeFunctions(IDENTIFICATION_EQUALS_VALUE_PREDICATE_FUNCTION,
                                GET_IDENTIFICATION_FUNCTION);

    public T getIdentification();

    static class GetIdentificationFunction<T> implements Function<Identifiable<T>, T> {
        @Override
        public T evaluate(final Identifiable<T> t) {
            return t.getIdentification();
        }
    }

    static class IdentificationEqualsValuePredicateFunction<T> implements Function<T, Predicate<Identifiable<T>>> {
        @Override
        public Predicate<Identifiable<T>> evaluate(final T t) {
            return new Predicate<Identifiable<T>>() {
                @Override
                public boolean apply(Identifiable<T> identifiable) {
                    // equals is called on the candidate's identification, so a candidate with a
                    // null identification throws NullPointerException.
                    return identifiable.getIdentification().equals(t);
                }
            };
        }
    }
}

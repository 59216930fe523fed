/*
 * Static helpers for mapping, filtering, zipping, folding, composing and currying functions, and
 * for combining predicates. Most operations exist both as a static method and as a singleton
 * Function or BinaryOperator that forwards to it, so the operations themselves can be passed to
 * map, zipWith or the folds. Collection helpers build new ArrayList or HashMap results in
 * iteration order. The function builders return anonymous objects that capture their arguments and
 * do no work until evaluated. Predicate combination folds the and or or operator over the
 * predicates with foldl1, and falls back to TRUE_PREDICATE or FALSE_PREDICATE when none are given.
 */
package com.cydero.functional;

import android.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FP {
    private static final String TAG = FP.class.getName();

    /**
     * Raw-typed, so one instance fits any type; it seeds the variadic composeFunctions and fills
     * the unchanged side in injectFirst and injectSecond.
     */
    public static final IdentityFunction IDENTITY_FUNCTION = new IdentityFunction();
    public static class IdentityFunction<T> implements Endomorphism<T> {
        @Override
        public T evaluate(final T index) {
            return index;
        }
    }

    /**
     * Evaluating with t gives a function that ignores its argument and always returns t, so the
     * result with 7 returns 7 for any input.
     */
    public static final ConstantFunction CONSTANT_FUNCTION = new ConstantFunction();
    public static class ConstantFunction<T> implements Function<T, Function<?, T>> {
        @Override
        public Function<?, T> evaluate(final T t) {
            return new Function<Object, T>() {
                @Override
                public T evaluate(Object object) {
                    return t;
                }
            };
        }
    }

    /**
     * Keeps input order and yields exactly one result per element; the ArrayList is presized to
     * the input size.
     */
    public static <T, U> List<U> map(
            final Function<? super T, ? extends U> f,
            final Collection<? extends T> ts) {
        final List<U> us = new ArrayList(ts.size());
        for (T t : ts) { us.add(f.evaluate(t)); }
        return us;
    }

    public static <T, U> List<U> map(
            final Function<? super T, ? extends U> f, final T[] ts) {
        final List<U> us = new ArrayList(ts.length);
        for (T t : ts) { us.add(f.evaluate(t)); }
        return us;
    }

    /**
     * Keeps every key and replaces its value with f applied to it; the key set is walked and each
     * value is looked up again. The result is a new HashMap.
     */
    public static <K, U, V> Map<K, V> applyCosliceMorphism(
            Function<? super U, ? extends V> f, Map<K, ? extends U> KUs) {
        Map<K, V> KVs = new HashMap();
        for (K k : KUs.keySet()) {
            KVs.put(k, f.evaluate(KUs.get(k)));
        }
        return KVs;
    }

    /**
     * Keeps the matching elements in their original order; an empty input or no match gives an
     * empty list.
     */
    public static <T> List<T> filter(
            final Predicate<? super T> condition,
            final Collection<? extends T> ts) {
        final List<T> filtered = new ArrayList();
        for (T t : ts) {
            if (condition.apply(t)) { filtered.add(t);}
        }
        return filtered;
    }

    /**
     * f runs only on elements that pass condition, so it never sees the rejected ones.
     */
    public static <T, U> List<U> partialMap(
            final Predicate<? super T> condition,
            final Function<? super T, ? extends U> f,
            final Collection<? extends T> ts) {
        final List<U> us = new ArrayList();
        for (T t : ts) {
            if (condition.apply(t)) { us.add(f.evaluate(t));}
        }
        return us;
    }

    /**
     * pf is passed as both the condition and the function, so its own test decides which elements
     * it maps.
     */
    public static <T, U> List<U> partialMap(
            final PartialFunction<T, U> pf,
            final Collection<? extends T> ts) {
        return partialMap(pf, pf, ts);
    }

    /**
     * Returns the first match in iteration order, or null when none matches; a matching null
     * element also yields null.
     */
    public static <T> T find(
            final Predicate<? super T> condition,
            final Collection<? extends T> ts) {
        for (T t : ts) {
            if (condition.apply(t)) { return t; }
        }
        return null;
    }

    public static <T> T find(
            final Predicate<? super T> condition,
            final T[] ts) {
        for (T t : ts) {
            if (condition.apply(t)) { return t; }
        }
        return null;
    }

    /**
     * Walks both iterators in step and stops at the shorter collection. Sizes 3 and 5 give 3
     * results, and the last 2 elements of the longer one are ignored.
     */
    public static <T, U, V> List<V> zipWith(
            final BinaryOperator<T, U, V> bop,
            final Collection<T> ts,
            final Collection<U> us) {
        final List<V> vs = new ArrayList();
        final int minLength = Math.min(ts.size(), us.size());

        final Iterator<T> tItr = ts.iterator();
        final Iterator<U> uItr = us.iterator();

        for (int i = 0; i < minLength; i++) {
            vs.add(bop.evaluate(tItr.next(), uItr.next()));
        }
        return vs;
    }

    public static final PairBinaryOperator PAIR_BINARY_OPERATOR = new PairBinaryOperator();
    public static class PairBinaryOperator<T, U> implements BinaryOperator<T, U, Pair<T, U>> {
        @Override
        public Pair<T, U> evaluate(T t, U u) {
            return new Pair(t, u);
        }
    }

    /**
     * Pairs elements position by position, truncated to the shorter input like zipWith.
     */
    public static <T, U> List<Pair<T, U>> zip(Collection<T> t, Collection<U> u) {
        return zipWith(PAIR_BINARY_OPERATOR, t, u);
    }

    /*
        functionalSplit applies two functions to the same input and pairs the results:
            ((T -> U), (T -> V)) -> (T -> (U,V))
        functionalCartesianProduct applies each function to its own component of a pair:
            ((T -> U), (V -> W)) -> ((T,V) -> (U,W))
         */
    public static <T, U, V> Function<T, Pair<U, V>> functionalSplit(
            final Function<T, U> tu,
            final Function<T, V> tv) {
        return new Function<T, Pair<U, V>>() {
            @Override
            public Pair<U, V> evaluate(T t) {
                // tu runs before tv, and both receive the same input on every call.
                final U u = tu.evaluate(t);
                final V v = tv.evaluate(t);
                return new Pair(u, v);
            }
        };
    }

    public static <T, U, V, W> Function<Pair<T,V>, Pair<U,W>> functionalCartesianProduct(
            final Function<T, U> tu,
            final Function<V,W> vw) {
        return new Function<Pair<T,V>, Pair<U, W>>() {
            @Override
            public Pair<U,W> evaluate(Pair<T,V> p) {
                // Each component is transformed independently, so tu never sees p.second and vw
                // never sees p.first.
                final U u = tu.evaluate(p.first);
                final W w = vw.evaluate(p.second);
                return new Pair(u,w);
            }
        };
    }

    public static final FunctionalSplitBinaryOperator FUNCTIONAL_SPLIT_BINARY_OPERATOR =
            new FunctionalSplitBinaryOperator();
    public static class FunctionalSplitBinaryOperator<T, U, V> implements BinaryOperator<
            Function<T, U>,
            Function<T, V>,
            Function<T, Pair<U, V>>> {
        @Override
        public Function<T, Pair<U, V>> evaluate(Function<T, U> op1, Function<T, V> op2) {
            return functionalSplit(op1, op2);
        }
    }

    public static final FunctionalCartesianProductBinaryOperator FUNCTIONAL_CARTESIAN_PRODUCT_BINARY_OPERATOR =
            new FunctionalCartesianProductBinaryOperator();
    public static class FunctionalCartesianProductBinaryOperator<T, U, V, W> implements BinaryOperator<
            Function<T, U>,
            Function<V, W>,
            Function<Pair<T,V>, Pair<U,W>>> {
        @Override
        public Function<Pair<T,V>, Pair<U,W>> evaluate(Function<T, U> op1, Function<V, W> op2) {
            return functionalCartesianProduct(op1, op2);
        }
    }

    /**
     * Transforms only the first component and passes the second through unchanged: with tv as x *
     * 10, (2, "a") becomes (20, "a").
     */
    public static <T, U, V> Function<Pair<T, U>, Pair<V, U>> injectFirst(Function<T,V> tv) {
        return functionalCartesianProduct(tv, IDENTITY_FUNCTION);
    }

    /**
     * Mirror of injectFirst: the first component stays as it is.
     */
    public static <T, U, V> Function<Pair<T, U>, Pair<T, V>> injectSecond(Function<U,V> uv) {
        return functionalCartesianProduct(IDENTITY_FUNCTION, uv);
    }


    public static final CurryFunction CURRY_FUNCTION = new CurryFunction();
    public static class CurryFunction<T, U, V> implements Function<
            Function<Pair<T, U>, V>,
            Function<T, Function<U, V>>
            > {
        @Override
        public Function<T, Function<U, V>> evaluate(Function<Pair<T, U>, V> tuv) {
            return curry(tuv);
        }
    }

    /**
     * curry(f).evaluate(t).evaluate(u) equals f.evaluate(new Pair(t, u)). tuv is not called until
     * both arguments are supplied, and a new Pair is built on every final call.
     */
    public static <T, U, V> Function<T, Function<U, V>> curry(
            final Function<Pair<T, U>, V> tuv) {
        return new Function<T, Function<U,V>>() {
            @Override
            public Function<U, V> evaluate(final T t) {
                return new Function<U, V>() {
                    @Override
                    public V evaluate(U u) {
                        return tuv.evaluate(new Pair<>(t,u));
                    }
                };
            }
        };
    }

    public static final UncurryFunction UNCURRY_FUNCTION = new UncurryFunction();
    public static class UncurryFunction<T, U, V> implements Function<
            Function<T, Function<U, V>>,
            Function<Pair<T, U>, V>> {
        @Override
        public Function<Pair<T, U>, V> evaluate(Function<T, Function<U, V>> tuv) {
            return uncurry(tuv);
        }
    }

    /**
     * Inverse of curry: applies tuv to the first component, then applies the returned function to
     * the second.
     */
    public static <T, U, V> Function<Pair<T, U>, V> uncurry(
            final Function<T, Function<U, V>> tuv) {
        return new Function<Pair<T, U>, V>() {
            @Override
            public V evaluate(final Pair<T,U> tu) {
                return tuv.evaluate(tu.first).evaluate(tu.second);
            }
        };
    }

    public static final UncurryBinaryOperatorFunction UNCURRY_BINARY_OPERATOR_FUNCTION =
            new UncurryBinaryOperatorFunction();
    public static class UncurryBinaryOperatorFunction<T, U, V> implements Function<
            BinaryOperator<T, U, V>,
            Function<Pair<T,U>, V>> {
        @Override
        public Function<Pair<T, U>, V> evaluate(BinaryOperator<T, U, V> t) {
            return uncurryBinaryOperator(t);
        }
    }

    /**
     * Lets a BinaryOperator be used where a Function on pairs is expected, by splitting the pair
     * into the two operands.
     */
    public static <T, U, V> Function<Pair<T, U>, V> uncurryBinaryOperator(
            final BinaryOperator<T, U, V> tuv) {
        return new Function<Pair<T, U>, V>() {
            @Override
            public V evaluate(Pair<T, U> tu) {
                return tuv.evaluate(tu.first, tu.second);
            }
        };
    }

    /**
     * Combines from left to right with the accumulator as the left operand.
     * ADDITION_BINARY_OPERATOR with 0 and [1, 2, 3] computes ((0 + 1) + 2) + 3 = 6, and an empty
     * collection returns acc unchanged.
     */
    public static <T, U> T foldl(
            final BinaryOperator<T, U, T> tuACC,
            final T acc,
            final Collection<U> us) {
        T tPrime = acc;
        for (U u : us) {
            tPrime = tuACC.evaluate(tPrime, u);
        }
        return tPrime;
    }

    /**
     * Copies and reverses the input so the last element is combined first, with the element as the
     * left operand. With subtraction, 0 and [1, 2, 3] give 1 - (2 - (3 - 0)) = 2. The input
     * collection itself is not reordered.
     */
    public static <T, U> U foldr(
            final BinaryOperator<T, U, U> tUAcc,
            final U acc,
            final Collection<T> ts) {
        U uPrime = acc;
        List<T> reversed = new ArrayList(ts);
        Collections.reverse(reversed);

        for (T t : reversed) {
            uPrime = tUAcc.evaluate(t, uPrime);
        }
        return uPrime;
    }

    /**
     * The first element seeds the result, so a single element is returned without calling tTT. An
     * empty collection throws RuntimeException.
     */
    public static <T> T foldl1(final BinaryOperator<T, T, T> tTT, final Collection<T> ts) {
        if (ts.isEmpty()) { throw new RuntimeException("tried to foldl1 an empty collection."); }

        Iterator<T> itr = ts.iterator();
        T intermediate = itr.next();
        while (itr.hasNext()) {
            intermediate = tTT.evaluate(intermediate, itr.next());
        }
        return intermediate;
    }

    /**
     * The last element seeds the result and earlier elements go on the left, so [a, b, c] becomes
     * tTT(a, tTT(b, c)). An empty collection throws RuntimeException.
     */
    public static <T> T foldr1(
            final BinaryOperator<T, T, T> tTT, final Collection<T> ts) {
        if (ts.isEmpty()) { throw new RuntimeException("tried to foldr1 an empty collection."); }

        List<T> reversed = new ArrayList(ts);
        Collections.reverse(reversed);

        Iterator<T> itr = reversed.iterator();
        T intermediate = itr.next();
        while (itr.hasNext()) {
            intermediate = tTT.evaluate(itr.next(), intermediate);
        }
        return intermediate;
    }

    public static class NegatePredicateFunction<T> implements Function<
            Predicate<T>, Predicate<T>> {
        @Override
        public Predicate<T> evaluate(Predicate<T> predicate) {
            return negatePredicate(predicate);
        }
    }

    /**
     * Applies the wrapped predicate on every call and inverts the answer.
     */
    public static <T> Predicate<T> negatePredicate(final Predicate<T> predicate) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                return !predicate.apply(t);
            }
        };
    }

    /**
     * Raw-typed and always true; the conjunction helpers cast it and return it when no predicates
     * are given, the neutral value for and.
     */
    public static final Predicate TRUE_PREDICATE = new Predicate() {
        @Override
        public boolean apply(Object t) {
            return true;
        }
    };

    /**
     * Always false; the disjunction helpers return it for no predicates, the neutral value for or.
     */
    public static final Predicate FALSE_PREDICATE = new Predicate() {
        @Override
        public boolean apply(Object t) {
            return false;
        }
    };

    /**
     * foldl1 nests the predicates to the left, so they are tried in collection order and testing
     * stops at the first false one.
     */
    public static <T> Predicate<T> conjunctionPredicate(final Collection<Predicate<T>> predicates) {
        if (predicates.isEmpty()) { return (Predicate<T>) TRUE_PREDICATE; }
        return foldl1(new PredicateAndOperator<>(), predicates);
    }

    /**
     * A null array is treated like an empty one and gives TRUE_PREDICATE.
     */
    public static <T> Predicate<T> conjunctionPredicate(final Predicate<T>... predicates) {
        if (predicates == null || predicates.length == 0) { return (Predicate<T>) TRUE_PREDICATE; }
        return foldl1(new PredicateAndOperator<>(), Arrays.asList(predicates));
    }

    /**
     * Predicates are tried in order and testing stops at the first true one; an empty collection
     * gives FALSE_PREDICATE.
     */
    public static <T> Predicate<T> disjunctionPredicate(final Collection<Predicate<T>> predicates) {
        if (predicates.isEmpty()) { return (Predicate<T>) FALSE_PREDICATE; }
        return foldl1(new PredicateOrOperator<>(), predicates);
    }

    public static <T> Predicate<T> disjunctionPredicate(final Predicate<T>... predicates) {
        if (predicates == null || predicates.length == 0) { return (Predicate<T>) FALSE_PREDICATE; }
        return foldl1(new PredicateOrOperator<>(), Arrays.asList(predicates));
    }

    /**
     * The base evaluate applies both predicates, op1 first, to every input before combining them,
     * so neither side short-circuits.
     */
    public abstract static class AbstractPredicateOperator<T> implements
            BinaryOperator<Predicate<T>, Predicate<T>, Predicate<T>> {

        @Override
        public Predicate<T> evaluate(final Predicate<T> op1, final Predicate<T> op2) {
               return new Predicate<T>() {
                   @Override
                   public boolean apply(T t) {
                       final boolean p = op1.apply(t);
                       final boolean q = op2.apply(t);
                       return resultOfUnderlyingBooleanOperator(p, q);
                   }
               };
        }

        /** Combines the results of the two predicates into one boolean. */
        abstract boolean resultOfUnderlyingBooleanOperator(boolean clause, boolean result);
    }

    /**
     * The overriding evaluate uses &&, so b is applied only when a is true.
     */
    public static class PredicateAndOperator<T> extends AbstractPredicateOperator<T> {

        @Override
        public Predicate<T> evaluate(final Predicate<T> a, final Predicate<T> b) {
            Predicate<T> newPredicate = new Predicate<T>() {
                @Override
                public boolean apply(T t) {
                    return a.apply(t) && b.apply(t);
                }
            };
            return newPredicate;
        }

        @Override
        boolean resultOfUnderlyingBooleanOperator(boolean clause, boolean result) {
            return clause && result;
        }
    }

    /**
     * The overriding evaluate uses ||, so b is applied only when a is false.
     */
    public static class PredicateOrOperator<T> extends AbstractPredicateOperator<T> {

        @Override
        public Predicate<T> evaluate(final Predicate<T> a, final Predicate<T> b) {
            Predicate<T> newPredicate = new Predicate<T>() {
                @Override
                public boolean apply(T t) {
                    return a.apply(t) || b.apply(t);
                }
            };
            return newPredicate;
        }

        @Override
        boolean resultOfUnderlyingBooleanOperator(boolean clause, boolean result) {
            return clause || result;
        }
    }

    /**
     * n = 3 gives [0, 1, 2] and n = 0 gives an empty list; a negative n makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    public static List<Integer> firstZeroBasedNumbers(int n) {
        List<Integer> indices = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            indices.add(i);
        }
        return indices;
    }

    /**
     * Same as the zero-based list shifted by one: n = 3 gives [1, 2, 3].
     */
    public static List<Integer> firstOneBasedNumbers(int n) {
        List<Integer> indices = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            indices.add(i+1);
        }
        return indices;
    }

    /**
     * Returns the function that applies tu first and then uv to its result.
     */
    public static <T, U, V> Function<T,V> composeFunctions(
            final Function<U,V> uv, final Function<T, U> tu) {
        Function<T, V> tv = new Function<T, V>() {
            @Override
            public V evaluate(T t) {
                return uv.evaluate(tu.evaluate(t));
            }
        };
        return tv;
    }

    /**
     * Each step puts f inside the previous result, so composeFunctions(f, g, h) evaluates x as
     * f(g(h(x))) and the last argument runs first. With no arguments the identity is returned.
     */
    public static Function composeFunctions(Function ... fs) {
        Function retval = FP.IDENTITY_FUNCTION;
        for (Function f : fs) {
            retval = composeFunctions(retval, f);
        }
        return retval;
    }

    public static final ComposeFunctionsBinaryOperator COMPOSE_FUNCTIONS_BINARY_OPERATOR =
            new ComposeFunctionsBinaryOperator();
    /**
     * op1 is the outer function and op2 runs first, as in the two-argument composeFunctions.
     */
    public static class ComposeFunctionsBinaryOperator<T, U, V> implements
            BinaryOperator<Function<U,V>, Function<T,U>, Function<T,V>> {
        @Override
        public Function<T,V> evaluate (final Function<U,V> op1, final Function<T, U> op2) {
            return composeFunctions(op1, op2);
        }
    }
    /**
     * Predicates and boolean-valued functions can be converted into each other.
     */

    public static final CharacteristicPredicateFunction CHARACTERISTIC_PREDICATE_FUNCTION =
            new CharacteristicPredicateFunction();
    public static class CharacteristicPredicateFunction<T> implements
            Function<T, Predicate<? super T>> {
        @Override
        public Predicate<? super T> evaluate(T t) {
            return characteristicPredicate(t);
        }
    }

    /**
     * The predicate tests equality with t.equals, so a null t makes apply throw
     * NullPointerException.
     */
    public static<T> Predicate<? super T> characteristicPredicate(final T t) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t2) {
                return t.equals(t2);
            }
        };
    }

    public static final PredicateToFunctionFunction PREDICATE_TO_FUNCTION_FUNCTION =
            new PredicateToFunctionFunction();
    public static class PredicateToFunctionFunction<T> implements
            Function<Predicate<T>, Function<T,Boolean>> {
        public Function<T,Boolean> evaluate(final Predicate<T> predicate) {
            return predicateToFunction(predicate);
        }
    }


    public static<T> Function<T,Boolean> predicateToFunction(final Predicate<T> predicate) {
        return new Function<T, Boolean>() {
            @Override
            public Boolean evaluate(final T t) {
                // we wrap in a Boolean here for (1) AutoBoxing and (2) Template typing
                return predicate.apply(t);
            }
        };
    }

    public static final FunctionToPredicateFunction FUNCTION_TO_PREDICATE_FUNCTION =
            new FunctionToPredicateFunction();
    public static class FunctionToPredicateFunction<T> implements
            Function<Function<T, Boolean>, Predicate<T>> {
        public Predicate<T> evaluate(final Function<T,Boolean> function) {
            return functionToPredicate(function);
        }
    }

    /**
     * The Boolean result is unboxed, so a function that returns null makes apply throw
     * NullPointerException.
     */
    public static<T> Predicate<T> functionToPredicate(final Function<T,Boolean> function) {
        return new Predicate<T>() {
            @Override
            public boolean apply(final T t) {
                return function.evaluate(t);
            }
        };
    }

    public static final AdditionBinaryOperator ADDITION_BINARY_OPERATOR =
            new AdditionBinaryOperator();
    /**
     * Unboxes both operands, so a null throws NullPointerException; int overflow wraps, so
     * Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
     */
    public static class AdditionBinaryOperator implements BinaryOperator<Integer,Integer,Integer> {
        @Override
        public Integer evaluate(final Integer i, final Integer j) {
            return i + j;
        }
    }

    /**
     * Builds one equality predicate per element when called and ORs them; each test checks the
     * elements in order until one equals the input. An empty collection gives FALSE_PREDICATE.
     */
    public static <T> Predicate<T> isInCollectionPredicate(final Collection<T> ts) {
        return disjunctionPredicate(FP.map(FP.CHARACTERISTIC_PREDICATE_FUNCTION, ts));
    }

    /**
     * function runs first and predicate tests its result; the answer passes through a Boolean and
     * back to boolean.
     */
    public static <T, U> Predicate<T> composePredicateWithFunction(
            final Predicate<U> predicate, final Function<T, U> function) {
        return functionToPredicate(composeFunctions(predicateToFunction(predicate), function));
    }

}

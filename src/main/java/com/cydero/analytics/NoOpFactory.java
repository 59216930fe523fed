/*
 * Builds a dynamic proxy that does nothing for any interface. Its handler answers Object's own
 * methods itself and returns the zero value of the return type for every other call.
 */
package com.cydero.analytics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes implementations of an interface that do nothing: every call returns null, false or zero.
 * Used while the SDK is not initialized.
 */
class NoOpFactory {

    private NoOpFactory() {
    }

    @SuppressWarnings("unchecked")
    static <T> T create(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // equals, hashCode and toString also arrive here. They get identity behavior and a
                // name such as "NoOpLogger", because the null default would fail for equals and
                // hashCode, which return primitives.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "NoOp" + type.getSimpleName();
                    }
                }
                return defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * Boxed zeros are needed because the proxy unboxes the handler's result for a primitive return
     * type and throws NullPointerException on null. Void and reference types take null.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        } else if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == int.class) {
            return 0;
        } else if (type == short.class) {
            return (short) 0;
        }
        return (byte) 0;
    }
}

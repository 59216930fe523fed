// Stand-in for the Leanplum SDK's annotation Parser: defines a variable for each @Variable field
// with the field's value as its default; with no server the fields keep those values.
package com.leanplum.annotations;

import com.leanplum.Var;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Parser {
    public static void parseVariablesForClasses(Class<?>... classes) {
        for (Class<?> clazz : classes) {
            for (Field field : clazz.getDeclaredFields()) {
                Variable variable = field.getAnnotation(Variable.class);
                if (variable == null || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = variable.name().isEmpty() ? field.getName() : variable.name();
                if (!variable.group().isEmpty()) {
                    name = variable.group() + "." + name;
                }
                try {
                    field.setAccessible(true);
                    Var.define(name, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Can't read variable " + name, e);
                }
            }
        }
    }
}

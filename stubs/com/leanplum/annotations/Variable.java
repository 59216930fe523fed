// Stand-in for the Leanplum SDK's @Variable: marks a static field as a Leanplum variable whose
// default is the field's value.
package com.leanplum.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Variable {
    String name() default "";

    String group() default "";
}

/*
 * Stand-in for the maker's annotation that marks a method result or parameter as never null
 * (outside code that can't be had here). It only documents; nothing checks it.
 */
package com.hp.ixretia.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface NotNull {
}

/*
 * Stand-in for the maker's annotation that names the configuration property a bean setter or
 * field is bound to (outside code that can't be had here).
 */
package com.hp.ixretia.configuration.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ConfigurationPropertyNameAware {

    /** name of the configuration property, e.g. shared.um.account.backend.type */
    String value();
}

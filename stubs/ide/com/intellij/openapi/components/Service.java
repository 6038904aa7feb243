// Stand-in for the IDE: the service annotation. It has the same name as the kotlin-compiler jar's
// older copy, which lacks Level; this source copy wins at compile time. Not the real implementation.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a light service, created on first request (see services.kt). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  Level[] value() default {};

  enum Level { APP, PROJECT }
}

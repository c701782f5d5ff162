package com.bytedance.ttgame.tob.common.host.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the ByteDance game-SDK framework's marker of methods that its build protects; it
 * changes nothing at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface DexVmp {
    boolean value();
}

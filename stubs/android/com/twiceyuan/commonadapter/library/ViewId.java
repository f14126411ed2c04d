/*
 * Stand-in for the commonadapter library, which no registry serves: the id of the view in the
 * holder's layout that fills the annotated field.
 */
package com.twiceyuan.commonadapter.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    int value();
}

/*
 * Stand-in for xUtils 2's @Table, written for this app: the table name and the SQL run once the table is made.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	String name() default "";

	String execAfterTableCreated() default "";
}

/*
 * Stand-in for com.gu:option (not served by any registry): a function that returns nothing,
 * run by Option.foreach on the value it holds.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}

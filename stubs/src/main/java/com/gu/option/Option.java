/*
 * Stand-in for com.gu:option (not served by any registry), written from what the folder
 * chooser library calls: an optional value that is either some value or none.
 */
package com.gu.option;

public abstract class Option<T> {

    public static <T> Option<T> none() {
        return new None<T>();
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("some(null)");
        }
        return new Some<T>(value);
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public abstract T get();

    public abstract void foreach(UnitFunction<T> function);

    private static final class Some<T> extends Option<T> {
        private final T value;

        Some(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void foreach(UnitFunction<T> function) {
            function.apply(value);
        }
    }

    private static final class None<T> extends Option<T> {
        public T get() {
            throw new IllegalStateException("get() on none");
        }

        public void foreach(UnitFunction<T> function) {
        }
    }
}

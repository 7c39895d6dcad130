/*
 * Contract for an object usable as T that forwards to a replaceable delegate.
 */
package org.raltelio.common;

public interface IComposite<T> {

    T instance();

    /**
     * Composite keeps this in a volatile field, so replacements are visible across threads.
     */
    void delegate(T delegate);

}

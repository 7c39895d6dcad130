package org.raltelio.common;

import org.raltelio.Raltelio;
import org.raltelio.utils.ClassUtils;

/**
 * <p>Template for a class that implements an interface by delegating to
 * another implementation of that interface. The delegate can be replaced at
 * any time via {@link #delegate(Object)}.</p>
 * <p>{@link #create(Class, Object)} compiles this template with the given
 * interface as template argument, instantiates the generated class and
 * sets its delegate.</p>
 */
public class Composite<T> implements IComposite<T> {

    /**
     * Volatile so a delegate swapped on one thread is seen by threads calling through the
     * instance.
     */
    private volatile T delegate;

    /**
     * Instances come only from the generated class built by create.
     */
    private Composite() {
        /* NOOP */
    }

    @Override
    public T instance() {
        // Unchecked cast; it holds only for the generated class that implements T.
        return (T) this;
    }

    @Override
    public void delegate(T delegate) {
        this.delegate = delegate;
    }

    public static <T> IComposite<T> create(Class<T> iface, T delegate) {
        // Only interfaces are accepted; any other class fails before compiling.
        if (!iface.isInterface()) {
            throw new IllegalArgumentException();
        }
        // Compiles this class's template with iface as its argument on every call.
        IComposite<T> instance = ClassUtils.newInstance(true, Raltelio.load(Composite.class.getName(), new Object[]{iface}), new Object[0]);
        /*
         * Pass delegate to the instance
         */
        instance.delegate(delegate);
        /*
         * Return instance
         */
        return instance;
    }

}

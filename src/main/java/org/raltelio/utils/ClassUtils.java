package org.raltelio.utils;

import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * Reflection helpers that throw {@link ReflectiveOperationRuntimeException} in place of the
 * checked {@link ReflectiveOperationException}.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Loads a class by name through the given class loader.
     *
     * @param classLoader loader to ask for the class
     * @param className binary name of the class
     * @param <C> type of the class
     * @return the loaded class
     */
    @SuppressWarnings("unchecked")
    public static <C> Class<C> loadClass(ClassLoader classLoader, String className) {
        try {
            return (Class<C>) classLoader.loadClass(className);
        } catch (ClassNotFoundException ex) {
            throw new ReflectiveOperationRuntimeException(ex);
        }
    }

    /**
     * Builds an instance through the declared constructor whose parameter types are the
     * arguments' classes.
     *
     * @param accessible true to allow a constructor that is not public
     * @param type class to instantiate
     * @param args constructor arguments
     * @param <C> type of the instance
     * @return the new instance
     */
    public static <C> C newInstance(boolean accessible, Class<C> type, Object[] args) {
        try {
            Constructor<C> constructor = type.getDeclaredConstructor(Arrays.stream(args).map(Object::getClass).toArray(Class[]::new));
            constructor.setAccessible(accessible);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException ex) {
            throw new ReflectiveOperationRuntimeException(ex);
        }
    }

    /**
     * Unchecked carrier of a {@link ReflectiveOperationException}, kept as its cause.
     */
    public static class ReflectiveOperationRuntimeException extends RuntimeException {

        public ReflectiveOperationRuntimeException(ReflectiveOperationException cause) {
            super(cause);
        }
    }
}

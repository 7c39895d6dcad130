package org.raltelio.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * Reads class path resources.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Reads a resource as text.
     *
     * @param classLoader loader to find the resource by
     * @param path resource path, for example "a/b/C.java"
     * @param cs charset to decode the resource with
     * @return the resource's text
     * @throws IllegalArgumentException if the loader finds no such resource
     */
    public static String readResource(ClassLoader classLoader, String path, Charset cs) {
        try (InputStream in = classLoader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("Resource '" + path + "' not found!");
            }
            return new String(in.readAllBytes(), cs);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}

/*
 * Tests that Raltelio.load expands a Java template with arguments, compiles it and returns the
 * named class, whether the template comes as text, by file name, as a resource or through a given
 * class loader. greet calls a loaded class's static greet method, so each case can check the
 * expanded text.
 */
package org.raltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;

import org.junit.Test;

public class RaltelioTest {

    /**
     * Two or more arguments add extends lib.Base; for args {"hi"} greet returns hi, a space, q in
     * quotes and a newline.
     */
    private static final String HELLO = "package demo;\npublic class Hello<% if (args.length > 1) { %> extends lib.Base<% } %> {\n"
            + "public static class Inner {}\npublic static String greet() { return \"<%= args[0] %> \\\"q\\\"\\n\"; }\n}\n";

    private static Object greet(Class<?> type) throws Exception {
        return type.getMethod("greet").invoke(null);
    }

    @Test
    public void loadsClassFromTemplateText() throws Exception {
        assertEquals("hi \"q\"\n", greet(Raltelio.load("demo.Hello", HELLO, new Object[]{"hi"})));
        assertEquals("yo \"q\"\n", greet(Raltelio.load("demo.Hello", "Hello.java", HELLO, new Object[]{"yo"})));
        // A nested class is named by its binary name, with $.
        assertEquals("demo.Hello$Inner", Raltelio.load("demo.Hello$Inner", HELLO, new Object[]{"x"}).getName());
    }

    @Test
    public void loadsThroughGivenClassLoaderAndItsUrls() throws Exception {
        // lib.Base is only reachable through the URLs of the given loader.
        Path dir = Files.createTempDirectory("lib");
        Path base = Files.writeString(Files.createDirectories(dir.resolve("lib")).resolve("Base.java"), "package lib; public class Base {}");
        // Compiles lib/Base.java in place, so dir holds lib/Base.class; 0 is javac's success code.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, base.toString()));
        Files.writeString(dir.resolve("Hello.java"), HELLO);
        try (URLClassLoader given = new URLClassLoader(new URL[]{dir.toUri().toURL()}, ClassLoader.getSystemClassLoader())) {
            Class<?> hello = Raltelio.load(given, "demo.Hello", "Hello.java", HELLO, new Object[]{"hi", true});
            assertSame(given, hello.getClassLoader().getParent());
            // Two arguments add extends lib.Base, which can be found only through the given
            // loader's URL.
            assertEquals("lib.Base", hello.getSuperclass().getName());
            // Hello.java now comes as a resource from that URL; one argument drops the superclass.
            assertEquals("hi \"q\"\n", greet(Raltelio.load(given, "demo.Hello", "Hello.java", StandardCharsets.UTF_8, new Object[]{"hi"})));
        }
    }

    @Test
    public void rejectsBadTemplates() {
        Object[] args = {"hi"};
        // Hello.txt does not match the public class Hello, so javac rejects the source.
        assertThrows(IllegalArgumentException.class, () -> Raltelio.load("demo.Hello", "Hello.txt", HELLO, args));
        assertThrows(IllegalArgumentException.class, () -> Raltelio.load("demo.Other", HELLO, args));
        // The scriptlet becomes the bare statement nonsense, so the generator fails to compile.
        assertThrows(IllegalArgumentException.class, () -> Raltelio.load("demo.Hello", "<% nonsense %>", args));
        assertThrows(IllegalArgumentException.class, () -> Raltelio.load("demo.Nowhere", args));
    }

    @Test
    public void loadsClassFromTemplateResource() throws Exception {
        Object[] args = {"Hello", "world"};
        assertEquals("Hello, world!", greet(Raltelio.load("demo.Greeter", "demo/Greeter.java", StandardCharsets.UTF_8, args)));
        assertEquals("Hello, world!", greet(Raltelio.load("demo.Greeter", args)));
    }
}

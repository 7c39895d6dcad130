package org.raltelio.template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.raltelio.utils.ClassUtils;

/**
 * Class loader that expands a Java source template (markup as in JSP, see README), compiles the
 * result in memory and defines the compiled classes itself.
 */
public class TemplateAwareClassLoader extends ClassLoader {

    /**
     * The class a template is turned into to expand it.
     */
    private static final String GENERATOR = "RaltelioTemplateGenerator";

    /**
     * Byte code compiled here by binary name, defined on first load.
     */
    private final Map<String, byte[]> classes = new ConcurrentHashMap<>();

    /**
     * @param parent loader that compilation and loading fall back on
     */
    public TemplateAwareClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Expands the template with the arguments and compiles the resulting source.
     *
     * @param templateFileName file name the source is compiled under; may be <code>null</code>
     * @param templateFileContent the template
     * @param templateArgs arguments to the template, {@code args} in its markup
     * @return binary names of the classes the source defines
     * @throws IllegalArgumentException if the source does not compile
     */
    public String[] compile(String templateFileName, String templateFileContent, Object[] templateArgs) {
        classes.putAll(javac(GENERATOR + ".java", generatorSource(templateFileContent)));
        Function<Object[], String> generator = ClassUtils.newInstance(true, ClassUtils.loadClass(this, GENERATOR), new Object[0]);
        Map<String, byte[]> compiled = javac(templateFileName, generator.apply(templateArgs));
        classes.putAll(compiled);
        return compiled.keySet().toArray(new String[0]);
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Classes compiled here come before the parent's, so they win over a class of the same name.
        Class<?> loaded = findLoadedClass(name);
        byte[] code = classes.get(name);
        if (loaded == null && code != null) {
            loaded = defineClass(name, code, 0, code.length);
        }
        return loaded != null ? loaded : super.loadClass(name, resolve);
    }

    /**
     * Turns the template into a generator class whose apply method returns the expanded source.
     */
    private static String generatorSource(String template) {
        StringBuilder source = new StringBuilder("public class " + GENERATOR
                + " implements java.util.function.Function<Object[], String> {\n"
                + "public String apply(Object[] args) {\nStringBuilder out = new StringBuilder();\n");
        int from = 0;
        for (int start = template.indexOf("<%"); ; start = template.indexOf("<%", from)) {
            String text = template.substring(from, start < 0 ? template.length() : start);
            source.append("out.append(\"").append(text.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r")).append("\");\n");
            if (start < 0) {
                return source.append("return out.toString();\n}\n}\n").toString();
            }
            int end = template.indexOf("%>", start);
            if (end < 0) {
                throw new IllegalArgumentException("Unclosed '<%' in template!");
            }
            String code = template.substring(start + 2, end);
            source.append(code.startsWith("=") ? "out.append(" + code.substring(1) + ");\n" : code + "\n");
            from = end + 2;
        }
    }

    /**
     * Compiles one source file in memory, against the class path that this loader sees.
     */
    private Map<String, byte[]> javac(String fileName, String source) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        Map<String, byte[]> compiled = new TreeMap<>();
        StringWriter messages = new StringWriter();
        JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///" + (fileName == null ? "Template.java" : fileName)), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }

            @Override
            public boolean isNameCompatible(String simpleName, Kind kind) {
                // Without a file name, javac's check that a public class stands in a file of its name is off.
                return fileName == null || super.isNameCompatible(simpleName, kind);
            }
        };
        try (StandardJavaFileManager standard = compiler.getStandardFileManager(null, null, null)) {
            ForwardingJavaFileManager<StandardJavaFileManager> files = new ForwardingJavaFileManager<>(standard) {
                @Override
                public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                    return new SimpleJavaFileObject(URI.create("mem:///" + className + kind.extension), kind) {
                        @Override
                        public OutputStream openOutputStream() {
                            return new ByteArrayOutputStream() {
                                @Override
                                public void close() {
                                    compiled.put(className, toByteArray());
                                }
                            };
                        }
                    };
                }
            };
            if (!compiler.getTask(messages, files, null, List.of("-classpath", classPath()), null, List.of(unit)).call()) {
                throw new IllegalArgumentException("Template '" + fileName + "' does not compile:\n" + messages);
            }
            return compiled;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The JVM class path plus the URLs of every URLClassLoader in the parent chain.
     */
    private String classPath() {
        StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
        for (ClassLoader loader = getParent(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        path.append(File.pathSeparator).append(new File(url.toURI()));
                    } catch (URISyntaxException ex) {
                        throw new IllegalArgumentException(ex);
                    }
                }
            }
        }
        return path.toString();
    }
}

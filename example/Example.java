import java.util.concurrent.Callable;

import org.raltelio.Raltelio;
import org.raltelio.common.Composite;
import org.raltelio.common.IComposite;

/**
 * Loads a class from a template with arguments, then builds a Composite and swaps its delegate.
 */
public class Example {

    /**
     * Prints the loaded class's result, then the Composite's before and after the swap.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void main(String[] args) throws Exception {
        String template = "package demo; public class Squares { public static String list() {\n"
                + "return \"<% for (Object n : args) { int i = (Integer) n; %><%= i %>^2=<%= i * i %> <% } %>\"; } }";
        Class<?> squares = Raltelio.load("demo.Squares", template, new Object[]{2, 3, 4});
        System.out.println("Squares: " + squares.getMethod("list").invoke(null));

        IComposite<Callable> composite = Composite.create(Callable.class, () -> "first delegate");
        System.out.println("Composite: " + composite.instance().call());
        composite.delegate(() -> "second delegate");
        System.out.println("Composite: " + composite.instance().call());
    }
}

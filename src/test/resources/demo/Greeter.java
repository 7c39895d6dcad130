/*
 * Template resource whose greet joins args[0] and args[1] into a greeting.
 */
package demo;

public class Greeter {

    public static String greet() {
        return "<%= args[0] %>, <%= args[1] %>!";
    }
}

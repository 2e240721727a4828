/*
 * Callback that decides whether a component accepts an int value.
 */
package unnamed;

public interface InputFilter {
    boolean accept(Component2 component, int value);
}

/*
 * Lets a type expose a ScriptObject through a single getShape accessor.
 */
package unnamed;

public interface Shaped {
    ScriptObject getShape();
}

package unnamed;

/**
 * Binding to a method on an instance object.
 */
public final class ViewBinding {
  /**
   * Context in which this method will be called.
   */
  public final Arguments context;

  /**
   * Function to call.
   */
  public final ScriptFunction function;

  /**
   * Pairs the call context with the function to call. Both fields are final and set only here.
   */
  ViewBinding(Arguments context, ScriptFunction function) {
    this.context = context;
    this.function = function;
  }
}

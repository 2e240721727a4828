package unnamed;

/** Something a Binding can tie data to, by index. */
public interface Bindable {
}

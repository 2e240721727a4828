package unnamed;

/** Takes the items of one type that the platform's server pushes. */
public interface AdListener {
    boolean handleItems(String type, ItemList items);
}

package nyx.com.e3laniapplication.Models;

/**
 * A sort order for ad lists: "0" newest first, "1" oldest first, "2" cheapest, "3" dearest.
 */
public class OrderOption {
    private String id, name;

    /**
     * id carries one of the sort codes from the class comment; name is not interpreted here.
     */
    public OrderOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

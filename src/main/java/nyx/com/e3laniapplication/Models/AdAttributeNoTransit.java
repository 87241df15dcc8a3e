package nyx.com.e3laniapplication.Models;

import java.io.Serializable;

/**
 * A chosen attribute value of an ad, as name and value text.
 */
public class AdAttributeNoTransit implements Serializable {
    /**
     * All three fields are set once in the constructor and have no setters.
     */
    private String id, name, value;

    public AdAttributeNoTransit(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

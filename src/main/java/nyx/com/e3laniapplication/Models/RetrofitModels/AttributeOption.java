/*
 * One selectable value of an attribute, holding only its name; Serializable, so it can be
 * serialized with the objects that hold it.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;

public class AttributeOption implements Serializable {
    private String name;

    public AttributeOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

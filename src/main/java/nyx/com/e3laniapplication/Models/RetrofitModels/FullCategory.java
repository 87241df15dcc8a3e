/*
 * Body of a fetched category; only its attribute list is mapped, null if the key is absent.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.util.List;

public class FullCategory {
    private List<CategoryAttribute> attributes;

    public List<CategoryAttribute> getAttributes() {
        return attributes;
    }
}

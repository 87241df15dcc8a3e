package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.util.List;

/**
 * An attribute asked for when posting in a category. att_type 0 picks from options, 2 is a number
 * within min..max, anything else is free text.
 */
public class CategoryAttribute {
    private String id, name, placeholder;
    /**
     * min and max only bound att_type 2. Gson leaves any of these ints at 0 when its key is
     * absent.
     */
    private int att_type, min, max;
    private List<AttributeOption> options;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getAtt_type() {
        return att_type;
    }

    public List<AttributeOption> getOptions() {
        return options;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}

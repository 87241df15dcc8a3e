package nyx.com.e3laniapplication.Models;

import java.io.Serializable;

import nyx.com.e3laniapplication.Models.RetrofitModels.AttributeOption;

/**
 * An attribute of an ad being edited: its current value and what may replace it. att_type "0"
 * picks from options, "2" is a number within min..max, anything else is free text.
 */
public class AdAttributeWithOptions implements Serializable {
    private String id, name, att_type, value, place_holder, min, max;
    private AttributeOption[] options;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAtt_type() {
        return att_type;
    }

    public AttributeOption[] getOptions() {
        return options;
    }

    public String getValue() {
        return value;
    }

    public String getPlace_holder() {
        return place_holder;
    }

    /**
     * min and max are text, so parse them before comparing. As strings "10" sorts before "9".
     */
    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }
}

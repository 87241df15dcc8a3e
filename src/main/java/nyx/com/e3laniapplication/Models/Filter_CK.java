/*
 * Holds six public string fields (id, val, min, max, type and name), all set together in the
 * constructor and serializable through Java serialization.
 */
package nyx.com.e3laniapplication.Models;

import java.io.Serializable;

public class Filter_CK implements Serializable
{
    public Filter_CK(String id, String val, String min, String max, String type, String name) {
        this.id = id;
        this.val = val;
        this.min = min;
        this.max = max;
        this.type = type;
        this.name = name;
    }

    public String id;
    public String val;
    public String min;
    public String max;
    public String type;
    public String name;
}

package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;

/**
 * A featuring plan for an ad: its length in days and its price.
 */
public class CustomPlan implements Serializable {
    /**
     * days and price stay strings as the server sends them, so parse them before doing arithmetic.
     */
    private String id, days, price;

    public CustomPlan(String id, String days, String price) {
        this.id = id;
        this.days = days;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getDays() {
        return days;
    }

    public String getPrice() {
        return price;
    }
}

/*
 * Reads a response whose res_body parses into one Company, next to the inherited status, message
 * and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class CompanyFetchingResult extends ResultWithToken {

    @SerializedName("res_body")
    private Company company;

    public Company getCompany() {
        return company;
    }
}

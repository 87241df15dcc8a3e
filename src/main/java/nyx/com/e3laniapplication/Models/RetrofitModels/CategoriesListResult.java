/*
 * Adds no fields to ResultWithToken, so Gson fills only status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

public class CategoriesListResult extends ResultWithToken {
}

package nyx.com.e3laniapplication.Models.RetrofitModels;

/**
 * The logged-in user. A status of "-1" means the account must be verified before opening a market;
 * a user built from the phone log-in's fields has it until the server sends another.
 */
public class User {
    /**
     * Only the constructor path gets "-1". User has no no-args constructor, so Gson builds it
     * without running field initializers, and a parsed user lacking a status key has null.
     */
    private String user_id, name, email, city_id, phone, token, last_login, status = "-1";

    public User(String user_id, String name, String email, String city_id, String phone, String token, String last_login) {
        this.user_id = user_id;
        this.name = name;
        this.email = email;
        this.city_id = city_id;
        this.phone = phone;
        this.token = token;
        this.last_login = last_login;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is the only field that can change after construction.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}

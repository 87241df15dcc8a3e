/*
 * Keeps a name, password and email in static fields, so one set of values is shared by all code in
 * the process until it is overwritten.
 */
package nyx.com.e3laniapplication.Memory;

public class NewAccountSteper
{
    public static String name ;
    public static String password;
    public static String email;
}

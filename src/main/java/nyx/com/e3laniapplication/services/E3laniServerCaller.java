/*
 * Declares an empty class with no fields or methods.
 */
package nyx.com.e3laniapplication.services;

public class E3laniServerCaller {

}

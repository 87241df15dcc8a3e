/*
 * Declares no fields, constructors or methods, only the implicit default constructor.
 */
package nyx.com.e3laniapplication.Models;

public class MarketForCreation {
}

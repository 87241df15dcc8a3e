/*
 * Declares an empty helper class with no fields or methods.
 */
package nyx.com.e3laniapplication.helper;

public class SocketSingleton {
}

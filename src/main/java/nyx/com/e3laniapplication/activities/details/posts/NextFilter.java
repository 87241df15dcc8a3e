/*
 * Declares an empty public class with no fields or methods.
 */
package nyx.com.e3laniapplication.activities.details.posts;

public class NextFilter {
}

/*
 * Declares an empty class; it holds no fields or methods.
 */
package kr.ac.talvonia.clicker;

public class SimpleGeofenceStore {
}

/*
 * Declares a public class that has no fields or methods of its own.
 */
package ida.io.book;

public class ReadTXT {
}

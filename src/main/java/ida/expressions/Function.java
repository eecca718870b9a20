/*
 * Marks expressions that act as functions; it adds no members.
 */
package ida.expressions;

public interface Function<T> extends Expression<T> {

}

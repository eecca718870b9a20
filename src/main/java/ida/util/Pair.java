/*
 * Groups two values in a record, whose generated equals and hashCode compare both parts.
 */
package ida.util;

/**
 * Two values as one, e.g. as a map key; equal when both parts are equal.
 */
public record Pair<A, B>(A first, B second) {

	public static <A, B> Pair<A, B> of(A first, B second) {
		return new Pair<>(first, second);
	}
}

/*
 * Empty implementation of IDATableFilter that declares no members of its own.
 */
package ida.gui.base_components.filter;

public class CSFilter implements IDATableFilter {
}

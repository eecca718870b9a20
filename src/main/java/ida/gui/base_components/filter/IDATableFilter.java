/*
 * Marker interface without methods, implemented by the table filter classes.
 */
package ida.gui.base_components.filter;

public interface IDATableFilter {}

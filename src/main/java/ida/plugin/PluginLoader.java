/*
 * Returns an immutable empty list, so callers that loop over the plugins add no actions.
 */
package ida.plugin;

import java.util.Collections;
import java.util.List;

/**
 * Gives the installed plugins. No plugin location is configured, so there are none.
 */
public class PluginLoader {

	public static List<IDAPlugin> getPlugins() {
		return Collections.emptyList();
	}
}

/*
 * Builds the prefix choices for new objects: the user's other edit prefixes followed by the user's
 * own prefix, plus a sorted map from each prefix to its PrefixInfo name.
 */
package ida.config.general;

import ida.config.user.UserData;
import ida.data.PrefixInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NewObjectPrefix {
	private static List<String> list = null;
	private static Map<String, String> map = null;
	
	public static Map<String, String> getChoicesMap() {
		if (map == null) {
			// The TreeMap keeps prefixes sorted; a prefix without PrefixInfo maps to itself. Both
			// caches are built once and never refreshed.
			map = new TreeMap<>();
			for (String e : getChoices()) {
				var pi = PrefixInfo.getInfo(e);
				map.put(e, pi != null ? pi.getName() : e);
			}
		}
		return map;
	}
	
	public static List<String> getChoices() {
		if (list == null) {
			// ensures the stored prefix is valid before the choices are built
			VariousConfig.getNewObjectPrefix();
			Set<String> edit = UserData.getOtherEditPrefixes();
			list = new ArrayList<>(edit.size());
			list.addAll(edit);
			String userPrefix = UserData.getUserPrefix();
			if (userPrefix != null)
				list.add(userPrefix);
		}
		return list;
	}

}

/*
 * Subclasses supply the prefix, suffix and map. resolve copies text between macros unchanged and
 * swaps each prefix-name-suffix span for the map value of the trimmed name, or for an empty string
 * when the name is missing.
 */
package com.renvifen.core.util;

import java.util.Map;

/**
 * Replaces macros delimited by a prefix and a suffix with values from a map.
 */
public abstract class MacroResolver {
	private static final String TAG = MacroResolver.class.getName();
	
	public String resolve(String input) {
		if(input == null)
			return input;
		int beg = 0, end = 0, pre = 0;
		String prefix = getPrefix(); 
		String suffix = getSuffix();
		Map<String, String> map = getMap();
		StringBuilder buffer = new StringBuilder((int)(input.length() * 1.5));
		while(pre != -1) {
			pre = input.indexOf(prefix, pre);
			if((beg == 0) && (pre == -1))
				return input;
			end = input.indexOf(suffix, (pre + prefix.length()));
			buffer.append(input.substring(beg, pre));
			if(end == -1) {
				// A prefix with no closing suffix is copied as-is along with the rest of the
				// input.
				buffer.append(input.substring(pre));
				break;
			} else {
				// With "${" and "}", "Hi ${ who }!" and who→"Bo", the trimmed name is "who" and
				// the result is "Hi Bo!".
				String name = input.substring((pre + prefix.length()), end);
				name = name.trim();
				String value = map.get(name);
				if(value == null)
					value = "";
				buffer.append(value);
				pre = input.indexOf(prefix, (end + suffix.length()));
				beg = end + suffix.length();
			}
		}
		// Appends the text after the last macro. This is skipped after an unclosed prefix, because
		// pre is still non-negative then.
		if(pre == -1)
			buffer.append(input.substring(end + suffix.length()));
		return buffer.toString();
	}
	protected abstract String getPrefix();
	protected abstract String getSuffix();
	protected abstract Map<String, String> getMap();
}

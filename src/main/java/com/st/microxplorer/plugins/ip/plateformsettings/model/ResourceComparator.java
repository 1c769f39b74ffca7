/*
 * Orders resources whose names are uppercase letters followed by a number first by the letter
 * prefix, then by the number's value, then by the full name. Any other pair compares as plain
 * strings. getInstance lazily creates one shared comparator.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceComparator implements Comparator<Resource> {

	private static final int HEADER_GROUP_POSITION = 1;
	private static final int INDEX_GROUP_POSITION = 2;
	
	/**
	 * For example, "SPI10" splits into the prefix "SPI" and the index 10, with any suffix ignored
	 * until the final tie-break.
	 */
	private static final Pattern INSTANCE_PATTERN = Pattern.compile("([A-Z]+)(\\d+).*");
	private static ResourceComparator instance = null;
	
	private ResourceComparator() {
		// prevent object instantiation
	}
	
	@Override
	public int compare(Resource a, Resource b) {
		
		int comparison = 0;
		Matcher aTest = INSTANCE_PATTERN.matcher(a.getName());
		Matcher bTest = INSTANCE_PATTERN.matcher(b.getName());
		
		// This is what sorts SPI2 before SPI10, where plain string order would put SPI10 first. If
		// only one name matches, both compare as plain strings. A digit run beyond int range makes
		// Integer.valueOf throw NumberFormatException.
		if (aTest.matches() && bTest.matches()) {
			comparison = aTest.group(HEADER_GROUP_POSITION).compareTo(bTest.group(HEADER_GROUP_POSITION));
			if (comparison == 0) {
				// same instance type, compare indexes
				comparison = Integer.valueOf(aTest.group(INDEX_GROUP_POSITION)).compareTo(Integer.valueOf(bTest.group(INDEX_GROUP_POSITION)));
			}
			if (comparison == 0) {
				// same instance, compare the whole names
				comparison = a.getName().compareTo(b.getName());
			}
		}
		else {
			// fall back to ordinary comparison
			comparison = a.getName().compareTo(b.getName());
		}
		return comparison;
	}

	public static ResourceComparator getInstance() {
		
		if (instance == null) {
			instance = new ResourceComparator();
		}
		return instance;
	}

}

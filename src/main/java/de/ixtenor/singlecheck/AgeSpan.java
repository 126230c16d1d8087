/*
 * Pairs sixteen lower age bounds with sixteen upper bounds by index, and converts between an age
 * and its position in either list.
 */
package de.ixtenor.singlecheck;

public abstract class AgeSpan {
	static private Integer[] minAgeValues = {14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 38, 44, 54, 64, 80};
	static private Integer[] maxAgeValues = {15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 41, 49, 59, 69, 99};
	
	public static Integer[] getMinAgeValues() {
		return minAgeValues;
	}
	
	public static Integer[] getMaxAgeValues() {
		return maxAgeValues;
	}
	
	public static int getIndexOf(int minAge, int maxAge, boolean isMinAge) {
		int defaultValue = 5;
		if(isMinAge) {
			for(int i = 0; i < minAgeValues.length; i++) {
				// Either argument may match. For example, with isMinAge true, minAge 40 and maxAge
				// 44, the loop finds 44 at index 12. If nothing matches, the result is index 5
				// (min 24, max 25).
				if(minAgeValues[i] == minAge || minAgeValues[i] == maxAge) {
					return i;
				}
			}
			return defaultValue;
		}
	
		for(int i = 0; i < maxAgeValues.length; i++) {
			if(maxAgeValues[i] == minAge || maxAgeValues[i] == maxAge) {
				return i;
			}
		}
		
		return defaultValue;
	}
	
	public static int getValueOf(int index, boolean isMinAge) {
		return isMinAge ? minAgeValues[index] : maxAgeValues[index];
	}
}

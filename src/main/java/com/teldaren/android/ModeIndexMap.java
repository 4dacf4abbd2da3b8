package com.teldaren.android;

final class ModeIndexMap {
	
	/**
	 * Slot SentFormState.X - 1 holds a case number from 1 to 5. A slot whose constant is missing at run
	 * time stays 0.
	 */
	static final int[] indexMap;
	static {
		indexMap = new int[SentFormState.COUNT];
		
		try {
			indexMap[SentFormState.SEARCHING - 1] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[SentFormState.DOWNLOADING - 1] = 2;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[SentFormState.SHOWING_PDF - 1] = 3;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[SentFormState.CANCELLED - 1] = 4;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[SentFormState.ERROR - 1] = 5;
		} catch (NoSuchFieldError error) {}
	}
}

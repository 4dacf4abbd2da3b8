package com.teldaren.android;

final class ModeIndexMap {
	
	/**
	 * Slot Mode.X - 1 holds a case number from 1 to 5. A slot whose constant is missing at run
	 * time stays 0.
	 */
	static final int[] indexMap;
	static {
		indexMap = new int[Mode.values().length];
		
		try {
			indexMap[Mode.FIRST - 1] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[Mode.SECOND - 1] = 2;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[Mode.THIRD - 1] = 3;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[Mode.FOURTH - 1] = 4;
		} catch (NoSuchFieldError error) {}
		try {
			indexMap[Mode.FIFTH - 1] = 5;
		} catch (NoSuchFieldError error) {}
	}
}

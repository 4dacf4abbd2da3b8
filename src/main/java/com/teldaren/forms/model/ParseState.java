/*
 * States of the character-by-character pre-fill text parser in PreFillData.
 */
package com.teldaren.forms.model;

enum ParseState {
	REGION_NAME,
	BEFORE_EQUAL_SIGN,
	BEFORE_VALUE,
	BARE_VALUE,
	QUOTED_VALUE,
	QUOTED_QUOTE
}

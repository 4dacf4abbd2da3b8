/*
 * Callback that receives the array of sent forms once it has been loaded.
 */
package com.teldaren.android;

public interface SentFormsListener {
	
	public void onSentFormsLoaded(ScriptShowSentFormFragment.SentFormInfo[] sentForms);

}

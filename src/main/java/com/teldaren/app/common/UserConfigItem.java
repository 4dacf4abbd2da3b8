/*
 * Holds one user setting as key, name and value, written by SetUserConfigTask.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class UserConfigItem {
	public UUID key;
	public String name;
	public String value;
	
	public UserConfigItem() {
	}
	
	public UserConfigItem(UUID key, String name, String value) {
		this.key = key;
		this.name = name;
		this.value = value;
	}
}

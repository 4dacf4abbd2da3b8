package com.teldaren.app.common;

/**
 * A class used to represent a semicolon delimited record.
 */
public final class DelimitedRecord {
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	public String sixth;

	/**
	 * Returns the record with the data delimited by semicolons.
	 * 
	 * @return a semicolon-delimited string representation of the data in this object.
	 */
	public String toDelimitedString() {
		final StringBuilder builder = new StringBuilder();
		// first is always written, as "null" when unset. A null later field is skipped with no
		// placeholder, so first "a", second null, third "c" gives "a;c". Semicolons inside values
		// are not escaped.
		builder.append(this.first);
		if (this.second != null) {
			builder.append(';');
			builder.append(this.second);
		}

		if (this.third != null) {
			builder.append(';');
			builder.append(this.third);
		}

		if (this.fourth != null) {
			builder.append(';');
			builder.append(this.fourth);
		}
		
		if (this.fifth != null) {
			builder.append(';');
			builder.append(this.fifth);
		}

		if (this.sixth != null) {
			builder.append(';');
			builder.append(this.sixth);
		}

		return builder.toString();
	}
}

package com.teldaren.forms.model;

/**
* An implementation of {@link StreamBuffer} that decodes UTF-8 byte sequences. It
* overrides the {@link #readUnsignedByte } method to return Unicode character codes.
*/
final class Utf8Reader extends StreamBuffer
{
	/**
	 * Creates an instance from the specified buffer.
	 * @param root The underlying buffer.
	 */
	Utf8Reader(StreamBuffer root)
	{
		super(root);
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public final int readUnsignedByte()
	{
		// Remove dangling bytes from UTF-8 sequences that were broken up:
		int b;
		// Continuation bytes without a lead byte are skipped until an ASCII byte, a lead byte or
		// the value 0x10000 arrives.
		do { b = super.readUnsignedByte(); }
		while(b >= 0x80 && (b & 0xC0) != 0xC0 && b != 0x10000);

		if(b < 0x80 || b == 0x10000)
			return b;

		// Lead bytes are tested longest first, because 0xF0 and 0xE0 leads also pass the shorter
		// masks.
		if((b & 0xF0) == 0xF0) // 4 bytes
			return ((((b & 7) << 6 | (super.readUnsignedByte() & 0x3F)) << 6
				| (super.readUnsignedByte() & 0x3F)) << 6
				| (super.readUnsignedByte() & 0x3F));

		if((b & 0xE0) == 0xE0) // 3 bytes
			return ((((b & 0xF) << 6 | (super.readUnsignedByte() & 0x3F)) << 6
				| (super.readUnsignedByte() & 0x3F)));

		if((b & 0xC0) == 0xC0) // 2 bytes
			return ((b & 0x1F) << 6 | (super.readUnsignedByte() & 0x3F));

		return b;
	}
}

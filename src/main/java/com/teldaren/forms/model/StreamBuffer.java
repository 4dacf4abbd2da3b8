package com.teldaren.forms.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Buffered data reader over an input stream or a random access file.
 */
class StreamBuffer {
	private byte[] buffer;
	private int bufferOffset;
	private int bufferLength;
	private int bufferLimit;
	private int position;

	private RandomAccessFile file;
	private InputStream stream;

	protected StreamBuffer(StreamBuffer other) {
		this.buffer = other.buffer;
		this.bufferOffset = other.bufferOffset;
		this.bufferLength = other.bufferLength;
		this.bufferLimit = other.bufferLimit;
		this.position = other.position;
		this.file = other.file;
		this.stream = other.stream;
		// The file handle moves to the new buffer, so only the new one closes it in finalize; the
		// byte array itself stays shared.
		other.file = null;
	}

	/**
	 * Creates a buffer reading from a stream.
	 *
	 * @param streamToRead
	 *            a stream of forms data to read.
	 */
	public StreamBuffer(InputStream streamToRead) {
		this.stream = streamToRead;
		this.position = 0;
		this.bufferOffset = 0;
		this.bufferLength = 0;
		this.bufferLimit = 0;
		this.buffer = new byte[1024];
	}

	/*
	 * Reads some amount of data from source stream to buffer at end and updates the buffer positions. The buffer
	 * doubles in size when it is full.
	 */
	private int fillBuffer() {
		// Reads into the free tail of the array. A full array is doubled first: 1024 bytes in use
		// become 2048, with up to 1024 read in. Returns the count added, or 0 once the stream has
		// no more data.
		int fillLen = buffer.length - bufferLength;
		if (fillLen == 0) {
			// resize
			byte[] buffer0 = new byte[bufferLength * 2];
			System.arraycopy(buffer, 0, buffer0, 0, bufferLength);
			buffer = buffer0;
			fillLen = bufferLength;
		}
		int readLen;
		try {
			readLen = stream.read(buffer, bufferLength, fillLen);
		} catch (IOException e) {
			throw new RegionException(e.getMessage());
		}
		// bufferLimit follows bufferLength, because stream data is kept from offset 0 and never
		// dropped.
		if (readLen > 0) {
			bufferLength += readLen;
			bufferLimit = bufferLength;
		} else {
			readLen = 0;
		}

		return readLen;
	}

	/**
	 * Reads the file one byte at a time.
	 *
	 * @return a single unsigned byte or 65536 if end of file was reached.
	 */
	public int readUnsignedByte() {
		// Bytes come back in 0..255; 65536 is outside that range, so callers can tell end of data
		// from a byte.
		int b;
		if (position < bufferLength)
			b = (int) buffer[position++];
		else if (getPosition() < bufferLimit) {
			// we crossed the buffer end
			seek(getPosition());
			b = buffer[position++];
		} else {
			// getting data from stream.
			if (stream != null) {
				if (fillBuffer() > 0) {
					b = buffer[position++];
				} else {
					// no more data
					return 65536;
				}
			} else {
				return 65536;
			}
		}
		return b & 0xFF;
	}

	/**
	 * Sets the offset, measured from the beginning of the data, at which the next read occurs. More data is read
	 * from the stream as needed. Throws a RegionException if the offset is negative or beyond the available data.
	 *
	 * @param pos
	 *            the offset position, measured in bytes from the beginning of the data.
	 */
	public final void seek(int pos) {
		// With a stream, keeps reading until pos is covered or the stream runs dry.
		if (pos >= bufferLimit)
			if (stream != null)
				while (pos >= bufferLimit) {
					if (fillBuffer() <= 0)
						break;
				}
		// pos equal to bufferLimit is allowed and means end of data; a read from there returns
		// 65536.
		if (pos < 0 | pos > bufferLimit)
			throw new RegionException("buffer out of bounds access, position: " + pos);
		// With a file, a position outside the current window reloads the window to start at pos.
		if (pos < bufferOffset || pos >= bufferOffset + bufferLength) {
			// do we have underline file resource?
			if (file != null) {
				try {
					file.seek(pos);
					bufferLength = file.read(buffer);
					this.bufferOffset = pos;
					this.position = 0;
				} catch (IOException e) {
					throw new RegionException(e.getMessage());
				}
				return;
			} else {
				// input stream case
				pos = bufferLimit;
			}
		}
		this.position = pos - bufferOffset;
	}

	/**
	 * Returns next byte from file without updating its position.
	 *
	 * @return a single unsigned byte or 65536 if end of file was reached.
	 * @see #readUnsignedByte()
	 */
	public final int peek() {
		int b;
		// Restoring through seek also puts back a file window that the read moved.
		int tempPosition = getPosition(); // remember position
		b = readUnsignedByte();
		// restore position
		seek(tempPosition);
		return b;
	}

	/**
	 * Returns current position.
	 *
	 * @return the offset from the beginning of the data, in bytes, at which the next read occurs.
	 * @see #seek(int pos)
	 */
	public final int getPosition() {
		// Absolute offset is the window start plus the index inside the window.
		return position + bufferOffset;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (file != null) {
			try {
				file.close();
				file = null;
			} catch (IOException e) {
				throw new RegionException(e.getMessage());
			}
		}
	}
}

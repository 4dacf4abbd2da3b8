/*
 * Copies an input stream to an output stream in fixed-size chunks until the end of the stream,
 * optionally reporting the running byte total after each chunk. Neither stream is flushed or
 * closed here.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil
{
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        // Uses a 10000-byte buffer and no listener.
        copy(inputStream, outputStream, 10000, null);
    }

    public static void copy(InputStream inputStream, OutputStream outputStream, int bufferSize, ProgressListener progressListener) throws IOException
    {
        byte buffer[] = new byte[bufferSize];
        long totalCount = 0L;
        do
        {
            int count = inputStream.read(buffer, 0, buffer.length);
            // -1 marks the end of the stream; a short read of, say, 300 bytes writes exactly those
            // 300 bytes and adds them to the total.
            if (count != -1)
            {
                outputStream.write(buffer, 0, count);
                totalCount += count;
                // The listener gets the cumulative count: for a 25000-byte stream read in full
                // 10000-byte chunks, it sees 10000, 20000 and then 25000.
                if (progressListener != null)
                    progressListener.onProgress(totalCount);
            }
            else
            {
                return;
            }
        }
        while (true);
    }
}

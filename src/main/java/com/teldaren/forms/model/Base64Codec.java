/*
 * Converts between bytes and Base64 text using the standard alphabet with '=' padding. encode
 * turns each group of three bytes into four characters. decode strips trailing '=' and sizes its
 * output from the characters left. It then reverses the bit packing four characters at a time and
 * rejects any character outside the alphabet.
 */
package com.teldaren.forms.model;

/**
 * Base64 encoding and decoding.
 */
public final class Base64Codec {

    /** The index table for translating from six bit binary data into the characters. */
    private static final String indexTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Gets the Base64-encoded value for binary data.
     *
     * @param data The binary data to encode.
     * @return The Base64-encoded value.
     */
    public static String encode(byte[] data) {
        // Every started group of three bytes yields four characters, so 4 bytes reserve (4 + 2) /
        // 3 * 4 = 8.
        StringBuilder result = new StringBuilder((data.length + 2) / 3 * 4);

        for (int i = 0; i < data.length; i += 3) {
            byte b1 = data[i];
            // Missing bytes of a short final group count as zero, so the shifts below still work.
            byte b2 = (i + 1 < data.length) ? data[i + 1] : 0;
            byte b3 = (i + 2 < data.length) ? data[i + 2] : 0;

            int w1 = b1 & 0xFF;
            int w2 = b2 & 0xFF;
            int w3 = b3 & 0xFF;

            // Split the 24 bits into four 6-bit indexes; for bytes 77, 97, 110 they are 19, 22, 5,
            // 46, giving "TWFu".
            int index1 = w1 >> 2;
            int index2 = ((w1 & 0x03) << 4) | (w2 >> 4);
            int index3 = ((w2 & 0x0F) << 2) | (w3 >> 6);
            int index4 = w3 & 0x3F;

            result.append(indexTable.charAt(index1));
            result.append(indexTable.charAt(index2));
            // A final group of one byte ends in "==", and a final group of two bytes ends in one
            // "=".
            result.append((i + 1 < data.length) ? indexTable.charAt(index3) : '=');
            result.append((i + 2 < data.length) ? indexTable.charAt(index4) : '=');
        }

        return result.toString();
    }

    /**
     * Gets the binary data for a Base64-encoded value.
     *
     * @param encoded The Base64-encoded value.
     * @return The binary data encoded by the <i>encoded</i> argument.
     * @throws IllegalArgumentException The encoded string is not valid. 
     */
    public static byte[] decode(String encoded) {
        int validLength = encoded.length();

        // Padding is ignored, so an empty input or one made only of '=' decodes to no bytes.
        while ((validLength > 0) && (encoded.charAt(validLength - 1) == '=')) {
            validLength--;
        }

        if (validLength == 0) {
            return new byte[0];
        }

        // Start from three bytes per started group, then drop the bytes a short final group lacks:
        // 6 characters give 6, minus 2, so 4 bytes. A remainder of 1 cannot hold a whole byte and
        // is rejected.
        int decodedLength = (validLength + 3) / 4 * 3;

        switch (validLength % 4) {
            case 0:
                break;
            case 1:
                throw new IllegalArgumentException("The encoded string is not valid.");
            case 2:
                decodedLength -= 2;
                break;
            case 3:
                decodedLength -= 1;
                break;
        }

        byte[] result = new byte[decodedLength];

        for (int i = 0; i < validLength; i += 4) {
            int w1 = indexTable.indexOf(encoded.charAt(i));
            int w2 = indexTable.indexOf(encoded.charAt(i + 1));
            int w3 = (i + 2 < validLength) ? indexTable.indexOf(encoded.charAt(i + 2)) : 0;
            int w4 = (i + 3 < validLength) ? indexTable.indexOf(encoded.charAt(i + 3)) : 0;

            if (w1 == -1) {
                throw new IllegalArgumentException("Invalid base64 character as position " + i);
            } else if (w2 == -1) {
                throw new IllegalArgumentException("Invalid base64 character as position " + (i + 1));
            } else if (w3 == -1) {
                throw new IllegalArgumentException("Invalid base64 character as position " + (i + 2));
            } else if (w4 == -1) {
                throw new IllegalArgumentException("Invalid base64 character as position " + (i + 3));
            }

            int b1 = (w1 << 2) | (w2 >> 4);
            int b2 = ((w2 & 0x0F) << 4) | (w3 >> 2);
            int b3 = ((w3 & 0x03) << 6) | w4;

            // Output offset for this group: characters 4 to 7 fill bytes 3 to 5.
            int j = i / 4 * 3;

            result[j] = (byte)b1;

            // A byte is stored only when its group supplied the characters that carry it, which
            // keeps writes inside the shortened array.
            if (i + 2 < validLength) {
                result[j + 1] = (byte)b2;
            }

            if (i + 3 < validLength) {
                result[j + 2] = (byte)b3;
            }
        }

        return result;
    }
}

/*
 * Converts a byte array into Base64 character bytes, turning each three input bytes into four
 * alphabet characters and padding a one- or two-byte tail with '='. When chunking is requested, a
 * CR LF pair follows every full 76-character line, and one more ends a last partial line. The
 * static initializer also builds a reverse table from alphabet characters to their 6-bit values.
 */
package org.talvezo;

/**
 * Base64 encoder with optional splitting into 76 character lines.
 */
public class Base64
{

    /**
     * CR LF encoded in the platform default charset; the chunked length math and the separator
     * copies use its length rather than assuming 2.
     */
    final static byte[] LINE_SEPARATOR = "\r\n".getBytes ( );

    /**
     * Indexed by character codes 0 to 254. After setup, each alphabet character holds its 6-bit
     * value and every other code holds 0xFF.
     */
    static private byte[] DECODE_TABLE = new byte[255];

    static private byte[] ENCODE_TABLE = new byte[64];

    /*
     * Setup for encoding and decoding tables.
     */
    static
    {
        for ( int i = 0; i < DECODE_TABLE.length; i++ )
        {
            DECODE_TABLE[i] = (byte) 0xFF;
        }

        // 'A' to 'Z' map to 0 to 25, 'a' to 'z' to 26 to 51, '0' to '9' to 52 to 61, and '+' and
        // '/' to 62 and 63.
        for ( int i = 'Z'; i >= 'A'; i-- )
        {
            DECODE_TABLE[i] = (byte) ( i - 'A' );
        }

        for ( int i = 'z'; i >= 'a'; i-- )
        {
            DECODE_TABLE[i] = (byte) ( i - 'a' + 26 );
        }

        for ( int i = '9'; i >= '0'; i-- )
        {
            DECODE_TABLE[i] = (byte) ( i - '0' + 52 );
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // Fills the forward alphabet in the same order, so ENCODE_TABLE[DECODE_TABLE[c]] gives
        // back c for each alphabet character c.
        for ( int i = 0; i <= 25; i++ )
        {
            ENCODE_TABLE[i] = (byte) ( 'A' + i );
        }

        for ( int i = 26, j = 0; i <= 51; i++, j++ )
        {
            ENCODE_TABLE[i] = (byte) ( 'a' + j );
        }

        for ( int i = 52, j = 0; i <= 61; i++, j++ )
        {
            ENCODE_TABLE[i] = (byte) ( '0' + j );
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static byte[] encodeBase64 ( byte[] binaryData )
    {
        return encodeBase64 ( binaryData, false );
    }

    /** Encode the raw data into base64 and return as a byte array. */
    public static byte[] encodeBase64 ( byte[] binaryData, boolean isChunked )
    {
        // Allots four characters per started 24-bit group: 5 bytes give 40 bits, one full triplet
        // and remainder 16, so 8 characters. An empty array gives 0, and a null array throws
        // NullPointerException here.
        int bits = binaryData.length * 8;
        int remainder = bits % 24;
        int encodedDataLength = 0;
        int triplets = bits / 24;

        if ( remainder != 0 )
        {
            encodedDataLength = ( triplets + 1 ) * 4;
        }
        else
        {
            encodedDataLength = triplets * 4;
        }

        // Output should be divided into lines of at most 76 chars with
        // linebreaks delimited by MIME-line-separator (CRLF).
        int nrLines = 0;

        if ( isChunked )
        {
            if ( LINE_SEPARATOR.length == 0 )
            {
                nrLines = 0;
            }
            else
            {
                // Counts lines in the unsplit text: 60 input bytes encode to 80 characters, so 2
                // lines and 4 separator bytes, 84 in all.
                nrLines = (int) Math.ceil ( encodedDataLength / 76F );
            }

            encodedDataLength += LINE_SEPARATOR.length * nrLines;
        }

        byte[] encodedData = new byte[encodedDataLength];

        byte first, second, third;
        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        int iterations = 0;
        // Output position just after each full 76-character line, counting the separators already
        // written.
        int nextSeparatorIndex = 76;

        for ( ; i < triplets; i++ )
        {
            dataIndex = i * 3;
            first     = binaryData[dataIndex];
            second    = binaryData[dataIndex + 1];
            third     = binaryData[dataIndex + 2];

            byte b1 = (byte) ( ( second & 0x0f ) );
            byte b2 = (byte) ( ( first & 0x03 ) );

            // Right-shifting a negative byte copies its sign bit, and the XOR clears those copies:
            // 0xF0 >> 2 gives 0xFC, and XOR 0xC0 leaves 0x3C. byte2 and byte3 do the same with
            // 0xF0 and 0xFC.
            byte byte1 = ( ( first & ~0x7f ) == 0 ) ? (byte) ( first >> 2 ) : (byte) ( ( first >> 2 ) ^ 0xc0 );
            byte byte2 = ( ( second & ~0x7f ) == 0 ) ? (byte) ( second >> 4 ) : (byte) ( ( second >> 4 ) ^ 0xf0 );
            byte byte3 = ( ( third & ~0x7f ) == 0 ) ? (byte) ( third >> 6 ) : (byte) ( ( third >> 6 ) ^ 0xfc );

            encodedData[encodedIndex]     = ENCODE_TABLE[byte1];
            // Regroups the 24 bits as four 6-bit indices: "Man" (0x4D 0x61 0x6E) gives 19, 1<<4|6
            // = 22, 1<<2|1 = 5 and 46, which is "TWFu".
            encodedData[encodedIndex + 1] = ENCODE_TABLE[byte2 | ( b2 << 4 )];
            encodedData[encodedIndex + 2] = ENCODE_TABLE[( b1 << 2 ) | byte3];
            encodedData[encodedIndex + 3] = ENCODE_TABLE[third & 0x3f];

            encodedIndex += 4;

            if ( isChunked )
            {
                // Checked only after whole quartets, which works because 76 is a multiple of 4.
                if ( encodedIndex == nextSeparatorIndex )
                {
                    System.arraycopy ( LINE_SEPARATOR, 0, encodedData, encodedIndex, LINE_SEPARATOR.length );

                    iterations++;
                    // After n separators, the next line ends at 76(n+1) characters plus n
                    // separators; the second line ends at 154 with a 2-byte separator.
                    nextSeparatorIndex = 76 * ( iterations + 1 ) + LINE_SEPARATOR.length * iterations;
                    encodedIndex += LINE_SEPARATOR.length;
                }
            }
        }

        // After the loop, i equals triplets, so this points at the first leftover byte.
        dataIndex = i * 3;

        // One leftover byte yields two characters and two '='; two leftover bytes (remainder 16)
        // yield three characters and one '='.
        if ( remainder == 8 )
        {
            first = binaryData[dataIndex];

            byte b2 = (byte) ( ( first & 0x03 ) );
            byte byte1 = ( ( first & ~0x7f ) == 0 ) ? (byte) ( first >> 2 ) : (byte) ( ( first >> 2 ) ^ 0xc0 );

            encodedData[encodedIndex]     = ENCODE_TABLE[byte1];
            // The byte's low two bits become the top of the second 6-bit group, whose lower four
            // bits stay zero.
            encodedData[encodedIndex + 1] = ENCODE_TABLE[b2 << 4];
            encodedData[encodedIndex + 2] = '=';
            encodedData[encodedIndex + 3] = '=';
        }
        else if ( remainder == 16 )
        {
            first  = binaryData[dataIndex];
            second = binaryData[dataIndex + 1];

            byte b1 = (byte) ( ( second & 0x0f ) );
            byte b2 = (byte) ( ( first & 0x03 ) );

            byte byte1 = ( ( first & ~0x7f ) == 0 ) ? (byte) ( first >> 2 ) : (byte) ( ( first >> 2 ) ^ 0xc0 );
            byte byte2 = ( ( second & ~0x7f ) == 0 ) ? (byte) ( second >> 4 ) : (byte) ( ( second >> 4 ) ^ 0xf0 );

            encodedData[encodedIndex]     = ENCODE_TABLE[byte1];
            encodedData[encodedIndex + 1] = ENCODE_TABLE[byte2 | ( b2 << 4 )];
            // The second byte's low nibble fills the top of the third group, leaving its bottom
            // two bits zero.
            encodedData[encodedIndex + 2] = ENCODE_TABLE[b1 << 2];
            encodedData[encodedIndex + 3] = '=';    // Padding
        }

        // add a last line separator if the data fit nicely in lines, but not
        // when the data filled the last line.
        //
        if ( isChunked && ( iterations < nrLines ) )
        {
            // Writes the closing separator at the very end of the array. With 60 bytes, one
            // separator came after 76 characters and iterations 1 is below nrLines 2, so CR LF
            // goes at 82 and 83. With 57 bytes, the single line is exactly full and this step is
            // skipped.
            System.arraycopy ( LINE_SEPARATOR, 0, encodedData, encodedData.length - LINE_SEPARATOR.length,
                               LINE_SEPARATOR.length );
        }

        return encodedData;
    }
}

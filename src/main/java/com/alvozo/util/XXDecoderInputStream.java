/*
 * Decodes an xxencoded stream line by line: each line opens with a length character giving its
 * decoded byte count, followed by four encoded characters for every three bytes. Decoded bytes
 * that do not fit in the caller's array wait in the buffer and are returned first on the next
 * read. When the length characters run out, reading stops; a read error met while looking for one
 * is kept and thrown by the next pass of the read loop instead of ending the data.
 */
package com.alvozo.util;

import java.io.IOException;
import java.io.InputStream;

public class XXDecoderInputStream
    extends InputStream
{
    /**
     * A length character maps to at most 63, so one decoded line always fits here.
     */
    private static final int BUFFER_SIZE = 63;

    InputStream input;
    byte [] buffer;
    int bufferedCount;
    XXDecoder decoder;
    boolean endOfData;
    IOException readError;

    public XXDecoderInputStream (InputStream input) {
        this.input = input;
        buffer = new byte [BUFFER_SIZE];
        bufferedCount = 0;

        decoder = new XXDecoder ();
        endOfData = false;
    }

    public int read ()
        throws IOException {
        byte [] b = new byte [1];
        int readLen = read (b);

        if (readLen == -1) {
            return -1;
        }

        return b[0] & 0xff;
    }

    public int read (byte [] b)
        throws IOException {
        return read (b, 0, b.length);
    }

    public int read (byte [] b, int offset, int len)
        throws IOException {
        int totalCnt = 0;

        if (endOfData) {
            return -1;
        }

        // The whole request is served from earlier leftovers; the rest is shifted to the front to
        // keep the buffer starting at index zero.
        if (len <= bufferedCount) {
            System.arraycopy (buffer, 0, b, offset, len);
            bufferedCount -= len;

            // now, shift so that buffered data is at the beginning
            System.arraycopy (buffer, len, buffer, 0, bufferedCount);

            return len;
        }

        // We have some data in the buffer: copy it into b
        // we're effectively clearing buffer Here.

        if (bufferedCount > 0) {
            System.arraycopy (buffer, 0, b, offset, bufferedCount);
            totalCnt += bufferedCount;
            bufferedCount = 0;
        }

        // Room for the longest line: 63 bytes need 84 encoded characters.
        byte [] readBuf = new byte [4 * (BUFFER_SIZE / 3)];

        while (totalCnt < len) {
            int origLineLen = getLineLen ();
            if (origLineLen == -1) {
                if (readError != null) {
                    IOException e = readError;
                    readError = null;
                    throw e;
                }
                endOfData = true;
                break;
            }

            int padLineLen = origLineLen;
            // Rounds up to whole triplets, e.g. a length of 10 becomes 12, so 16 characters are
            // read.
            while (padLineLen % 3 > 0) {
                padLineLen++;
            }

            int need = 4 * (padLineLen / 3);
            int got = 0;
            // A single read may return fewer characters, so loop until the whole line is in.
            while (got < need) {
                int n = input.read (readBuf, got, need - got);
                if (n == -1) {
                    throw new IOException ("Unexpected end of data");
                }
                got += n;
            }

            // If the line exactly fills the request, the else branch copies it all and leaves
            // nothing buffered.
            if (totalCnt + origLineLen < len) {
                // It all fits in
                decoder.xxDecode (readBuf, 0, b, offset + totalCnt, origLineLen);
                totalCnt += origLineLen;
            } else {
                // The line is too long. We have to buffer it.
                byte [] tmpBuf = decoder.xxDecode (readBuf, 0, origLineLen);

                // First, copy the data that still fits
                int lengthToCopy = len - totalCnt;
                System.arraycopy (tmpBuf, 0, b, offset + totalCnt, lengthToCopy);
                totalCnt += lengthToCopy;

                // Now buffer the rest and break out of the loop
                bufferedCount = origLineLen - lengthToCopy;
                System.arraycopy (tmpBuf, lengthToCopy, buffer, 0, bufferedCount);
            }
        }
        // Gives -1 only when nothing at all was copied, so bytes read before the end are returned
        // first.
        return (totalCnt == 0 && endOfData) ? -1 : totalCnt;
    }

    private int getLineLen () {
        int value = 64;

        // Newlines map to 64 and characters outside the table throw and leave value at 64, so both
        // are skipped until a real length appears.
        do {
            int next;
            try {
                next = input.read ();
                if (next == -1) {
                    return -1;
                }
            } catch (IOException ioe) {
                readError = ioe;
                return -1;
            }

            try {
                value = decoder.getXXTableIndex (next);
            } catch (XXException e) {
            }
        } while (value == 64);
        return value;
    }

    public void close ()
        throws IOException {
        input.close ();
    }
}

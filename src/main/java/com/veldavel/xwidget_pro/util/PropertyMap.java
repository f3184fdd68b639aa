/*
 * A Hashtable that reads key-value text in a properties-style format and looks values up through a
 * chain of defaults. load streams characters into one buffer that holds the key followed by the
 * value, records where the key ends, and puts each finished line into the table. getProperty then
 * reads those String entries and falls back to defaults when a key is missing.
 */
package com.veldavel.xwidget_pro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;

public class PropertyMap extends Hashtable {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    protected PropertyMap defaults;
    private transient DocumentBuilder documentBuilder = null;

    public String getProperty(String s) {
        Object obj = super.get(s);
        // A non-String value stored through Hashtable.put counts as missing, so the lookup falls
        // through to defaults.
        String s1 = obj instanceof String ? (String) obj : null;
        if (s1 == null && defaults != null) s1 = defaults.getProperty(s);
        return s1;
    }

    public String getProperty(String s, String s1) {
        Object obj = super.get(s);
        String s2 = obj instanceof String ? (String) obj : null;
        if (s2 == null && defaults != null) s2 = defaults.getProperty(s);
        // s1 is returned only after both this table and the defaults chain miss.
        if (s2 == null) return s1;
        else return s2;
    }

    // mode: 0 normal, 1 after backslash, 2 unicode escape, 3 continuation after '\r',
    // 4 key ended by whitespace, 5 skip leading whitespace of a continued line
    public synchronized void load(Reader reader)
            throws IOException {
        if (reader == null)
            throw new NullPointerException();
        // buf holds the current line's key followed by its value. keyLength is the split point and
        // stays -1 until a separator is seen.
        char buf[] = new char[40];
        int offset = 0;
        int mode = 0;
        boolean firstChar = true;
        int count = 0;
        int keyLength = -1;
        int unicodeChar = 0;
        BufferedReader bufferedreader = new BufferedReader(reader);
        char nextChar;
        do {
            int intVal;
            if ((intVal = bufferedreader.read()) == -1) break;
            nextChar = (char) intVal;
            // Growth is checked before each write: a 40-char buffer doubles to 80 when the 41st
            // character arrives.
            if (offset == buf.length) {
                char newBuf[] = new char[buf.length * 2];
                System.arraycopy(buf, 0, newBuf, 0, offset);
                buf = newBuf;
            }
            if (mode == 2) {
                int digit = Character.digit(nextChar, 16);
                if (digit >= 0) {
                    // Builds the code from four hex digits: the escape u0041 gives 0, 0, 4, then
                    // 0x41, and the fourth digit writes that character.
                    unicodeChar = (unicodeChar << 4) + digit;
                    if (++count < 4)
                        continue;
                } else if (count <= 4) {
                    throw new IllegalArgumentException("Invalid Unicode sequence: illegal character");
                }
                mode = 0;
                buf[offset++] = (char) unicodeChar;
                if (nextChar != '\n')
                    continue;
            }
            if (mode == 1) {
                mode = 0;
                // Backslash-newline continues the logical line, and backslash-CR enters mode 3 so
                // that a following LF is treated as part of the same break. A character without a
                // case here, such as '=', ':' or a second backslash, is stored literally, so an
                // escaped '=' stays in the key.
                switch (nextChar) {
                    case '\n':
                        mode = 5;
                        continue;

                    case '\r':
                        mode = 3;
                        continue;

                    case 'b':
                        nextChar = '\b';
                        break;

                    case 'f':
                        nextChar = '\f';
                        break;

                    case 'n':
                        nextChar = '\n';
                        break;

                    case 'r':
                        nextChar = '\r';
                        break;

                    case 't':
                        nextChar = '\t';
                        break;

                    case 'u':
                        mode = 2;
                        count = 0;
                        unicodeChar = 0;
                        continue;
                }
            } else {
                switch (nextChar) {
                    case '#':
                        // A '#' counts only before any character of the line is stored. The inner
                        // loop consumes the comment and its line-ending character, and firstChar
                        // stays true for the next line.
                        if (firstChar) {
                            do {
                                int commentVal;
                                if ((commentVal = bufferedreader.read()) == -1) break;
                                char commentChar = (char) commentVal;
                                if (commentChar == '\r' || commentChar == '\n') break;
                            } while (true);
                            continue;
                        }
                        break;

                    case '\n':
                        if (mode == 3) {
                            mode = 5;
                            continue;
                        }
                        // fall through: end of line

                    case '\r':
                        mode = 0;
                        firstChar = true;
                        // Emits an entry when anything was buffered, or for a bare "=" line with
                        // an empty key and value. A line without '=' becomes a key with an empty
                        // value, and a blank line adds nothing.
                        if (offset > 0 || offset == 0 && keyLength == 0) {
                            if (keyLength == -1)
                                keyLength = offset;
                            String s = new String(buf, 0, offset);
                            put(s.substring(0, keyLength), s.substring(keyLength));
                        }
                        offset = 0;
                        keyLength = -1;
                        continue;

                    case '=':
                        // Only the first '=' splits the line; later ones stay in the value.
                        if (keyLength == -1) {
                            mode = 0;
                            keyLength = offset;
                            continue;
                        }
                        break;

                    case '\\':
                        if (mode == 4) {
                            keyLength = offset;
                        }
                        mode = 1;
                        continue;
                }
                if (Character.isWhitespace(nextChar)) {
                    if (mode == 3) {
                        mode = 5;
                    }
                    // Whitespace is dropped at the start of a line, just after the separator, and
                    // in a continuation's indent. For "key = value", the space before '=' is kept
                    // and the one after it is dropped, giving key "key " and value "value".
                    if (offset == 0 || offset == keyLength || mode == 5) {
                        continue;
                    }
                    // Only non-space whitespace such as a tab ends a key without '=': "a<tab>b"
                    // gives key "a" and value "b", while "a b" stays in the key.
                    if (nextChar != ' ' && keyLength == -1) {
                        mode = 4;
                        continue;
                    }
                }
                if (mode == 5 || mode == 3) {
                    mode = 0;
                }
            }
            firstChar = false;
            if (mode == 4) {
                keyLength = offset;
                mode = 0;
            }
            buf[offset++] = nextChar;
        } while (true);
        // Input that ends inside an escape with fewer than four digits fails the whole load,
        // although lines already put remain in the table.
        if (mode == 2 && count <= 4)
            throw new IllegalArgumentException("Invalid Unicode sequence: expected format \\uxxxx");
        if (keyLength == -1 && offset > 0)
            keyLength = offset;
        if (keyLength >= 0) {
            String s3 = new String(buf, 0, offset);
            String s4 = s3.substring(0, keyLength);
            String s5 = s3.substring(keyLength);
            // If the input ends right after a backslash, the stored value gets a NUL character
            // appended.
            if (mode == 1)
                s5 = s5 + "\0";
            put(s4, s5);
        }
    }
}

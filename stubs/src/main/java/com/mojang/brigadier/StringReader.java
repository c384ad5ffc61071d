// Stand-in for Brigadier's StringReader: a command line with a cursor, read word by word.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && peek() == ' ') {
            cursor++;
        }
    }

    // Reads up to (not including) the next space or the end of the line.
    public String readUnquotedString() {
        int start = cursor;
        // Brigadier stops at any symbol but _ - . + too.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}

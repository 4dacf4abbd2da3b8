/*
 * Splits a character stream into CSV records and fields with a small state machine, using a comma
 * separator and double-quote quoting. nextRecord must be called first, and again before each later
 * record. readField then returns the current record's fields in order, and null once the record is
 * used up. Both methods share a one-character lookahead in current and the recordEnded flag. After
 * each field, current rests on the character after its separator, or on the line break or end that
 * closed the record. Quoted fields may contain separators, line breaks and doubled quotes.
 */
package com.teldaren.forms.model;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Provides reading capabilities for a CSV file
 */
public final class CsvReader implements Closeable {
    
    public CsvReader(Reader reader) {
        this.reader = reader;
    }
    
    private char separator = ',';
    
    private char quote = '"';

    private Reader reader;
    
    /**
     * The last character read from the stream. Can be a character on the stream or one of the following control codes:
     * -1: end of stream
     * -2: start of stream.
     */
    private int current = -2;
    
    /**
     * Set when a field stops at a line break or at the end of the stream. readField then returns
     * null until nextRecord clears the flag.
     */
    private boolean recordEnded = false;
    
    public final boolean nextRecord() throws IOException {
        
        // The first call only primes the lookahead, so an empty stream reports no records at all.
        if (current == -2) {
            // We're at the start of the stream; just read the first character and report whether any stream exists
            current = this.reader.read();
            return current != -1;
        }
        
        // Throw away unread characters
        while (readField() != null) {
        }
        
        // Throw away any record delimiters. We may be looking at the start of another record at this point!
        if (current == '\r') {
            // An optional carriage return is skipped, then an optional line feed, so \r\n, \r or
            // \n each end a record. Only one break is consumed, so a blank line becomes a record
            // whose single field is empty.
            current = this.reader.read();
        }
        if (current == '\n') {
            current = this.reader.read();
        }
        
        // A line break at the very end of the stream therefore produces no extra empty record.
        if (current == -1) {
            return false;
        }
        
        recordEnded = false;
        return true;
    }
    
    public final String readField() throws IOException {
        
        if (current == -2) {
            throw new IllegalStateException("Call NextRecord to advance to the first record.");
        }
        
        if (recordEnded) {
            return null;
        }
        
        StringBuilder buffer = new StringBuilder();
        CsvState state = CsvState.FIELD_START;
        while (state != CsvState.DONE) {
            switch (state) {
                case FIELD_START:
                    // A line break or the end of the stream seen before any character gives an
                    // empty string, not null. For "a,\n" the second call returns "", which keeps
                    // the trailing empty field; only the call after that returns null.
                    if (current == -1 || current == '\r' || current == '\n') {
                        recordEnded = true;
                        state = CsvState.DONE;
                    }
                    else if (current == quote) {
                        // " XXX 
                        //  ^
                        current = this.reader.read();
                        state = CsvState.IN_QUOTES;
                    }
                    else if (current == separator) {
                        // A separator at the start means an empty field. The separator is consumed
                        // so that the next call begins on the following field.
                        current = this.reader.read();
                        state = CsvState.DONE;
                    }
                    else {
                        // XXX,
                        //  ^
                        // Field is not quoted
                        buffer.append((char)current);
                        current = this.reader.read();
                        state = CsvState.UNQUOTED;
                    }
                    break;
                case IN_QUOTES:
                    // Line breaks inside quotes are kept as data. Only the end of the stream stops
                    // an unclosed quoted field, and what was buffered is returned.
                    if (current == -1) {
                        recordEnded = true;
                        state = CsvState.DONE;
                    }
                    else if (current == quote) {
                        // "XXX"
                        //     ^
                        current = this.reader.read();
                        state = CsvState.AFTER_QUOTE;
                    }
                    else {
                        // "XXX
                        //  ^
                        buffer.append((char)current);
                        current = this.reader.read();
                    }
                    break;
                case AFTER_QUOTE:
                    if (current == -1 || current == '\r' || current == '\n') {
                        // "XXX"^
                        recordEnded = true;
                        state = CsvState.DONE;
                    }
                    else if (current == separator) {
                        // "XXX",^
                        current = this.reader.read();
                        state = CsvState.DONE;
                    }
                    else if (current == quote) {
                        // "XXX""
                        //      ^
                        buffer.append((char)current);
                        // A quote directly after a closing quote is an escaped quote. For example,
                        // "a""b" yields a"b, and reading continues in quoted mode.
                        current = this.reader.read();
                        state = CsvState.IN_QUOTES;
                    }
                    else {
                        // Not valid CSV, but try to make sense of it
                        // "XXX"^
                        buffer.append((char)current);
                        // Text after a closing quote is kept and the field continues unquoted, so
                        // "ab"cd,x yields abcd.
                        current = this.reader.read();
                        state = CsvState.UNQUOTED;
                    }
                    break;
                case UNQUOTED:
                    if (current == -1 || current == '\r' || current == '\n') {
                        // XXX^
                        recordEnded = true;
                        state = CsvState.DONE;
                    }
                    else if (current == separator) {
                        // XXX,^
                        current = this.reader.read();
                        state = CsvState.DONE;
                    }
                    else {
                        // XXX
                        //  ^
                        buffer.append((char)current);
                        current = this.reader.read();
                    }
                    break;
                default:
                    throw new IllegalStateException("Field reader entered an unknown state.");                    
            }
        }
        
        // The buffer is returned even when it is empty. recordEnded, not an empty result, marks
        // the last field.
        return buffer.toString();
    }

    @Override
    public final void close() throws IOException {
        
        // Setting the reader to null makes a second close do nothing.
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}

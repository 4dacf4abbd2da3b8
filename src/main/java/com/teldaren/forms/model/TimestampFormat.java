package com.teldaren.forms.model;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Formats and parses timestamps using a custom format string.
 *
 * Runs of the following characters are format specifiers:
 * <ul>
 *  <li>d - day of the month (1-2 characters), abbreviated weekday (3), or full weekday (4 or more)</li>
 *  <li>f - fraction of a second</li>
 *  <li>F - fraction of a second, omitted when zero</li>
 *  <li>g - era (not implemented)</li>
 *  <li>h - hours (12-hour format)</li>
 *  <li>H - hours (24-hour format)</li>
 *  <li>K - time zone (not implemented)</li>
 *  <li>m - minutes</li>
 *  <li>M - month number (1-2 characters), abbreviated month (3), or full month name (4 or more)</li>
 *  <li>s - seconds</li>
 *  <li>t - AM/PM designator (one or two characters)</li>
 *  <li>y - year (two-digit for 1-2 characters)</li>
 *  <li>z - time zone offset (not implemented)</li>
 * </ul>
 *
 * The characters <code>:</code> and <code>/</code> are separators. The backslash (<code>\</code>)
 * character causes the next character to be copied literally, and any text between two quotation
 * marks (<code>"</code>) is copied literally. Custom specifiers (<code>%</code>) are not supported.
 * Any other text is copied literally.
 */
final class TimestampFormat
{

    /**
     * The pattern.
     */
    private String pattern = null;

    /**
     * The current position in the pattern.
     */
    private int position = 0;

    /**
     * The current format specifier type.
     */
    private int tokenType = 0;

    /**
     * The start character of the current format specifier or literal value.
     */
    private int tokenStart = 0;

    /**
     * One past the end of the format specifier or literal value.
     */
    private int tokenEnd = 0;

    /**
     * Date format symbols used for weekday and month names.
     */
    private DateFormatSymbols symbols = new DateFormatSymbols();


    /**
     * Sole constructor.
     * @param pattern The pattern.
     */
    private TimestampFormat(String pattern)
    {
        // Each static call creates its own instance. next(), the format methods and the recursive
        // parse all share the position and token fields.
        this.pattern = pattern;
        this.position = 0;
        this.tokenType = 0;
        this.tokenStart = 0;
        this.tokenEnd = 0;
    }

    /**
     * Formats the specified element using the specified pattern.
     * @param format The timestamp format.
     * @param value The value to format.
     * @return The element formatted using the specified pattern.
     * @throws ParseException if the format string is invalid or uses an unsupported specifier.
     */
    public static String format(String format, Calendar value) throws ParseException
    {
        // Tokens are formatted in pattern order and joined. An exception from next() or
        // formatCurrent abandons the partial result.
        StringBuilder ps = new StringBuilder();
        TimestampFormat fmt = new TimestampFormat(format);
        while(fmt.next())
            ps.append(fmt.formatCurrent(value));
        return ps.toString();
    }

    /**
     * Formats the current token as a string.
     * @param time The value to format.
     * @return The formatted time.
     * @throws java.text.ParseException if the current specifier is not implemented.
     */
    private String formatCurrent(Calendar time) throws ParseException
    {
        // rpGroup is the run length, and numeric fields are zero-padded to it: "mm" turns minute 5
        // into "05", while "m" gives "5". Longer numbers are never cut.
        String str = this.pattern.substring(this.tokenStart, this.tokenEnd);
        int rpGroup = this.tokenEnd - this.tokenStart;
        String format = "%0" + rpGroup + "d";
        switch(this.tokenType)
        {
            // Type 0 means next() has not produced a token yet.
            case 0:
                throw new RuntimeException("Call next() to read the first token.");

            case 1: // d
                {
                    if(rpGroup <= 2) // day of month
                        return String.format(format, time.get(Calendar.DAY_OF_MONTH));
                    // DateFormatSymbols weekday arrays are indexed by Calendar.DAY_OF_WEEK values,
                    // which start at 1.
                    if(rpGroup == 3) // day abbr.
                        return this.symbols.getShortWeekdays()[time.get(Calendar.DAY_OF_WEEK)];
                    // full day of week
                    return this.symbols.getWeekdays()[time.get(Calendar.DAY_OF_WEEK)];
                }

            case 2: // f
                {
                    // Milliseconds are rescaled to as many digits as the run: 456 ms gives "4" for
                    // f, "45" for ff and "4560" for ffff.
                    int val = time.get(Calendar.MILLISECOND);
                    while(rpGroup < 3) { val /= 10; ++rpGroup; }
                    while(rpGroup > 3) { val *= 10; --rpGroup; }
                    return String.format(format, val);
                }

            case 3: // F
                {
                    // Same scaling as f, but a scaled value of zero prints nothing: 40 ms gives ""
                    // for F and "04" for ff.
                    int val = time.get(Calendar.MILLISECOND);
                    while(rpGroup < 3) { val /= 10; ++rpGroup; }
                    while(rpGroup > 3) { val *= 10; --rpGroup; }
                    if(val == 0)
                        return "";
                    return String.format(format, val);
                }

            case 4: // g
                throw new ParseException("ERA is not implemented", this.tokenStart);

            case 5: // h
                {
                    // Calendar.HOUR runs 0 to 11, so midnight and noon print as 12.
                    int hour = time.get(Calendar.HOUR);
                    return String.format(format, hour == 0 ? 12 : hour);
                }

            case 6: // H
                {
                    int hr = time.get(Calendar.HOUR_OF_DAY);
                    return String.format(format, hr);
                }

            case 7: // K
                throw new ParseException("TIME_ZONE is not implemented", this.tokenStart);

            case 8: // m
                return String.format(format, time.get(Calendar.MINUTE));

            case 9: // M
                {
                    // Calendar.MONTH is zero-based, so it is shifted up by one for display. It is
                    // used as is to index the month-name arrays.
                    if(rpGroup <= 2) // month number
                        return String.format(format, time.get(Calendar.MONTH) + 1);
                    if(rpGroup == 3) // month abbr.
                        return this.symbols.getShortMonths()[time.get(Calendar.MONTH)];
                    // month name
                    return this.symbols.getMonths()[time.get(Calendar.MONTH)];
                }

            case 10: // s
                return String.format(format, time.get(Calendar.SECOND));

            case 11: // t
                {
                    // One t gives "A" or "P", and two or more give the full designator. The text
                    // is fixed and not taken from the symbols.
                    String pm = time.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                    return rpGroup == 1 ? pm.substring(0, 1) : pm;
                }

            case 12: // y
                {
                    int yr = time.get(Calendar.YEAR);
                    // One or two y keep only the last two digits. A year ending in 07 prints "07"
                    // for yy and "7" for y.
                    if(rpGroup <= 2) // number (abbreviated)
                        return String.format(format, yr % 100);
                    return String.format(format, yr);
                }

            case 13: // z
                throw new ParseException("TIME_ZONE_OFFSET is not implemented", this.tokenStart);
                
            // Separators print as themselves.
            case 14:
                return ":";

            case 15:
                return "/";
                
            // Escaped characters and quoted text arrive here without their backslash or quotation
            // marks.
            case 16: // constant string
                return str;

            default:
                throw new RuntimeException("The format string parser is in an unknown state.");
        }
    }

    /**
     * Reads the run of characters that all have the same format specifier type.
     * @param type The format specifier.
     */
    private void nextRun(char type)
    {
        // Takes the longest run of the character. The run is at least one long, because next()
        // calls this only when the current character matches. tokenEnd is exclusive.
        this.tokenStart = this.position;

        while(this.position < this.pattern.length() &&
            this.pattern.charAt(this.position) == type)
            ++this.position;

        this.tokenEnd = this.position;
    }


    /**
     * Parses the specified value.
     * @param format The timestamp format.
     * @param cal The calendar receiving the parsed fields.
     * @param value The text to parse.
     * @throws ParseException if the value does not match the format.
     */
    public static void parse(String format, Calendar cal, String value)
        throws ParseException
    {
        // Fields are set on cal as they match, so a failed parse can leave some of them changed. A
        // weekday or month name that does not match throws from matchString or matchMonth instead
        // of returning false.
        TimestampFormat fmt = new TimestampFormat(format);

        if(!fmt.parse(cal, value, 0))
            throw new ParseException(Messages.getMessage("TimestampUtil.valueDoesNotMatchFormat"), 0);
    }

    /**
     * Returns the next token in the input stream, writing the token type, start character,
     * and end character information to the instance variables. Returns {@code true} if a
     * token was found before the end of the string, or {@code false} if the current
     * position is at the end of the string.
     * @return {@code true} if a token is available, or {@code false} if
     * not.
     * @throws ParseException if the format string is invalid.
     */
    private boolean next() throws ParseException
    {
        // position never moves past the pattern length, so this marks the end of the pattern.
        if(this.position >= this.pattern.length())
            return false;

        switch(this.pattern.charAt(this.position))
        {
            case '\\':
                {
                    // A backslash must be followed by the character it escapes.
                    if (this.position == this.pattern.length() - 1)
                        throw new ParseException(Messages.getMessage(
                            "TimestampUtil.formatStringEndsOnEscape"), this.position);

                    // The token is the single character after the backslash, and both characters
                    // are consumed. For example, "\h" yields the literal "h".
                    this.tokenType = 16; // string literal
                    this.tokenStart = this.position + 1;
                    this.tokenEnd = this.position + 2;
                    this.position = this.position + 2;
                }
                return true;

            case '"':
                {
                    this.tokenType = 16;

                    // Quoted text runs up to the next quotation mark, exclusive. With no closing
                    // mark it runs to the end of the pattern, and an empty pair gives an empty
                    // literal.
                    this.tokenStart = this.position + 1;

                    do
                        ++this.position;
                        while(this.position < this.pattern.length() &&
                            this.pattern.charAt(this.position) != '"');

                    this.tokenEnd = this.position;

                    // Skip the closing quotation mark if there is one.
                    if(this.position < this.pattern.length())
                        ++this.position;
                }
                return true;

            // Each specifier letter takes its whole run, so "yyyy" is one token of length 4.
            case 'd':
                this.tokenType = 1;
                nextRun('d');
                return true;

            case 'g':
                this.tokenType = 4;
                nextRun('g');
                return true;

            case 'K':
                this.tokenType = 7;
                nextRun('K');
                return true;

            case 't':
                this.tokenType = 11;
                nextRun('t');
                return true;

            case 'm':
                this.tokenType = 8;
                nextRun('m');
                return true;

            case 's':
                this.tokenType = 10;
                nextRun('s');
                return true;

            case 'f':
                this.tokenType = 2;
                nextRun('f');
                return true;

            case 'F':
                this.tokenType = 3;
                nextRun('F');
                return true;

            case 'h':
                this.tokenType = 5;
                nextRun('h');
                return true;

            case 'H':
                this.tokenType = 6;
                nextRun('H');
                return true;

            case 'M':
                this.tokenType = 9;
                nextRun('M');
                return true;

            case 'y':
                this.tokenType = 12;
                nextRun('y');
                return true;

            case 'z':
                this.tokenType = 13;
                nextRun('z');
                return true;
                
            // Separators are always single-character tokens, so "::" gives two tokens.
            case ':':
                this.tokenType = 14; // separator
                this.tokenStart = this.position;
                this.tokenEnd = this.position+1;
                this.position = this.position+1;
                return true;
                
            case '/':
                this.tokenType = 15; // separator
                this.tokenStart = this.position;
                this.tokenEnd = this.position+1;
                this.position = this.position+1;
                return true;

            // '%' is rejected wherever it appears outside quotes or escapes.
            case '%':
                throw new ParseException(Messages.getMessage(
                    "TimestampUtil.customSpecifiersUnsupported"), this.position);

            // Any other character starts a literal run that stops at the next specifier,
            // separator, '%', backslash or quotation mark.
            default:
                this.tokenType = 16;
                nextString();
                return true;
        }
    }

    /**
     * Parses a numeric field, trying increasingly long digit runs until the rest of the
     * pattern matches.
     * @param t The calendar field to set.
     * @param cal The calendar receiving the parsed fields.
     * @param value The text to parse.
     * @param position The position of the number in the text.
     * @return {@code true} if the rest of the value matched, or {@code false} if not.
     * @throws ParseException if the format string is invalid.
     */
    private boolean parseNumber(int t, Calendar cal, String value, int position)
        throws ParseException
    {
        // The shortest digit string tried is as long as the specifier run: "HH" needs at least two
        // digits, and "H" at least one. Each longer length is tried until the rest of the pattern
        // matches.
        int end = position + this.tokenEnd - this.tokenStart;

        // Use this to back up to retry with different-length strings:
        int startPos = this.position;
        int start = this.tokenStart;
        int end2 = this.tokenEnd;
        int type = this.tokenType;
        
        while(end <= value.length())
        {
            String str = value.substring(position, end);

            try
            {
                // A non-digit ends the search, because every longer prefix would contain it too.
                int n = Integer.parseInt(str);
                // Text months are 1-based while Calendar.MONTH is zero-based. On a 12-hour clock,
                // 12 is stored as hour 0, because Calendar.HOUR runs 0 to 11.
                if(t == Calendar.MONTH)
                    --n; // 1-based
                else if(t == Calendar.HOUR && n == 12)
                    n = 0; // hours can be either 00 or 12
                    
                // The field is set before the rest is tried. After a later failure the value stays
                // in cal until a longer attempt overwrites it.
                cal.set(t, n);
            }
            catch(NumberFormatException x)
            {
                return false; // cannot be parsed
            }
            
            // Try the next token, for this length (it could be another number)
            if(this.parse(cal, value, end))
                return true; // success
            
            // Backup and try the next length:
            this.position = startPos;
            this.tokenStart = start;
            this.tokenEnd = end2;
            this.tokenType = type;
            ++end; // one more character
        }

        return false; // cannot be parsed
    }

    /**
     * Parses the specified value from the current position in the pattern.
     * @param cal The calendar receiving the parsed fields.
     * @param value The text to parse.
     * @param position The position in the text.
     * @return {@code true} if the rest of the value matched, or {@code false} if not.
     * @throws ParseException if the format string is invalid.
     */
    private boolean parse(Calendar cal, String value, int position)
        throws ParseException
    {
        int n;

        while(true)
        {
            // The match succeeds only when the pattern and the value run out together.
            if(!this.next())
                return position == value.length();

            // The value is used up while pattern tokens remain.
            if(position >= value.length())
                return false;

            String str = this.pattern.substring(this.tokenStart, this.tokenEnd);
            int tokenLen = this.tokenEnd - this.tokenStart;
            // Numeric fields return directly, because parseNumber matches the rest of the pattern
            // itself so it can backtrack over digit lengths.
            switch(this.tokenType)
            {
                case 0:
                    throw new RuntimeException("Call next() to read the first token.");

                case 1: // d
                    if(tokenLen <= 2)
                        return this.parseNumber(Calendar.DAY_OF_MONTH, cal, value, position);

                    // Weekday names are only matched and skipped; no calendar field is set from
                    // them.
                    if(tokenLen == 3) // day abbr.
                        position = matchString(value, position,
                            this.symbols.getShortWeekdays());
                    else // full day of week
                        position = matchString(value, position,
                            this.symbols.getWeekdays());

                    break;

                case 2: // f
                    if(position + tokenLen > value.length())
                        return false; // not enough digits left
                    try
                    {
                        // f reads exactly as many digits as the run and scales them to
                        // milliseconds: "45" under ff is 450 ms, and "4567" under ffff is 456 ms.
                        n = Integer.parseInt(
                            value.substring(position, position + tokenLen));
                        position += tokenLen;
                        while(tokenLen < 3) { n *= 10; ++tokenLen; }
                        while(tokenLen > 3) { n /= 10; --tokenLen; }
                        cal.set(Calendar.MILLISECOND, n);
                    }
                    catch(NumberFormatException x)
                    {
                        return false; // could not parse number
                    }
                    break;

                case 3: // F
                    {
                        // The digits are optional: first try the rest of the pattern without them
                        int resume = this.position;
                        if(this.parse(cal, value, position))
                            return true;
                        // Rewind to just after the F run, because the failed attempt advanced the
                        // shared position. The token fields need no restore since next() rewrites
                        // them.
                        this.position = resume;

                        if(position + tokenLen > value.length())
                            return false; // not enough digits left
                        try
                        {
                            // When digits are present, exactly the run length is read and scaled
                            // as for f.
                            n = Integer.parseInt(
                                value.substring(position, position + tokenLen));
                            position += tokenLen;
                            while(tokenLen < 3) { n *= 10; ++tokenLen; }
                            while(tokenLen > 3) { n /= 10; --tokenLen; }
                            cal.set(Calendar.MILLISECOND, n);
                        }
                        catch(NumberFormatException x)
                        {
                            return false; // could not parse number
                        }
                    }
                    break;

                case 4: // g
                    throw new ParseException("ERA is not implemented", this.tokenStart);

                case 5: // h
                    return this.parseNumber(Calendar.HOUR, cal, value, position);

                case 6: // H
                    return this.parseNumber(Calendar.HOUR_OF_DAY, cal, value, position);

                case 7: // K
                    throw new ParseException("TIME_ZONE is not implemented", this.tokenStart);

                case 8: // m
                    return this.parseNumber(Calendar.MINUTE, cal, value, position);

                case 9: // M
                    if(tokenLen <= 2)
                        return this.parseNumber(Calendar.MONTH, cal, value, position);

                    // Month names set the month from the array index, which matches the zero-based
                    // Calendar.MONTH.
                    if(tokenLen == 3) // month abbr.
                        position = matchMonth(cal, value, position,
                            this.symbols.getShortMonths());
                    else // month name
                        position = matchMonth(cal, value, position,
                            this.symbols.getMonths());
                    break;

                case 10: // s
                    return this.parseNumber(Calendar.SECOND, cal, value, position);

                case 11: // t
                    // Only uppercase 'A' and 'P' are accepted.
                    if(value.charAt(position) == 'A')
                        cal.set(Calendar.AM_PM, Calendar.AM);
                    else if(value.charAt(position) == 'P')
                        cal.set(Calendar.AM_PM, Calendar.PM);
                    else
                        return false; // invalid value
                    // Parse next character:
                    ++position;
                    // With tt the designator must be two characters, the second being 'M'.
                    if(tokenLen <= 1)
                        break; // allowed to have one character
                    else if(position >= value.length())
                        return false;
                    else if(value.charAt(position) == 'M')
                        ++position;
                    else
                        return false; // invalid value
                    break;

                case 12: // y
                    {
                        // parseNumber has already matched the rest of the pattern, so the century
                        // is added afterwards and only on success.
                        boolean success = this.parseNumber(
                            Calendar.YEAR, cal, value, position);
                        
                        if(tokenLen <= 2 && success) // abbreviated
                        {
                            // One or two y take the century from the current UTC year. In year
                            // 2031 the base is 2000, so "99" becomes 2099 and "07" becomes 2007.
                            GregorianCalendar today = new GregorianCalendar(
                                TimeZone.getTimeZone("UTC"));
                            
                            today.setTime(new Date());
                            int yr = today.get(Calendar.YEAR);
                                
                            cal.set(Calendar.YEAR, 
                                (yr - yr % 100) + cal.get(Calendar.YEAR));
                        }
                        
                        return success;
                    }

                case 13: // z
                    throw new ParseException("TIME_ZONE_OFFSET is not implemented", this.tokenStart);

                case 16: // constant string
                    {
                        // Literal text must match exactly, case included.
                        if(position + tokenLen > value.length())
                            return false;
                        String word = value.substring(position, position + tokenLen);
                        if(!word.equals(str))
                            return false;
                        position += tokenLen;
                    }
                    break;

                case 14:
                    // A separator in the value must be the same character.
                    if (value.charAt(position) != ':')
                        return false;
                    ++position;
                    break;

                case 15:
                    if (value.charAt(position) != '/')
                        return false;
                    ++position;
                    break;

                default:
                    throw new RuntimeException("The format string parser is in an unknown state.");
            }
        }
    }

    /**
     * Reads a run of literal characters up to the next format specifier.
     */
    private void nextString()
    {
        this.tokenStart = this.position;

        // Every character that stops this loop has its own case in next(), so a literal run taken
        // from the default case always consumes at least one character. Specifier letters inside
        // words split the literal, so words containing them need quotes or a backslash.
        while(this.position < this.pattern.length()
            && this.pattern.charAt(this.position) != 'd'
            && this.pattern.charAt(this.position) != 'f'
            && this.pattern.charAt(this.position) != 'F'
            && this.pattern.charAt(this.position) != 'g'
            && this.pattern.charAt(this.position) != 'h'
            && this.pattern.charAt(this.position) != 'H'
            && this.pattern.charAt(this.position) != 'K'
            && this.pattern.charAt(this.position) != 'm'
            && this.pattern.charAt(this.position) != 'M'
            && this.pattern.charAt(this.position) != 's'
            && this.pattern.charAt(this.position) != 't'
            && this.pattern.charAt(this.position) != 'y'
            && this.pattern.charAt(this.position) != 'z'
            && this.pattern.charAt(this.position) != ':'
            && this.pattern.charAt(this.position) != '/'
            && this.pattern.charAt(this.position) != '%'
            && this.pattern.charAt(this.position) != '"'
            && this.pattern.charAt(this.position) != '\\')
        {
            ++this.position;
        }
        this.tokenEnd = this.position;
    }

    /**
     * Returns the position after the first of the strings that matches at the specified position.
     * @param strings The candidate strings.
     * @throws ParseException if none of the strings match.
     */
    private static int matchString(String calendar, int position, String[] strings)
        throws ParseException
    {
        // Comparison ignores case. The first candidate in array order that matches wins, and the
        // position moves past its full length.
        for(String str : strings)
            if(!str.isEmpty() && calendar.regionMatches(true, position, str, 0, str.length()))
                return position + str.length();
        throw new ParseException(Messages.getMessage(
            "TimestampUtil.valueDoesNotMatchFormat"), position);
    }

    /**
     * Sets the month of the first month name that matches at the specified position and
     * returns the position after it.
     * @param months The candidate month names.
     * @throws ParseException if none of the names match.
     */
    private static int matchMonth(Calendar cal, String calendar, int position, String[] months)
        throws ParseException
    {
        // The array index becomes the month, so the arrays must be in Calendar.MONTH order.
        for(int i = 0; i < months.length; ++i)
        {
            if(calendar.regionMatches(true, position, months[i], 0, months[i].length()))
            {
                cal.set(Calendar.MONTH, i);
                return position + months[i].length();
            }
        }
        throw new ParseException(Messages.getMessage(
            "TimestampUtil.valueDoesNotMatchFormat"), position);
    }
}

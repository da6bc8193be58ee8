/*
 * Static helpers turn protocol text into values and back: UTF-8 byte and string conversion,
 * boolean and number parsing with fall-back defaults, fixed-precision number formatting, and a
 * reversible escaping scheme that replaces whitespace and the characters , { } = : ; with
 * backslash codes. The *FromWire methods don't throw on null or unparsable input. They return the
 * supplied default or an INVALID_ constant, and the isValid* checks reject those constants because
 * they are negative.
 */
package com.tallarix.camera.generic.furio.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Locale;

public class FurioParsingTools {

    public static final int INVALID_PRESET_ID = -1;
    public static final int INVALID_EXTERNAL_ID = -1;
    public static final int INVALID_CAT_ID = -1;

    public static final float DEFAULT_FLOAT = 0.0f;
    public static final int DEFAULT_INT = 0;
    public static final String INVALID_CAPTION = "BAD CAPTION";

    private static final int ANGLE_PRECISION = 3;
    private static final int DURATION_PRECISION = 3;

    private static Charset FURIO_CHARSET = StandardCharsets.UTF_8;

    public static final String EMPTY_STRING = "";
    public static final String LINE_END     = "\r\n";

    public static byte[] stringToBytes(String data) {
        return data.getBytes(FURIO_CHARSET);
    }

    public static String bytesToString(byte[] bytes) {

        // Skip leading 0x01, 0xFC and 0xFF bytes
        int startIndex = 0;
        // Only the leading run is removed: bytes 0x01, 0xFF, 0x01, then any other byte, then 0x01
        // give startIndex 3, and the trailing 0x01 is kept; if every byte matches, the result is
        // an empty string.
        for (byte b : bytes) {
            if ((b == 0x01) || (b == (byte)0xFC) || (b == (byte)0xFF)) {
                startIndex++;
            } else {
                break;
            }
        }

        byte[] purgedBytes = new byte[bytes.length - startIndex];
        int newIndex = 0;
        while (startIndex < bytes.length) {
            purgedBytes[newIndex++] = bytes[startIndex++];
        }

        return new String(purgedBytes, FURIO_CHARSET);
    }

    public static Boolean parseBooleanFromString(String strVal) {
        Boolean boolVal = null;
        // Trims and upper-cases first, so " yes " counts as true, and a null argument throws here;
        // getBooleanConfig checks for null before calling. Text outside the six words, such as
        // "maybe", returns null rather than false.
        String strValUpr = strVal.trim().toUpperCase();
        if (strValUpr.equals(FurioArgumentKeys.KEYVAL_TRUE) ||
                strValUpr.equals(FurioArgumentKeys.KEYVAL_YES) ||
                strValUpr.equals(FurioArgumentKeys.KEYVAL_ONE)) {
            boolVal = true;
        }
        else if (strValUpr.equals(FurioArgumentKeys.KEYVAL_FALSE) ||
                strValUpr.equals(FurioArgumentKeys.KEYVAL_NO)    ||
                strValUpr.equals(FurioArgumentKeys.KEYVAL_ZERO)) {
            boolVal = false;
        }

        return boolVal;
    }

    public static String booleanToString(boolean boolVal) {
        if (boolVal) {
            return FurioArgumentKeys.KEYVAL_TRUE;
        } else {
            return FurioArgumentKeys.KEYVAL_FALSE;
        }
    }

    public static String doubleToString(double doubleVal, int dp)
    {
        // Grouping is left on, so 1234.5678 with dp 2 prints as 1,234.57; the angle and duration
        // formatters turn grouping off. The decimal separator is a dot, whatever the default locale.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
        format.setMaximumFractionDigits(dp);
        return format.format(doubleVal);
    }

    public static String angleToString(double doubleVal)
    {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
        // Keeps at most three decimals and drops trailing zeros, so 12.34567 gives 12.346 and 90.0
        // gives 90; the decimal separator is always a dot, whatever the default locale.
        format.setMaximumFractionDigits(ANGLE_PRECISION);
        format.setGroupingUsed(false);
        return format.format(doubleVal);
    }

    public static String durationToString(double doubleVal)
    {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
        format.setMaximumFractionDigits(DURATION_PRECISION);
        format.setGroupingUsed(false);
        return format.format(doubleVal);
    }

    public static String Unescape(String s)
    {
        // Double backslashes are parked as \@ first so that the escaped text \\n decodes to a
        // literal backslash followed by n, not a newline; the placeholder becomes a single
        // backslash last.
        s = s.replace("\\\\", "\\@"); // a "real backslash" encoded earlier is "\"+"\"; will be decoded to "\"+"@"
        s = s.replace("\\n", "\n"); // new line
        s = s.replace("\\r", "\r"); // carriage return
        s = s.replace("\\t", "\t"); // horizontal tab
        s = s.replace("\\.", " "); // space
        s = s.replace("\\k", ","); // comma
        s = s.replace("\\o", "{"); // opening brace
        s = s.replace("\\c", "}"); // closing brace
        s = s.replace("\\e", "="); // equal sign
        s = s.replace("\\d", ":"); // colon
        s = s.replace("\\s", ";"); // semicolon
        s = s.replace("\\@", "\\"); // "real" backslash
        return s;
    }

    public static String Escape(String s)
    {
        // Backslashes are encoded before the later replacements add any, so only the caller's own
        // backslashes are doubled; for example a\ b becomes a\@\.b and finally a\\\.b.
        s = s.replace("\\", "\\@"); // a "real backslash" is encoded as "\"+"\"
        s = s.replace("\n", "\\n"); // new line
        s = s.replace("\r", "\\r"); // carriage return
        s = s.replace("\t", "\\t"); // horizontal tab
        s = s.replace(" ", "\\."); // space
        s = s.replace(",", "\\k"); // comma
        s = s.replace("{", "\\o"); // opening brace
        s = s.replace("}", "\\c"); // closing brace
        s = s.replace("=", "\\e"); // equal sign
        s = s.replace(":", "\\d"); // colon
        s = s.replace(";", "\\s"); // semicolon
        s = s.replace("\\@", "\\\\"); // "real" backslash
        return s;
    }

    public static boolean isNullOrEmpty(String string)
    {
        return ((string == null) || (string.length() == 0));
    }

    public static int presetIdFromWire(String idString)
    {
        return intFromWire(idString, INVALID_PRESET_ID);
    }

    public static int catIdFromWire(String idString)
    {
        return intFromWire(idString, INVALID_CAT_ID);
    }

    public static int intFromWire(String intString, int dflt)
    {
        // Null or empty text returns dflt without parsing; Integer.parseInt accepts a sign but no
        // spaces or decimals, so "-3" gives -3 while " 3" and "3.0" give dflt.
        if (isNullOrEmpty(intString))
        {
            return dflt;
        }

        try
        {
            return Integer.parseInt(intString);
        }
        catch(NumberFormatException e)
        {
            return dflt;
        }
    }

    public static float floatFromWire(String numString, float dflt)
    {
        if (isNullOrEmpty(numString))
        {
            return dflt;
        }

        try
        {
            // Float.parseFloat trims surrounding whitespace itself, unlike the integer path, so "
            // 1.5 " gives 1.5.
            return Float.parseFloat(numString);
        }
        catch(NumberFormatException e)
        {
            return dflt;
        }
    }

    public static boolean isValidPresetId(Integer id)
    {
        // Null and any negative value, including the -1 markers above, are invalid; 0 is valid.
        return (id != null && id >= 0);
    }

    public static boolean isValidExternalId(Integer id)
    {
        return (id != null && id >= 0);
    }

    public static boolean isValidCatId(Integer id)
    {
        return (id != null && id >= 0);
    }

    public static String convertCommandPartFromWire(String commandPart)
    {
        if (commandPart != null)
        {
            // Upper-cased with the default locale so the result can be compared with the
            // FurioArgumentKeys constants; null becomes EMPTY_STRING.
            return commandPart.toUpperCase();
        }

        return EMPTY_STRING;
    }

    public static String convertAxisNameFromWire(String axisName)
    {
        if (axisName != null)
        {
            // Axis names go the other way, to lower case, with null again giving EMPTY_STRING.
            return axisName.toLowerCase();
        }

        return EMPTY_STRING;
    }

    public static String convertEscapedStringFromWire(String wireString)
    {
        if (wireString != null)
        {
            // Null is turned into EMPTY_STRING before it can reach Unescape, whose first replace
            // would throw on null.
            return Unescape(wireString);
        }

        return EMPTY_STRING;
    }
}

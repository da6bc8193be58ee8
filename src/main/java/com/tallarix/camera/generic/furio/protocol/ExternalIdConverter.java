/*
 * Converts external IDs between int and text form, with NO_EXTERNAL_ID_STR and NO_EXTERNAL_ID_INT
 * standing for "no ID" on each side.
 */
package com.tallarix.camera.generic.furio.protocol;

public class ExternalIdConverter {

    public static final String NO_EXTERNAL_ID_STR = "";
    public static final int NO_EXTERNAL_ID_INT = -1;

    public static String convertIntToString(int externalIdAsInt)
    {
        // Every negative input maps to the marker, not just -1; for example 7 gives "7" and -5
        // gives NO_EXTERNAL_ID_STR.
        if (externalIdAsInt < 0)
        {
            return NO_EXTERNAL_ID_STR;
        }
        return Integer.toString(externalIdAsInt);
    }

    public static int convertStringToInt(String externalIdAsString)
    {
        try
        {
            // parseInt throws NumberFormatException for null and for non-numeric text, so both
            // give NO_EXTERNAL_ID_INT, while "-5" comes back as -5.
            return Integer.parseInt(externalIdAsString);
        }
        catch (NumberFormatException e)
        {
            return NO_EXTERNAL_ID_INT;
        }
    }
}

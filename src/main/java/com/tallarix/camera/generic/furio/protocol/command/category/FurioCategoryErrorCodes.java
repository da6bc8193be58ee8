/*
 * Defines the error code strings that the category commands pass to setErrorCode, extending the
 * shared FurioErrorCodes set. The parsing constructors set the no-caption, no-category-ID and
 * bad-category-ID codes. The other values cover conditions such as a missing, locked or non-empty
 * category.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.protocol.command.FurioErrorCodes;

public class FurioCategoryErrorCodes extends FurioErrorCodes {
    /**
     * Each value is the constant's name without the ERR_CAT_ prefix; for example, ERR_CAT_NOTEMPTY
     * is "NOTEMPTY".
     */
    public static final String ERR_CAT_NOCAPTIONARG = "NOCAPTIONARG";
    public static final String ERR_CAT_UNEXPECTED = "UNEXPECTED";
    public static final String ERR_CAT_NOCATEGORYIDARG = "NOCATEGORYIDARG";
    public static final String ERR_CAT_CATEGORYNOTFOUND = "CATEGORYNOTFOUND";
    public static final String ERR_CAT_BADCATEGORYIDARG = "BADCATEGORYIDARG";
    public static final String ERR_CAT_NODEFAULTCATEGORYDELETE = "NODEFAULTCATEGORYDELETE";
    public static final String ERR_CAT_NODEFAULTCATEGORYSETCAPTION = "NODEFAULTCATEGORYSETCAPTION";
    public static final String ERR_CAT_NOTEMPTY = "NOTEMPTY";
    public static final String ERR_CAT_PRESETLOCKED = "PRESETLOCKED";
    public static final String ERR_CAT_CATEGORYLOCKED = "CATEGORYLOCKED";
}

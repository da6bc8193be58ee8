/*
 * Stand-in for the host framework's interface of devices whose state the host saves.
 */
package com.tallarix.gear.datasafe;

import java.util.Map;

public interface ISaveableDevice {

    boolean save();

    boolean isDirty();

    boolean markDirty();

    boolean isAutoSave();

    boolean isSaveableRoot();

    Map<String, Boolean> getStoreTags();
}

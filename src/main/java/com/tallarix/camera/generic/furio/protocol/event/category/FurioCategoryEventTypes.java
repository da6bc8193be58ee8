/*
 * Names the event strings for category notifications (add, delete, caption change and modified) as
 * a FurioEventTypes subclass with no logic of its own.
 */
package com.tallarix.camera.generic.furio.protocol.event.category;

import com.tallarix.camera.generic.furio.protocol.event.FurioEventTypes;

public class FurioCategoryEventTypes extends FurioEventTypes {
	public static final String EVT_CATEGORY_ADD = "CATEGORYADD";
	public static final String EVT_CATEGORY_DELETE = "CATEGORYDELETE";
	public static final String EVT_CATEGORY_SET_CAPTION = "CATEGORYSETCAPTION";
	public static final String EVT_CATEGORY_MODIFIED = "CATEGORYMODIFIED";
}

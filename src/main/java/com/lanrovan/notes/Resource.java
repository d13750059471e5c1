/*
 * Describes one resource: its resource name, content type, name, type code among the TYPE_
 * constants 0 to 4, size, and creation and modification dates. Its toString returns the resource
 * name alone.
 */
package com.lanrovan.notes;

import java.util.Date;

public final class Resource {
	public String resourcename;
	public String contenttype;
	public String	name;
	public int		type;
	public int		size;
	public Date		created;
	public Date		modified;

	public static final int TYPE_INVALID = 0;
	public static final int TYPE_GRAPHIC = 1;
	public static final int TYPE_PREVIEW = 2;
	public static final int TYPE_ATTACHMENT = 3;
	public static final int TYPE_OLEOBJECT = 4;

	protected Resource (String resourcename, String contenttype, String name, int type, int size, Date created, Date modified) {
		this.resourcename = resourcename;
		this.contenttype = contenttype;
		this.name = name;
		this.type = type;
		this.size = size;
		this.created = created;
		this.modified = modified;
	}

	public String toString() {
		return resourcename;
	}
}

/*
 * Commits the chosen zone's offsetHour as the value and its offset text as the display. For the
 * Auto row, offsetHour is null, so commitValue removes the property.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

class TimeZoneSelectListener implements DialogInterface.OnClickListener{
	final AttributeItem owner;
	final List entries;
	TimeZoneSelectListener(AttributeItem owner,List entries){
		this.owner=owner;
		this.entries=entries;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.commitValue((String)((Map)entries.get(which)).get("offsetHour"),(String)((Map)entries.get(which)).get("offset"));
	}

}

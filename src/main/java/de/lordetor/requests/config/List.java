/*
 * Holds the extras entries in a list that starts empty. The class name hides java.util.List, so
 * the field spells it out.
 */
package de.lordetor.requests.config;

import java.util.ArrayList;

/**
 * The list of extras entries ("entryExtra").
 */
public class List {

	private java.util.List<EntryExtra> entryExtra = new ArrayList<>();

	public java.util.List<EntryExtra> getEntryExtra() {
		return entryExtra;
	}

	public void setEntryExtra(final java.util.List<EntryExtra> entryExtra) {
		this.entryExtra = entryExtra;
	}

}

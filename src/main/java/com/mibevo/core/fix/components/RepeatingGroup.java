package com.mibevo.core.fix.components;

/**
 * A FIX repeating group: the tag that begins each entry and the tags an entry may hold.
 */
public interface RepeatingGroup {

	short groupBeginTag();

	boolean isGroupTag(short tag);
}

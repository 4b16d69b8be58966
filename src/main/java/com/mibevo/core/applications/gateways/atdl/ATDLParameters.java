package com.mibevo.core.applications.gateways.atdl;

import com.mibevo.core.fix.FixRepeatingGroups;
import com.mibevo.core.fix.components.RepeatingGroup;

import java.util.Iterator;

/**
 * Base class for Algo parameters. Contains a list of ATDL tag/value pairs. It
 * also has methods to aid in iteration over these parameters.
 *
 */
public class ATDLParameters implements Iterable<TagValuePair> {

    public static final char atdlTagValDelim = '=';
    public static final String atdlDelimPattern = "\\|";
    protected final TagValuePair[] tagvalList;
    protected String rawString;
    private boolean repeatingGroup;

    /**
     * Constructs a new ATDLParametes object from a string of delimited ATDL parameters.
     * <p>
     * @param atdlTags List of ATDL tag value pairs.
     * @throws Exception if ATDL cannot be parsed.
     */
    public ATDLParameters(String atdlTags) throws Exception {
        // The raw string is kept as given and is not rebuilt when pair values change later through
        // setTagValue.
        this.rawString = atdlTags;
        this.repeatingGroup = false;
        // String.split drops trailing empty tokens, so "21=2|847=1009|" yields two pairs. An empty
        // input or a leading "|" yields an empty token with no '=', and the constructor throws.
        String tok[] = atdlTags.split(atdlDelimPattern);
        // Each token fills exactly one slot or the constructor throws, so the array never holds
        // null entries.
        tagvalList = new TagValuePair[tok.length];
        int arrayPos = 0;
        for (String t : tok) {
            int i = t.indexOf(atdlTagValDelim);
            if (i < 0) {
                throw new Exception("Unable to parse ATDL string.");
            }
            // The value is everything after the first '=', so "960=a=b" gives tag 960 and value
            // "a=b". A tag that is not numeric or is above 32767 makes parseShort throw.
            tagvalList[arrayPos++] = new TagValuePair(Short.parseShort(t.substring(0, i)), t.substring(i + 1, t.length()));
        }
    }
    
    protected ATDLParameters(String atdlTags, boolean repGroup) throws Exception {
        this(atdlTags);
        // Only getRepeatingGroup(short) builds objects with this flag set. getGrouping relies on
        // the flag to know that the first pair is the count tag.
        this.repeatingGroup = repGroup;
    }
    
    /**
     * Used to extract a repeating group contained in this ATDLParameters object. This
     * method will return repeating group entry count as well as all the group items. All ATDL
     * parameters are assumed to be sorted with repeating group parameters appearing next to
     * each other. If sorting is not kept, may return only partial results.
     * <p>
     * Group fields with duplicate tags which appear after the final tag of a group may be 
     * considered as part of that group. For example in the following group: 
     * <br>
     * tag x=3|
     * <br>
     * tag y=foo|
     * <br>
     * tag z=bar|
     * <br>
     * tagxyz=foo|
     * <br>
     * tagxyz=bar|
     * <br>
     * tagxyz=foobar|
     * <br>
     * This method will always consider tagxyz as part of the group even when no additional
     * group entries after the xyz tag exist.
     * <p>
     * @param groupCountTag Tag which identifies the start of the repeating group and the number
     *        of entries in the group.
     * @return A ATDLParameters object with all the repeating group memebers in entry order.
     */
    public ATDLParameters getRepeatingGroup(short groupCountTag) {
        // Only the first occurrence of the count tag is used, and scanning starts there.
        int pos = getPosition(groupCountTag);
        if (pos < 0) {
            return null;
        }
        RepeatingGroup group = FixRepeatingGroups.getRepeatingGroup(groupCountTag);
        StringBuilder sb = null;
        for (int i = pos; i < tagvalList.length; i++) {
            short tag = tagvalList[i].getTag();
            // The run ends at the first tag that is neither the count tag nor a member of the
            // group. Setting i past the end stops the loop.
            if (tag != groupCountTag && !group.isGroupTag(tag)) {
                i = tagvalList.length;
            } else {
                if (sb == null) {
                    sb = new StringBuilder(256);
                }
                formatString(sb, tagvalList[i]);
            }
        }
        if (sb == null) {
            return null;
        }
        ATDLParameters repGroup = null;
        // If the collected text fails to parse, the exception is dropped and null is returned.
        try {
            repGroup = new ATDLParameters(sb.toString(), true);            
        }
        catch (Exception e) {}
        return repGroup;
    }

    /**
     * This method searches a repeating group contained within this ATDLParameters and 
     * returns all tags within the same group entry. Entry number is 1 based. All ATDL 
     * parameters are assumed to be sorted with repeating group parameters appearing 
     * next to each other. If sorting is not kept, may return only partial results.
     * <p>
     * Tag order of search is as per {@link #getRepeatingGroup(short)}.
     * @param groupNum Member number of repeating group to retrieve. Is a natural number 
     *        greater than zero.
     * @return An ATDLParameters object with the repeating group entry.
     */
    public ATDLParameters getGrouping(short groupNum) {
        if (!this.isRepeatingGroup()) {
            return null;
        }
        // In a group object the first pair is always the count tag, as built by getRepeatingGroup.
        // A count that is not numeric throws NumberFormatException to the caller.
        short groupCountTag = tagvalList[0].getTag();
        int count = Integer.parseInt(tagvalList[0].getValue());
        if (groupNum < 1 || groupNum > count) {
            return null;
        }
        RepeatingGroup group = FixRepeatingGroups.getRepeatingGroup(groupCountTag);
        StringBuilder sb = null;
        // groupNum is decremented at each begin tag, so entry k is collected once the k-th begin
        // tag is seen. The next begin tag drives groupNum negative, and collection stops. For
        // example, with "3=2|B=x|C=y|B=z|C=w|" and groupNum 2, only "B=z|C=w|" is returned.
        for (int i = 1; i < tagvalList.length; i++) {
            short tag = tagvalList[i].getTag();
            if (tag == group.groupBeginTag()) {
                groupNum--;
            }
            if (groupNum == 0) {
                if (!group.isGroupTag(tag)) {
                    i = tagvalList.length;
                } else {
                    if (sb == null) {
                        sb = new StringBuilder(256);
                    }
                    formatString(sb, tagvalList[i]);
                }
            }
        }
        if (sb == null) {
            return null;
        }
        ATDLParameters repGroup = null;
        try {
            // The entry is not flagged as a repeating group, so calling getGrouping on it returns
            // null.
            repGroup = new ATDLParameters(sb.toString());            
        }
        catch (Exception e) {}
        return repGroup;
    }
    
    public final boolean isRepeatingGroup() {
        return repeatingGroup;
    }

    /**
     * Get a specific entry of a repeating group. This method is the same as 
     * {@code #getRepeatingGroup(short)} except that only the entry {@code groupNum}
     * is returned.
     * <p>
     * @param groupCountTag Tag which identifies the start of the repeating group and the number
     *        of entries in the group.
     * @param groupNum number of repeating group to retrieve. Is a natural number greater than zero.
     * @return An ATDLParameters object with the members of the requested entry.
     */
    public ATDLParameters getRepeatingGroup(short groupCountTag, short groupNum) {
        int pos = getPosition(groupCountTag);
        if (pos < 0) {
            return null;
        }
        // The count is read from this object's own count-tag pair, not from a group object.
        int count = Integer.parseInt(tagvalList[pos].getValue());
        if (groupNum < 1 || groupNum > count) {
            return null;
        }
        RepeatingGroup group = FixRepeatingGroups.getRepeatingGroup(groupCountTag);
        StringBuilder sb = null;
        // Scanning starts just after the count tag, so that tag is never part of the returned
        // entry.
        for (int i = pos + 1; i < tagvalList.length; i++) {
            short tag = tagvalList[i].getTag();
            if (tag == group.groupBeginTag()) {
                groupNum--;
            }
            if (groupNum == 0) {
                if (!group.isGroupTag(tag)) {
                    i = tagvalList.length;
                } else {
                    if (sb == null) {
                        sb = new StringBuilder(256);
                    }
                    formatString(sb, tagvalList[i]);
                }
            }
        }
        if (sb == null) {
            return null;
        }
        ATDLParameters repGroup = null;
        try {
            repGroup = new ATDLParameters(sb.toString());            
        }
        catch (Exception e) {}
        return repGroup;
    }
    
    /**
     * Retrieve a specific {@code TagValuePair} contained in this object.
     * <p>
     * @param tag Tag identifying the {@code TagValuePair} to return.
     * @return {@code TagValuePair} if found. {@code null} otherwise.
     */
    public TagValuePair getTagValuePair(short tag) {
        for (int i=0; i<tagvalList.length; i++) {
            if (tag == tagvalList[i].getTag()) {
                return tagvalList[i];
            }
        }
        return null;
    }
    
    /**
     * Retrieve the value associated with the specified tag.
     * <p>
     * @param tag Tag to retrieve.
     * @return Value associated with the tag. {@code null} if not found.
     */
    public String getValue(short tag) {
        TagValuePair tp=getTagValuePair(tag);
        if (tp != null) {
            return tp.getValue();
        }
        return null;
    }
    
    /**
     * Used to modify a value associated with the specified key.
     * <p>
     * @param tag Tag to modify.
     * @param val Value to set tag to.
     * @return "true" if tag was found, "false" otherwise.
     */
    public final boolean setTagValue(short tag, String val) {
        TagValuePair tvp=getTagValuePair(tag);
        if (tvp != null) {
            tvp.setValue(val);
            return true;
        }
        return false;
    }
    
    /**
     * Returns an iterator over the tag/value pairs of this object.
     * <p>
     * @return Iterator used to traverse the tag/value pairs.
     */
    @Override
    public final Iterator<TagValuePair> iterator() {
        // Every call returns an iterator of its own, so traversals of one object (and toString())
        // do not disturb each other.
        TagValueIterator iterator = new TagValueIterator();
        iterator.set(tagvalList);
        return iterator;
    }
    
    /**
     * Allows raw ATDL parameters string to be set. This does not change tag/value pairs
     * in the {@code TagValuePair} array.
     * <p>
     * @param atdlStr ATDL parameters string.
     */
    public final void setRawString(String atdlStr) {
        // rawString and the pair array can disagree after this call. Code that copies via
        // getRawString sees this string, not the pairs.
        rawString = atdlStr;
    }
    
    /**
     * Get ATDL parameters string.
     * <p>
     * @return String representation of ATDL parameters.
     */
    public final String getRawString() {
        return rawString;
    }

    /**
     * The number of ATDL fields this object contains.
     * <p>
     * @return An integer representing the number of fields contained.
     */
    public final int size() {
        return tagvalList.length;
    }

    @Override
    public final String toString() {
        // Every pair is followed by "|", so the output parses back through the constructor. An
        // empty list gives "", which the constructor rejects.
        StringBuilder sb = new StringBuilder(256);
        Iterator<TagValuePair> i = iterator();
        while (i.hasNext()) {
            TagValuePair tvp = i.next();
            formatString(sb, tvp);
        }
        return sb.toString();
    }
    
    private int getPosition(short tag) {
        for (int i=0; i<tagvalList.length; i++) {
            if (tag == tagvalList[i].getTag()) {
                return i;
            }
        }
        return -1;
    }
    
    private final void formatString(StringBuilder sb, TagValuePair tvp) {
        sb.append(tvp.getTag());
        sb.append(atdlTagValDelim);
        sb.append(tvp.getValue());
        sb.append("|");
    }
}

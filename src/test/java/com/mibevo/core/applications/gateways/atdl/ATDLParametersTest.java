/*
 * Checks that ATDLParameters parses pipe-separated tag=value text, looks values up by short tag,
 * cuts out a repeating group and its numbered entries, and changes values in place. getRawString
 * keeps the text as it was given, while toString reflects edits.
 */
package com.mibevo.core.applications.gateways.atdl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ATDLParametersTest {

	/**
	 * The group is a count pair 957=2 followed by two entries, each opened by a 958 pair. The
	 * trailing 168 pair sits outside the group, and the value "A B" holds a space.
	 */
	private static final String ALGO = "847=1014|957=2|958=S|959=1|960=5|958=LP|959=14|960=A B|168=20300115-09:00:00|";

	@Test
	void parsesPairsAndRefusesOtherText() throws Exception {
		// Only the first '=' of a pair splits tag from value, so 960=a=b keeps "a=b" as its value.
		ATDLParameters p = new ATDLParameters("21=2|847=1009|960=a=b|");
		assertEquals(3, p.size());
		assertEquals("1009", p.getValue((short) 847));
		assertEquals("a=b", p.getValue((short) 960));
		assertNull(p.getValue((short) 44));
		assertEquals("21=2|847=1009|960=a=b|", p.toString());
		StringBuilder seen = new StringBuilder();
		for (TagValuePair pair : p)
			seen.append(pair.getTag()).append(' ').append(p);
		// Each pass appends the tag and the whole toString, so the expected text proves that
		// calling toString inside the loop does not cut the iteration short.
		assertEquals("21 21=2|847=1009|960=a=b|847 21=2|847=1009|960=a=b|960 21=2|847=1009|960=a=b|", seen.toString(),
				"toString inside a loop over the pairs leaves the loop going");
		assertThrows(Exception.class, () -> new ATDLParameters("21=2|level"));
		// 99999 is above the short maximum of 32767, so reading the tag fails with
		// NumberFormatException.
		assertThrows(NumberFormatException.class, () -> new ATDLParameters("99999=1|"));
	}

	@Test
	void readsARepeatingGroupAndItsEntries() throws Exception {
		ATDLParameters p = new ATDLParameters(ALGO);
		ATDLParameters group = p.getRepeatingGroup((short) 957);
		// The group ends after its two counted entries, so 168 is left out.
		assertEquals("957=2|958=S|959=1|960=5|958=LP|959=14|960=A B|", group.toString());
		// Entries are numbered from 1, and a number past the count gives null.
		assertEquals("958=LP|959=14|960=A B|", group.getGrouping((short) 2).toString());
		assertNull(group.getGrouping((short) 3));
		assertNull(p.getGrouping((short) 1), "not a group");
		assertEquals("958=S|959=1|960=5|", p.getRepeatingGroup((short) 957, (short) 1).toString());
		assertNull(new ATDLParameters("847=1001|").getRepeatingGroup((short) 957));
	}

	@Test
	void changesAValueButNotTheRawString() throws Exception {
		ATDLParameters p = new ATDLParameters(ALGO);
		assertTrue(p.setTagValue((short) 958, "Size"));
		assertFalse(p.setTagValue((short) 44, "1.1"));
		assertEquals("Size", p.getTagValuePair((short) 958).getValue());
		assertTrue(p.toString().startsWith("847=1014|957=2|958=Size|959=1|960=5|958=LP|"));
		// The edit made by setTagValue shows in toString but not in the raw string.
		assertEquals(ALGO, p.getRawString());
	}
}

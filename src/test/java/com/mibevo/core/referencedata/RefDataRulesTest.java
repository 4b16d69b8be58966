/*
 * Exercises the reference-data tables through their singletons. A text message is turned into a
 * binary one by MsgTextParser and a MessageBuilder, read back by a MessageParser and handed to a
 * table's decodeMessage, which returns the stored row or null. The tables outlive each test, so
 * rows use keys such as R-1, and most tests send their rows again with 29206=N, which the
 * assertions show removes them. The last test needs the compiled classes under target/classes and
 * reads stubs/refdata.txt relative to the working directory.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataListener;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.ByteArray;
import org.junit.jupiter.api.Test;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** How a table stores, replaces and removes rows, and writes them back. */
class RefDataRulesTest {

	/**
	 * Returns null whenever the table does not keep the message: it is ignoring, the type is not
	 * its own, or the key is missing, as the first test shows.
	 */
	private static RefDataObj decode(RefDataBase table, String text) {
		MessageBuilder b = new MessageBuilder("test");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		return table.decodeMessage(p);
	}

	@Test
	void keepsNothingWhileIgnoringAndOnlyItsOwnType() {
		VenueScopes table = VenueScopes.instance();
		table.setIgnore(true);
		assertNull(decode(table, "21153 5900=X1"));
		assertNull(table.get("X1"));
		table.setIgnore(false);
		assertNull(decode(table, "21151 5900=X1"));
		assertNotNull(decode(table, "21153 5900=X1"));
		assertNotNull(table.get("X1"));
		assertNull(decode(table, "21153 29206=Y"), "a row without a key is not kept");
	}

	@Test
	void replacesAndRemovesByKeyAndTellsListeners() {
		Accounts accounts = Accounts.instance();
		accounts.setIgnore(false);
		List<String> heard = new ArrayList<>();
		accounts.addListener(new RefDataListener() {
			public void refDataChanged(RefDataObj obj) {
				heard.add("changed " + obj.key());
			}

			public void refDataDeleted(RefDataObj obj) {
				heard.add("deleted " + obj.key());
			}
		});
		// The third message reuses key R-2 with id 903 and 5302=N, so it replaces the second row:
		// id 902 leaves the index, while R-1 and R-2 still share the long name, giving a count of
		// 2.
		decode(accounts, "20994 5300=R-1|5311=R|5302=Y|5301=Rules Fund|5308:I=901");
		decode(accounts, "20994 5300=R-2|5311=R|5302=Y|5301=Rules Fund|5308:I=902");
		decode(accounts, "20994 5300=R-2|5311=R|5302=N|5301=Rules Fund|5308:I=903");
		assertNull(accounts.findAccountByAccountId(902), "the replaced row leaves the id index");
		assertFalse(accounts.get("R-2").isOptionsEnabled());
		assertEquals(2, accounts.findAccountsByLongName("Rules Fund").size());

		// A delete goes by key: 29206=N drops the row from the id index too and calls
		// refDataDeleted rather than refDataChanged.
		decode(accounts, "20994 5300=R-2|5302=N|5301=Rules Fund|29206=N");
		assertNull(accounts.get("R-2"));
		assertNull(accounts.findAccountByAccountId(903));
		assertEquals(1, accounts.findAccountsByLongName("Rules Fund").size(), "R-1 keeps its long name");
		decode(accounts, "20994 5300=R-1|5302=N|5301=Rules Fund|29206=N");
		// Once no row has the long name, the lookup gives null, not an empty list.
		assertNull(accounts.findAccountsByLongName("Rules Fund"));
		assertEquals(List.of("changed R-1", "changed R-2", "changed R-2", "deleted R-2", "deleted R-1"), heard);
	}

	@Test
	void aNewDefaultIDMReplacesTheFormerInBothDirections() {
		AdminAssocs assocs = AdminAssocs.instance();
		assocs.setIgnore(false);
		// Both rows give user R-U a default IDM, so the second takes over the user's entry and
		// drops R-I1 from the reverse lookup.
		decode(assocs, "21143 8000=R-A1|8002=HasDefaultIDM|8004=R-U|8005=R-I1");
		decode(assocs, "21143 8000=R-A2|8002=HasDefaultIDM|8004=R-U|8005=R-I2");
		assertEquals("R-I2", assocs.getDefaultIDMId("R-U"));
		assertEquals("R-U", assocs.getMibevoUserFromDefaultIDM("R-I2"));
		assertNull(assocs.getMibevoUserFromDefaultIDM("R-I1"), "the former default");
		decode(assocs, "21143 8000=R-A1|29206=N");
		decode(assocs, "21143 8000=R-A2|29206=N");
	}

	@Test
	void anAccountWhoseCustomerIsNoParticipantHasNoEntityFlags() {
		Accounts accounts = Accounts.instance();
		accounts.setIgnore(false);
		// The Y flags are in the message, yet each entity flag reads false, since customer
		// R-NOBODY is not a participant.
		Accounts.AccountObj account = (Accounts.AccountObj) decode(accounts,
				"20994 5300=R-9|5311=R-NOBODY|5302=Y|5304=Y|5305=Y|5306=Y|5313=Y|5314=Y|5308:I=909");
		assertFalse(account.isSubjectToDFA());
		assertFalse(account.isSEFMember());
		assertFalse(account.isAccOrEntityMtfMember());
		assertFalse(account.isAccOrEntityOffVenueMember());
		assertFalse(account.isAccOrEntityHasEue());
		decode(accounts, "20994 5300=R-9|29206=N");
	}

	@Test
	void templatesFollowTheirCustomerWhenReplaced() {
		AllocTemplates templates = AllocTemplates.instance();
		templates.setIgnore(false);
		// Template 8001 is sent first for customer 501, then for 502; the replacement moves it,
		// leaving 501 with null, and 11406=N afterwards leaves 502 with null as well.
		decode(templates, "21121 11400:L=8001|11401:L=501|11402=T|11406=Y");
		decode(templates, "21121 11400:L=8001|11401:L=502|11402=T|11406=Y");
		assertNull(templates.getAllTemplatesForCustomer(501));
		assertNotNull(templates.get(502, 8001));
		decode(templates, "21121 11400:L=8001|11401:L=502|11406=N");
		assertNull(templates.getAllTemplatesForCustomer(502));
	}

	@Test
	void eachTableWritesItsRowsBackAsTheSameMessage() throws Exception {
		List<RefDataBase> tables = new ArrayList<>();
		// Every top-level class compiled into the package must offer a static instance() returning
		// a RefDataBase, or getMethod or the cast fails the test; names with $ are nested classes
		// and are skipped.
		for (File f : new File("target/classes/com/mibevo/core/referencedata").listFiles())
			if (f.getName().endsWith(".class") && !f.getName().contains("$"))
				tables.add((RefDataBase) Class.forName("com.mibevo.core.referencedata." + f.getName().replace(".class", ""))
						.getMethod("instance").invoke(null));
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt"))) {
			// Lines of type 21021 are left out of the round trip.
			if (line.isBlank() || line.startsWith("#") || line.startsWith("21021"))
				continue;
			RefDataBase table = null;
			RefDataObj row = null;
			// The first table whose decodeMessage gives a row owns the line; setIgnore(false) is
			// applied to each table tried, so none discards it.
			for (RefDataBase t : tables) {
				t.setIgnore(false);
				if ((row = t.decodeMessage(parse(line))) != null) {
					table = t;
					break;
				}
			}
			assertNotNull(row, line);
			String written = encode(table, row);
			// Encoding must be stable: decoding the written text and encoding it again has to give
			// the same string.
			assertEquals(written, encode(table, table.decodeMessage(parse(written))), line);
			Set<Short> writtenTags = tags(parse(written));
			// Every tag of the input has to reappear in the output, except 29206.
			for (short tag : tags(parse(line)))
				assertTrue(tag == 29206 || writtenTags.contains(tag), line + " lost tag " + tag);
		}
	}

	private static MessageParser parse(String text) {
		MessageBuilder b = new MessageBuilder("test");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		return p;
	}

	/**
	 * Renders a row in the input's text form: the first field follows a space, the rest a bar, so
	 * type 20994 with tags 5300 and 5302 gives "20994 5300=R-1|5302=Y". encodeMessage must return
	 * true within a 4096-byte buffer.
	 */
	private static String encode(RefDataBase table, RefDataObj row) {
		MessageBuilder b = new MessageBuilder("test");
		b.setBuffer(ByteArray.allocate(4096));
		assertTrue(table.encodeMessage(row, b));
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		StringBuilder text = new StringBuilder().append(p.getMsgType());
		while (p.hasNext())
			text.append(text.indexOf(" ") < 0 ? " " : "|").append(p.nextTag()).append('=').append(p.valueAsString());
		return text.toString();
	}

	private static Set<Short> tags(MessageParser p) {
		Set<Short> tags = new HashSet<>();
		// skipValue moves past each value so that nextTag reads the following tag.
		while (p.hasNext()) {
			tags.add(p.nextTag());
			p.skipValue();
		}
		return tags;
	}
}

package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataListener;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.ByteArray;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** How a table stores, replaces and removes rows, and writes them back. */
class RefDataRulesTest {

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
		assertNull(decode(table, "21153 8070=X1"));
		assertNull(table.get("X1"));
		table.setIgnore(false);
		assertNull(decode(table, "21151 8060=X1"));
		assertNotNull(decode(table, "21153 8070=X1"));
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
		decode(accounts, "20994 5300=R-1|5311=R|5302=Y|5301=Rules Fund|5308:I=901");
		decode(accounts, "20994 5300=R-2|5311=R|5302=Y|5301=Rules Fund|5308:I=902");
		decode(accounts, "20994 5300=R-2|5311=R|5302=N|5301=Rules Fund|5308:I=903");
		assertNull(accounts.findAccountByAccountId(902), "the replaced row leaves the id index");
		assertFalse(accounts.get("R-2").isOptionsEnabled());
		assertEquals(2, accounts.findAccountsByLongName("Rules Fund").size());

		decode(accounts, "20994 5300=R-2|5302=N|5301=Rules Fund|29206=N");
		assertNull(accounts.get("R-2"));
		assertNull(accounts.findAccountByAccountId(903));
		assertEquals(1, accounts.findAccountsByLongName("Rules Fund").size(), "R-1 keeps its long name");
		decode(accounts, "20994 5300=R-1|5302=N|5301=Rules Fund|29206=N");
		assertNull(accounts.findAccountsByLongName("Rules Fund"));
		assertEquals(List.of("changed R-1", "changed R-2", "changed R-2", "deleted R-2", "deleted R-1"), heard);
	}

	@Test
	void templatesFollowTheirCustomerWhenReplaced() {
		AllocTemplates templates = AllocTemplates.instance();
		templates.setIgnore(false);
		decode(templates, "21121 11400:L=8001|11401:L=501|11402=T|11406=Y");
		decode(templates, "21121 11400:L=8001|11401:L=502|11402=T|11406=Y");
		assertNull(templates.getAllTemplatesForCustomer(501));
		assertNotNull(templates.get(502, 8001));
		decode(templates, "21121 11400:L=8001|11401:L=502|11406=N");
		assertNull(templates.getAllTemplatesForCustomer(502));
	}

	@Test
	void eachTableWritesItsRowsBackAsTheSameMessage() throws Exception {
		com.mibevo.core.applications.reference.DataHelper helper = com.mibevo.core.applications.reference.DataHelper
				.instance();
		MessageBuilder b = new MessageBuilder("test");
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt"))) {
			if (line.isBlank() || line.startsWith("#") || line.startsWith("21021"))
				continue;
			MsgTextParser.parse(line, b);
			b.finishAndFlip();
			MessageParser p = new MessageParser();
			p.setBuffer(b.getBuffer());
			RefDataBase table = tableOf(p.getMsgType());
			table.setIgnore(false);
			RefDataObj row = helper.parseMessage(p);
			assertNotNull(row, line);
			b.setBuffer(ByteArray.allocate(4096));
			assertTrue(table.encodeMessage(row, b));
			b.finishAndFlip();
			p.setBuffer(b.getBuffer());
			RefDataObj again = table.decodeMessage(p);
			assertEquals(row.key(), again.key(), line);
			assertEquals(row.toString().replaceAll("@[0-9a-f]+", ""), again.toString().replaceAll("@[0-9a-f]+", ""),
					line);
		}
	}

	private static RefDataBase tableOf(short type) {
		switch (type) {
		case 20994: return Accounts.instance();
		case 20995: return Participants.instance();
		case 20997: return LegalEntities.instance();
		case 21005: return BreakAccounts.instance();
		case 21121: return AllocTemplates.instance();
		case 21139: return AdminUsers.instance();
		case 21141: return AdminGroups.instance();
		case 21143: return AdminAssocs.instance();
		case 21145: return AdminPartyAltIDs.instance();
		case 21147: return AdminPropertySets.instance();
		case 21149: return AdminProperties.instance();
		case 21151: return Entitlements.instance();
		default: return VenueScopes.instance();
		}
	}
}

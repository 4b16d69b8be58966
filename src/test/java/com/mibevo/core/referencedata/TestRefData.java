package com.mibevo.core.referencedata;

import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Reference data for the tests, handed to the tables that are switched on as BaseCoreApp hands it. */
public class TestRefData {

	/** The message written as text; null when no table took it. */
	public static Object publish(String text) {
		MessageBuilder b = new MessageBuilder("test");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		return DataHelper.instance().parseMessage(p);
	}

	/** The stand-in reference data, stubs/refdata.txt. */
	public static void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				publish(line);
	}
}

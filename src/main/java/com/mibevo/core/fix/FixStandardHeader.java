package com.mibevo.core.fix;

/**
 * The standard header of one incoming FIX message, read up to and including SendingTime (52): the
 * platform's messages put 35, 49, 56, 34 and 43 before 52.
 */
public class FixStandardHeader {

	public String msgType;
	public String senderCompId;
	public String targetCompId;
	public int msgSeqNo = -1;
	public boolean possDup;
	public String sendingTime;

	/** Reads the header from the parser's position; the parser is left after 52. */
	public FixStandardHeader read(FixMsgParser parser) throws Exception {
		while (parser.hasNext()) {
			switch (parser.tag()) {
			case 35:
				msgType = parser.valueAsString();
				break;
			case 49:
				senderCompId = parser.valueAsString();
				break;
			case 56:
				targetCompId = parser.valueAsString();
				break;
			case 34:
				msgSeqNo = parser.valueAsInt();
				break;
			case 43:
				possDup = "Y".equals(parser.valueAsString());
				break;
			case 52:
				sendingTime = parser.valueAsString();
				return this;
			default:
				parser.skipValue();
			}
		}
		return this;
	}
}

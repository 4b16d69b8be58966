package com.mibevo.core.applications.options.tc;

import com.mibevo.core.applications.CoreAppWithLocalScreamServer;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.oms2.pta.PTAOptionOrder;
import com.mibevo.core.oms2.pta.PTAOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.port.PortServerClient;
import com.mibevo.core.referencedata.UserPreferences;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The TC application: on the core bus, it hands every core message to a TCRefDataProcessor, which
 * loads the reference data into the tables and forwards user preferences to the TC clients of its
 * PortServer (its local server). A PTA option order (group 74) addressed to it (its name, or its name
 * "@" a provider) goes through the TCPTACarOptionMessageTransformer to the TC client of the order's
 * sender. Typed command: status (the clients and the user preferences held).
 */
public class TCApp extends CoreAppWithLocalScreamServer {

	private final MessageParser parser = new MessageParser();
	private final PTAOrderFactory ptaOrderFactory;
	private final TCPTACarOptionMessageTransformer transformer = TCPTACarOptionMessageTransformer.getInstance();

	public TCApp(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool) {
		super(mux, cmds, name, baPool);
		refDataToTables = false;
		ptaOrderFactory = new PTAOrderFactory(name);
		TCRefDataProcessor refDataProcessor = new TCRefDataProcessor(getPortServer(), name, this);
		setPacketListener((msg, isOurs) -> {
			int start = msg.position();
			refDataProcessor.onMessage(msg, isOurs);
			if (!isOurs)
				onPTAOrder(msg.position(start));
		});
		cmds.addCommand(new Command("status") {
			@Override
			public String execute(String[] args) {
				List<String> clients = new ArrayList<>();
				for (PortServerClient client : getPortServer().getClients().values())
					clients.add(client.getSenderSubId());
				List<String> users = new ArrayList<>();
				for (RefDataObj row : UserPreferences.instance().getAll())
					users.add(row.key());
				return "TC clients " + clients + ", user preferences of " + users;
			}
		});
	}

	/** Transforms a PTA option order addressed to this TC and sends each message built to the client it names (50). */
	private void onPTAOrder(ByteArray msg) {
		parser.setBuffer(msg);
		short msgType = parser.getMsgType();
		PTAOrder order = parser.getMsgGroup() == PTAOrderFactory.GROUP ? ptaOrderFactory.parse(parser) : null;
		String destination = order == null ? null : order.getDestination();
		if (!(order instanceof PTAOptionOrder) || destination == null
				|| !(destination.equals(getName()) || destination.startsWith(getName() + "@")))
			return;
		try {
			if (!transformer.transformMessage(order, new PTACarMessageObject(msgType, order.getSenderId(), false)))
				return;
		} catch (Exception e) {
			Logger.error(getName(), "cannot transform the PTA order", order.getGtmsId(), e);
			return;
		}
		for (ByteArray out : transformer.messages) {
			parser.setBuffer(out);
			String senderSubId = parser.getValueString(TCPTACarMessageHelper.SENDER_SUB_ID);
			out.position(parser.getStartPos());
			for (PortServerClient client : getPortServer().getClients().values())
				if (client.getSenderSubId().equals(senderSubId))
					client.sendMessage(out);
		}
	}
}

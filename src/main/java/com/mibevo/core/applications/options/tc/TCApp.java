package com.mibevo.core.applications.options.tc;

import com.mibevo.core.applications.CoreAppWithLocalScreamServer;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.port.PortServerClient;
import com.mibevo.core.referencedata.UserPreferences;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The TC application: on the core bus, it hands every core message to a TCRefDataProcessor, which
 * loads the reference data into the tables and forwards user preferences to the TC clients of its
 * PortServer (its local server). Typed command: status (the clients and the user preferences held).
 */
public class TCApp extends CoreAppWithLocalScreamServer {

	public TCApp(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool) {
		super(mux, cmds, name, baPool);
		refDataToTables = false;
		setPacketListener(new TCRefDataProcessor(getPortServer(), name, this)::onMessage);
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
}

package bus;

import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;

/**
 * Stand-in for a client system of a core application's local server (the STP system of
 * STPAdapter2, a TC client of the TC application), which speak the core bus protocol. It logs in
 * with the name given, sends messages typed in the text form (MsgTextParser's) with that name as
 * their sender, and prints each message it receives as "received type sender: tag=value ...".
 *
 * Usage: ScreamClient scream://host:port name. Typed command: send &lt;message as text&gt;.
 */
public class ScreamClient {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: ScreamClient scream://host:port name");
			return;
		}
		Multiplexor mux = new Multiplexor(args[1]);
		CommandTree tree = CommandTree.getRoot();
		BaseCoreApp3 client = new BaseCoreApp3(mux, tree, args[1]);
		MessageParser parser = new MessageParser();
		client.setPacketListener((msg, isOurs) -> {
			parser.setBuffer(msg);
			StringBuilder sb = new StringBuilder("received ").append(parser.getMsgType()).append(' ')
					.append(parser.getMsgSenderString()).append(':');
			while (parser.hasNext())
				sb.append(' ').append(parser.nextTag()).append('=').append(parser.valueAsString());
			System.out.println(sb);
		});
		MessageBuilder builder = new MessageBuilder(args[1]);
		tree.addCommand(new Command("send") {
			@Override
			public String execute(String[] words) {
				builder.setBuffer(client.getByteArrayFromPool());
				MsgTextParser.parse(String.join(" ", words), builder);
				builder.finishAndFlip();
				client.sendMessage(builder.getBuffer());
				return "sent";
			}
		});
		client.connect(new CoreURL(args[0]), args[1], null);
		mux.start();
		Logger.event(args[1], "connecting to", args[0]);
	}
}

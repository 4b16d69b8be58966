package bus;

import com.mibevo.core.applications.CoreAppWithLocalScreamServer;
import com.mibevo.core.applications.options.scadapter.SCConnection;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.MessageChannel;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the core messaging server. It accepts any login, numbers each message that an
 * application sends, logs it and relays it to every application logged in (the sender too), and
 * replays its log to an application that logs in, then says that recovery is done. It also
 * publishes, under the sender SCREAM, messages written as text (MsgTextParser's form): the lines
 * of a file given at start (blank lines and lines starting with # skipped) and typed ones.
 *
 * Usage: ScreamServer scream://127.0.0.1:port [file]. Typed commands: send &lt;message as text&gt;
 * (its type written type@id for a part of transaction id),
 * newSession (ends the session, forgets its log and starts another).
 */
public class ScreamServer extends CoreAppWithLocalScreamServer.LocalScreamServer {

	private final List<byte[]> log = new ArrayList<>();
	private final MessageBuilder textBuilder = new MessageBuilder("SCREAM");

	public ScreamServer(Multiplexor mux) {
		super(mux, "SCREAM");
	}

	@Override
	protected void handleMessage(MessageChannel client, ByteArray msg, MessageParser parser) {
		publish(msg.position(0));
	}

	@Override
	protected void replay(MessageChannel client, int from) {
		for (int seq = from; seq <= log.size(); seq++)
			client.send(ByteArray.wrap(log.get(seq - 1)));
	}

	/** Numbers the message from its position to its limit, logs it and sends it to all. */
	public void publish(ByteArray msg) {
		byte[] copy = Arrays.copyOfRange(msg.array(), msg.position(), msg.limit());
		log.add(copy);
		ByteArray numbered = ByteArray.wrap(copy).position(MessageBuilder.SEQUENCE_OFFSET).putInt(log.size()).position(0);
		sendMessage(numbered);
	}

	/** A type written type@id makes the message a part (or a control message) of transaction id. */
	public void publishText(String text) {
		Matcher part = Pattern.compile("^\\s*(\\d+)@(\\d+)").matcher(text);
		boolean isPart = part.find();
		MsgTextParser.parse(isPart ? part.group(1) + text.substring(part.end()) : text, textBuilder);
		if (isPart)
			textBuilder.setTransactionId(Integer.parseInt(part.group(2)));
		textBuilder.finishAndFlip();
		publish(textBuilder.getBuffer());
	}

	public void newSession() {
		sendControl(null, SCConnection.END_OF_SESSION);
		log.clear();
		session = name + "-" + System.currentTimeMillis();
		sendControl(null, SCConnection.START_OF_SESSION);
		sendControl(null, SCConnection.RECOVERED);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: ScreamServer scream://127.0.0.1:port [file]");
			return;
		}
		Multiplexor mux = new Multiplexor("ScreamServer");
		ScreamServer server = new ScreamServer(mux);
		server.listen(new CoreURL(args[0]));
		if (args.length > 1)
			for (String line : Files.readAllLines(Paths.get(args[1])))
				if (!line.isBlank() && !line.trim().startsWith("#"))
					server.publishText(line);
		CommandTree tree = CommandTree.getRoot();
		tree.addCommand(new Command("send") {
			@Override
			public String execute(String[] words) {
				server.publishText(String.join(" ", words));
				return "sent, sequence number " + server.log.size();
			}
		});
		tree.addCommand(new Command("newSession") {
			@Override
			public String execute(String[] words) {
				server.newSession();
				return "session " + server.session;
			}
		});
		mux.start();
		Logger.event("ScreamServer", "holds", server.log.size(), "messages");
	}
}

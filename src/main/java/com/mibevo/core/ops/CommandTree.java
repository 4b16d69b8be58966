package com.mibevo.core.ops;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process's commands by name. The multiplexor feeds it the lines typed on standard input and
 * prints each reply.
 */
public class CommandTree {

	private static final CommandTree root = new CommandTree();

	private final Map<String, Command> commands = new LinkedHashMap<>();

	public static CommandTree getRoot() {
		return root;
	}

	public synchronized void addCommand(Command command) {
		commands.put(command.getName(), command);
	}

	/**
	 * Runs one typed line: the first word names the command, the others are its arguments.
	 * @return the command's reply, null for none or for an empty line
	 */
	public String execute(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty())
			return null;
		Command command;
		synchronized (this) {
			command = commands.get(words[0]);
		}
		if (command == null)
			return "Unknown command: " + words[0];
		String[] args = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		try {
			return command.execute(args);
		} catch (RuntimeException e) {
			return words[0] + " failed: " + e;
		}
	}
}

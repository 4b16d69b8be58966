package com.mibevo.core.ops;

/**
 * A command typed as "name arg arg": execute gets the words after the name and returns the reply,
 * or null for none.
 */
public abstract class Command {

	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String execute(String[] args);

	/** True when args holds at least n words. */
	public static boolean validArgs(String[] args, int n) {
		return args != null && args.length >= n;
	}
}

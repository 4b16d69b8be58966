package com.mibevo.core.applications.spinner3.spinners;

import com.mibevo.core.applications.spinner3.common.SpinConfig;
import com.mibevo.core.applications.spinner3.common.db.SpinsManager;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Starts the spinner on a settings file (SpinConfig's keys, and pass.seconds between passes):
 * it finds the watched tables' primary keys once, then on each pass, the first at once, appends
 * the audit table's new rows to its admin file. Typed command: status.
 */
public class Spinner {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: Spinner <settings file>");
			return;
		}
		Properties settings = new Properties();
		try (Reader in = new FileReader(args[0])) {
			settings.load(in);
		}
		String name = "spinner3";
		SpinsManager manager = new SpinsManager(name, new SpinConfig(settings));
		new SpinnerPKHelper(name, manager).dbSpin();
		AuditTableSpinner audit = new AuditTableSpinner(name, manager);
		audit.init();
		int passMillis = Integer.parseInt(settings.getProperty("pass.seconds", "5")) * 1000;
		Multiplexor mux = new Multiplexor(name);
		mux.setTimeout(new MultiplexorAdapter() {
			@Override
			public void onTimeout(long timeNow) {
				mux.setTimeout(this, passMillis);
				audit.dbSpin();
			}
		}, 0);
		CommandTree.getRoot().addCommand(new Command("status") {
			@Override
			public String execute(String[] args) {
				StringBuilder result = new StringBuilder();
				audit.status(result);
				return result.toString();
			}
		});
		mux.start();
	}
}

// Stand-in for the RootTools library (com.stericson.RootTools): a shell process that runs added commands.
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;

public class Shell {
	private static final String END = "__command_end__";
	private final Process mProcess;

	public Shell(Process process) {
		mProcess = process;
	}

	// Sends the command's lines to the shell; the command finishes when the shell has run them
	public Command add(final Command command) throws IOException {
		Writer writer = new OutputStreamWriter(mProcess.getOutputStream());
		for (String line : command.getCommands()) {
			writer.write(line + "\n");
		}
		writer.write("echo " + END + "\nexit\n");
		writer.flush();
		new Thread() {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null && !line.equals(END)) {
						command.output(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				command.finish();
			}
		}.start();
		return command;
	}
}

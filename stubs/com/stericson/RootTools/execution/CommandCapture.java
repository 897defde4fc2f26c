// Stand-in for the RootTools library (com.stericson.RootTools): a command that keeps what it printed.
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {
	private final StringBuilder mOutput = new StringBuilder();

	public CommandCapture(int id, String... commands) {
		super(id, commands);
	}

	@Override
	protected void output(String line) {
		mOutput.append(line).append('\n');
	}

	@Override
	public String toString() {
		return mOutput.toString();
	}
}

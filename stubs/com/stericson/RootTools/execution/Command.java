// Stand-in for the RootTools library (com.stericson.RootTools): shell lines, and a wait for their end.
package com.stericson.RootTools.execution;

public abstract class Command {
	private final String[] mCommands;
	private boolean mFinished;

	public Command(int id, String... commands) {
		mCommands = commands;
	}

	public String[] getCommands() {
		return mCommands;
	}

	protected abstract void output(String line);

	synchronized void finish() {
		mFinished = true;
		notifyAll();
	}

	public synchronized void waitForFinish() throws InterruptedException {
		while (!mFinished) {
			wait();
		}
	}
}

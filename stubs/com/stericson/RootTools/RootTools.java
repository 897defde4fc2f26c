// Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves:
// written from SensorMonitorService's calls, not from the library. It opens a real shell.
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {

	// A root shell is opened with "su", or with the command the system property roottools.su names
	public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
		String command = root ? System.getProperty("roottools.su", "su") : "sh";
		try {
			return new Shell(new ProcessBuilder(command).redirectErrorStream(true).start());
		} catch (IOException e) {
			if (root) {
				throw new RootDeniedException(command + " could not run: " + e.getMessage());
			}
			throw e;
		}
	}
}

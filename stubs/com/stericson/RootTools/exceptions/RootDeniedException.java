// Stand-in for the RootTools library (com.stericson.RootTools): root was refused.
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {

	public RootDeniedException(String message) {
		super(message);
	}
}

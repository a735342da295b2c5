/*
 * Result codes for patching, each holding an integer value set by its constructor.
 */
package com.netease.unifix;

public class Constants {

	public static enum Code {
		SUC(0), PatchException(-1), PatchItemResultError(-2), DiffFileError(-3), Untitled(-10);

		private int intCode;

		Code(int intCode) {
			this.intCode = intCode;
		}
		
	}

}

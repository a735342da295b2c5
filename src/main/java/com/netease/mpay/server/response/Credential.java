/*
 * Gives a credential three read slots through getFirst, getSecond and getThird. SimpleCredential
 * puts its one value in the first slot and returns null for the other two. FullCredential leaves
 * the first slot null and returns its first and second fields from the second and third slots.
 */
package com.netease.mpay.server.response;

public abstract class Credential extends BaseResponse {

	abstract public String getFirst();

	abstract public String getSecond();

	abstract public String getThird();

	public static class FullCredential extends Credential {

		public String first;
		public String second;

		public FullCredential(String first, String second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public String getFirst() {
			return null;
		}

		@Override
		public String getSecond() {
			return first;
		}

		@Override
		public String getThird() {
			return second;
		}
	};

	public static class SimpleCredential extends Credential {
		public String value;

		public SimpleCredential(String value) {
			this.value = value;
		}

		@Override
		public String getFirst() {
			return value;
		}

		@Override
		public String getSecond() {
			return null;
		}

		@Override
		public String getThird() {
			return null;
		}
	};
}

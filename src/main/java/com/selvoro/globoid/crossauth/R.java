package com.selvoro.globoid.crossauth;

/**
 * Auto-generated class that manages resources.
 */
public final class R {
	private R() {}

	@SuppressWarnings("all")
	public static final class string{
		public static final int app_name = 2131820590;

		private string() {}
	}
}

package com.britenor.mach.util;

/** This class provides a uniform means for a calling program to be informed of unexpected exceptions. */
public class UnexpectedException {
	/** Installs the listener and, on the first call, the default uncaught exception handler that forwards to it. */
	public static void installHandler(UnexpectedExceptionListener uel) {
		// A later call replaces the listener, but the handler is installed only once.
		UnexpectedException.uel = uel;
		if (!initialized) {
			ExceptionHandler eh = new ExceptionHandler();
			// This handler is JVM-wide and replaces any earlier default handler.
			Thread.setDefaultUncaughtExceptionHandler(eh);
			initialized = true;
		}
	}

	private static boolean initialized = false;
	private static UnexpectedExceptionListener uel;

	/** This is the handler for unexpected exceptions; it passes them to the installed listener. */
	private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Fails if an uncaught exception arrives while the listener is null.
			uel.unexpectedException(e);
		}
	}

	/** This is the unexpected exception listener interface. A user should implement it to provide any action needed to
	 * handle the exception. */
	public interface UnexpectedExceptionListener {
		void unexpectedException(Throwable t);
	}
}

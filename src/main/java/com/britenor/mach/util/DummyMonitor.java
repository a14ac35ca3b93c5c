/*
 * A MachMonitor whose methods do nothing with monitored objects.
 */
package com.britenor.mach.util;

public class DummyMonitor implements MachMonitor {

	@Override
	public void monitor(String monitoredObject) {
	}

	@Override
	public void genericMonitor(String... monitoredObject) {
		
	}
}

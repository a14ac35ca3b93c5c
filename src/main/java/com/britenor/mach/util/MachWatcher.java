package com.britenor.mach.util;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple class to handle watching for changes in the system.
 *
 */
public class MachWatcher {
    
    // This listener executes on a separate thread.
    private final ChangeListener listener;
    
    // The processing of any event happens after this interval expires.
    private final int delayTime;
    
    private final Path path;
    
    private final String fileName;
    
    private final WatchService watcher;   

    /**
     * Creates a watcher that waits for any events on the path and filename combination.
     * @param path the file path to check
     * @param fileName optional file name to check; if null any file application generates event.
     * @param listener change listener
     * @throws java.io.IOException problem setting up the watcher
     */
    public MachWatcher(Path path, String fileName,  ChangeListener listener) throws IOException {
        this(path, fileName, listener, 100);
    }
     
	/**
	 * delayTime is in milliseconds; zero or below disables the pause after each signal.
	 */
	public MachWatcher(Path path, String fileName, ChangeListener listener, int delayTime) throws IOException {
        this.path = path;
        this.fileName = fileName;
        this.listener = listener;
        this.delayTime = delayTime;
        
        // This class doesn't support creating the path if it doesn't exist.
        if (!Files.exists(path))
        	throw new IOException("Watcher path, " + path.toString() + ", must already exist to be watched.");
	      // Only the directory itself is registered; changes in subdirectories produce no events.
	      watcher = FileSystems.getDefault().newWatchService();
	      path.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
	      Thread t = new Thread(new Runnable() {
	    	  @Override
	    	  public void run() {
	    		  try {
	    		    processEvents();
				} catch (Exception e) {
					e.printStackTrace();
					}
	    	  	}
	    	});
	      // A daemon thread, so the watcher never keeps the JVM alive and stops only at JVM exit
	      // or on interruption.
	      t.setDaemon(true);
	      t.start();
    	}

	  @SuppressWarnings("unchecked")
	  private void processEvents() throws Exception {
	    for (;;) {

	      // Wait for key to be signaled
	      WatchKey keyIn = null;
	      try {
	        keyIn = watcher.take();
	        // Pausing lets a burst of events on the same key accumulate, so one save that triggers
	        // several events is reported once.
	        if (delayTime > 0)
	          Thread.sleep(delayTime);		// Delay a moment (100ms default) so that everything has a chance to show up.
	        } 
	      catch (InterruptedException x) {
	        System.out.println("Interrupted.");
	        return;
	        }

	      // Without a file name every event is reported; otherwise only the last
	      // event matching the file name is reported.
	      WatchEvent<Path> mostRecentMatch = null;
	      for (WatchEvent<?> event: keyIn.pollEvents()) {
	          WatchEvent.Kind kind = event.kind();
	          // Overflow events carry no path and are skipped, so events lost in an overflow are
	          // not reported.
	          if (kind == StandardWatchEventKinds.OVERFLOW) 
	        	  continue;
	          WatchEvent<Path> ev = (WatchEvent<Path>)event;
	          if (fileName == null) {
	        	  listener.stateChanged(new ChangeEvent(ev));
	        	  continue;
	        	  }
	          // Names are compared against the path relative to the watched directory, so fileName
	          // must be a bare file name.
	          if (fileName != null && ev.context().toString().equals(fileName)) {
	        	  mostRecentMatch = ev;
	        	  }
	        }
	      if (mostRecentMatch != null)
	        listener.stateChanged(new ChangeEvent(mostRecentMatch));
	      // Reset the key -- this step is critical if you want to
	      // receive further watch events.
	      keyIn.reset();
	    }
	  }	
}

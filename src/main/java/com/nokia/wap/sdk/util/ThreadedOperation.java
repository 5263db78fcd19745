package com.nokia.wap.sdk.util;

import com.nokia.wap.sdk.Toolkit;

/**
 * This class allows a method to be called with the proper thread handling in mind along
 * with a 'cleanup' method
 */

public class ThreadedOperation {
	
	private volatile Thread thread = null;
	private Runnable operation = null;
	private Runnable cleanup = null;
	private String name = null;
			
	public ThreadedOperation(final Runnable operation,final Runnable cleanup,final String name) {
		this.operation = operation;
		this.cleanup = cleanup;
		this.name = name;
	}
	
	/**
	 * Cancels thread and returns a value to say if the thread died or not ... 
	 * 
	 * @return death of thread
	 */
	public boolean cancel() {
		// True when no operation was ever started.
		boolean result = true;
		if (thread != null) {
			
			if (!thread.isAlive() || thread.isInterrupted()) {
				// It's dead. stop waiting for it
				Toolkit.getToolkitUI().stopProgress();
				result = true;
			} else {
				this.thread.interrupt();
				try {
					// Waits at most 500 ms. A thread still alive afterwards gives false and the
					// progress display keeps running.
					this.thread.join(500);
					if (thread.isAlive()) {
						result = false;
						// we don't stopProgress here ...  it stays
					} else {
						Toolkit.getToolkitUI().stopProgress();
						result = true;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					result = !thread.isAlive();
					if (result) {
						Toolkit.getToolkitUI().stopProgress();
					}
					// weirdness. An interrupt while trying to interrupt
				}
			}
		}
		return result;
	}
	
	public void cleanup() {
		if (cleanup != null) {
			cleanup.run();
		}
	}
	
	public void interrupt() {
		if (thread != null) {
			if (thread.isAlive() && !thread.isInterrupted()) {
				this.thread.interrupt();
				Toolkit.getToolkitUI().stopProgress();
			}
		}
	}
	
	public void invokeAndWait() {
		
		if (this.operation != null) {
			thread = new Thread(this.operation, this.name);
			thread.start();
			// Polls in 100 ms joins until the worker dies or is flagged interrupted.
			Toolkit.getToolkitUI().startProgress();
			while (this.thread.isAlive() && !this.thread.isInterrupted()) {				
				try {
                    this.thread.join(100);
                    if (this.thread.isAlive() && !this.thread.isInterrupted())
                        Thread.yield();
				} catch (InterruptedException e) {
					// An interrupt of the waiting thread stops the wait, not the worker.
					Toolkit.getToolkitUI().stopProgress();
					break;
				}
			}
		    // Covers a normal finish; the catch branch has already stopped progress.
		    if(!this.thread.isAlive()){
				Toolkit.getToolkitUI().stopProgress();
			}
		}
	}
	
	public void invokeLater() {
		if (this.operation != null) {
			thread = new Thread(this.operation, this.name);
			thread.start();
		}
	}
	
	public boolean isActive() {		
		// Tests the worker's interrupt flag without clearing it.
		return (thread != null && thread.isAlive() && !thread.isInterrupted());
	}
	
	public boolean isCurrentThread () {
		// True when the caller is the worker thread.
		return (thread == Thread.currentThread());
	}
}

package com.cymeza.in.lib;

/**
 * The enum RAAsyncStatus.
 */
public enum RAAsyncStatus {
	
	/** The PENDING. */
	PENDING, 
 
 /** The RUNNING. */
 RUNNING, 
 
 /** The FINISHED. */
 FINISHED;
}

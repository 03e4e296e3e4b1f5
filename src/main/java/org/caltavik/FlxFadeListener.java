package org.caltavik;

/**
 * Allows easier tracking of when fade effects complete.
 * 
 */
public interface FlxFadeListener {
	/**
	 * Called each time a fade completes.
	 */
	void fadeComplete(Object Sender, Object args);
}

package us.dormelia.android.updateonline;

/**
 * Told how a manual update check ends.
 */
public interface UpdateInterface {
	/** The check failed (on the UI thread). */
	void fail();
	/** No newer version (on the UI thread, after the toast). */
	void noUpdateOutThread();
	/** No newer version (on the checking thread). */
	void noUpdateInThread();
	/** A newer version: called just before the update dialog shows. */
	void beforeShow();
}

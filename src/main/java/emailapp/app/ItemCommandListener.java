package emailapp.app;

/**
 * Told by MailStore when its data changes; the sync gets "PERSIST_ACC" or "PERSIST_GLOBAL".
 */
public interface ItemCommandListener {

	/**
	 * Called after MailStore data changes; value says which part was persisted.
	 */
	void onDataChanged(String value);
}

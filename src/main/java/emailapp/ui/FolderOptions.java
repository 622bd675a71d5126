package emailapp.ui;

/**
 * Told of the folder worker's finished commands: {worker, Integer command}.
 */
public interface FolderOptions {

	/**
	 * args[0] is the worker and args[1] the Integer command.
	 */
	void fire(Object[] args);
}

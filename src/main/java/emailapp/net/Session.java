package emailapp.net;

public class Session {

	/**
	 * Set before use. AppNavigator gives each session a new Transport.
	 */
	public Transport transport;
}

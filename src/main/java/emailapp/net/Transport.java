package emailapp.net;

public class Transport {

	public Transport(String url) { }

	public void open() { }
	public void close() { }
	public void send(OutgoingRequest request, boolean async) { }
	public String buildCookies(String name, String prefix, String maxAge, String[] values, boolean secure) { return null; }
}

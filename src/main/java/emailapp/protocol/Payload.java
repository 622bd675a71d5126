package emailapp.protocol;

/**
 * What a transport hands to a CommandHandler with a reply.
 */
public interface Payload {
}

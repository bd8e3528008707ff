/*
 * Member exposing a receiver Type and whether a receiver is present.
 */
package descriptors;

public interface ReceiverDescriptor extends MemberDescriptor {
    Type getReceiverType();

    boolean hasReceiver();
}

/*
 * Builds a REFERENCE message by wrapping its fields in a Reference model object, and orders these
 * messages by title, ignoring case.
 */
package au.com.valretor.tr.sync.message.receive;

import au.com.valretor.tr.model.Reference;

public class RecvMsgReference extends RecvMsg implements Comparable<RecvMsgReference>{

  public final Reference reference;
  
  public RecvMsgReference(long aId, final String aTitle, final String aNotes, final Long aTopicId) {
    super(Type.REFERENCE);
    reference = new Reference(aId, aTitle, aNotes, aTopicId, null);
  }
  
  @Override
  public int compareTo(RecvMsgReference aThat) {
    // Both titles must be non-null, or this throws NullPointerException.
    return reference.title.compareToIgnoreCase(aThat.reference.title);
  }
  
}

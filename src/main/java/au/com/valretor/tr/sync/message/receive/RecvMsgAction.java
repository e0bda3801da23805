package au.com.valretor.tr.sync.message.receive;

import android.content.ContentValues;

import au.com.valretor.tr.model.Action;

public class RecvMsgAction extends RecvMsg {

  private final Action mAction;

  public RecvMsgAction(Action aAction) {
    super(Type.ACTION);
    mAction = aAction;
  }

  /**
   * The action's values, keyed by the actions table's column names, ready to insert.
   */
  public ContentValues getContentValues() {
    return mAction.getContentValues();
  }

}

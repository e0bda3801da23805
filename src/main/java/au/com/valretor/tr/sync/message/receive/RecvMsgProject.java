package au.com.valretor.tr.sync.message.receive;

import android.content.ContentValues;

import au.com.valretor.tr.model.Project;

public class RecvMsgProject extends RecvMsg {

  private final Project mProject;

  public RecvMsgProject(Project aProject) {
    super(Type.PROJECT);
    mProject = aProject;
  }

  /**
   * The project's values, keyed by the projects table's column names, ready to insert.
   */
  public ContentValues getContentValues() {
    return mProject.getContentValues();
  }

}

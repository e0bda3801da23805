/*
 * Builds UPDPROJECT text from a project: its id, its due date and five text fields, always in this
 * order.
 */
package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.model.Project;

/**
 * The fields of a project that the phone may change.
 */
public class SendMsgUpdProject extends SendMsg {

    public final Project project;

    public SendMsgUpdProject(Project aProject) {
        super(Type.UPDPROJECT);
        project = aProject;
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, "ID", project.getId());
        // A null due date is sent as an empty field, "Due||". Otherwise the epoch milliseconds
        // become yyyyMMdd.
        appendField(sb, "Due", formatDate(project.getDueMs()));
        appendField(sb, "Purpose", project.getPurpose());
        appendField(sb, "Vision", project.getVision());
        appendField(sb, "Brainstorm", project.getBrainstorm());
        appendField(sb, "Organise", project.getOrganise());
        appendField(sb, "Notes", project.getNotes());
    }

}

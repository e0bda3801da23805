package au.com.valretor.tr.sync.message.send;

import au.com.valretor.tr.model.Action;

/**
 * The fields of an action that the phone may change. Done is the done time in milliseconds, or
 * 0 when the action is not done.
 */
public class SendMsgUpdAction extends SendMsg {

    public final Action action;

    public SendMsgUpdAction(Action aAction) {
        super(Type.UPDACTION);
        action = aAction;
    }

    @Override
    void appendFields(StringBuilder sb) {
        appendField(sb, "ID", action.getId());
        appendField(sb, "Date", formatDate(action.getDateMs()));
        appendField(sb, "Done", action.isDone() ? action.getDoneTime().longValue() : 0L);
        appendField(sb, "StartHr", action.getSchdStartHr());
        appendField(sb, "StartMn", action.getSchdStartMin());
        appendField(sb, "LengthHrs", action.getSchdLngthHrs());
        appendField(sb, "LengthMns", action.getSchdLngthMins());
        appendField(sb, "Notes", action.getNotes());
    }

}

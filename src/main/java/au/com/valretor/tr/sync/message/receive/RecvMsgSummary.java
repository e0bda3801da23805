/*
 * A value object with final public fields, set once by the constructor and read directly by
 * callers.
 */
package au.com.valretor.tr.sync.message.receive;

/**
 * The peer's data id and the number of items of each kind it will send.
 */
public class RecvMsgSummary extends RecvMsg {

  public final String dataID;
  public final int nTopics;
  public final int nContexts;
  public final int nTimes;
  public final int nEnergies;
  public final int nPriorities;
  public final int nActions;
  public final int nProjects;
  public final int nReferences;

  /**
   * Arguments follow the order of the field declarations. Nothing is checked, so negative counts
   * or a null data id are kept as given.
   */
  public RecvMsgSummary(String aDataID, int aTopics, int aContexts, int aTimes, int aEnergies,
      int aPriorities, int aActions, int aProjects, int aReferences) {
    super(Type.SUMMARY);
    dataID = aDataID;
    nTopics = aTopics;
    nContexts = aContexts;
    nTimes = aTimes;
    nEnergies = aEnergies;
    nPriorities = aPriorities;
    nActions = aActions;
    nProjects = aProjects;
    nReferences = aReferences;
  }

}

/*
 * Holds an optional synchronization object paired with an optional channel identifier; both are
 * set only by the constructors, with no setters to change them later.
 */
package telrario.lang;

import telrario.lang.synchronization.SynchronizationObjectInterface;

public class ModelEventProperties {

  private SynchronizationObjectInterface synchronizationObject;

  private Object channelID;

  /**
   * Shared instance with both values null.
   */
  public static final ModelEventProperties Empty = new ModelEventProperties(
      null, null);

  /**
   * A fresh Object, so it equals only itself by identity.
   */
  public static final Object defaultChannelId = new Object();

  public ModelEventProperties(
      SynchronizationObjectInterface synchronizationObject) {
    // Channel stays null here, not defaultChannelId.
    this(synchronizationObject, null);
  }

  public ModelEventProperties(
      SynchronizationObjectInterface synchronizationObject, Object channelID) {
    this.synchronizationObject = synchronizationObject;
    this.channelID = channelID;
  }

  public SynchronizationObjectInterface getSynchronizationObject() {
    return this.synchronizationObject;
  }

  public Object getChannelID() {
    return this.channelID;
  }

}

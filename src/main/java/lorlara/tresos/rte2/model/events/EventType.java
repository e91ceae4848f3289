package lorlara.tresos.rte2.model.events;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;

public enum EventType {

  /**
   * Represents an event owned by RTE.
   */
  RTE,

  /**
   * Represents an event owned by SchM / BSW.
   */
  BSW;

  /**
   * Any event that is not an IRTEEvent, including null, is classed as BSW.
   */
  public static final EventType getEventType(IAbstractEvent event) {
    return (event instanceof IRTEEvent) ? RTE : BSW;
  }
}

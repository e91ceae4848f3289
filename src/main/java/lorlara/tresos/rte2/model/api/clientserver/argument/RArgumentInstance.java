/*
 * Client-side argument of an operation instance, linked to at most one server-side
 * PArgumentInstance. The link is kept in both directions: setConnectedPArgumentInstance and
 * PArgumentInstance.addConnectedRArgumentInstance call each other, and the guard in the setter
 * ends the exchange. For example, setting p on an unlinked argument stores p, then calls
 * p.addConnectedRArgumentInstance(this). That call back into the setter finds p already stored and
 * does nothing.
 */
package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;

public class RArgumentInstance extends AbstractArgumentInstance<AbstractROperationInstance<?, ?, ?>> {

  public RArgumentInstance(ROperationInstance rOperationInstance, IArgumentDataPrototype argumentDataPrototype,
      IDataTypePair dataTypes) {
    super(argumentDataPrototype, dataTypes, rOperationInstance);
  }

  /**
   * Constructor for Bsw calls.
   * 
   * @param swServiceArg
   */
  private RArgumentInstance(BswROperationInstance rOperationInstance, ISwServiceArg swServiceArg)
      throws OperationStatusException {
    super(swServiceArg, rOperationInstance.getPortInstance().getParent(), rOperationInstance);
  }

  /**
   * Explicit static constructor for Bsw instances.
   * 
   * @param rOperationInstance
   *          the BswROperationInstance owning the argument instance
   * @param swServiceArg
   *          the service's argument used for initialization
   * @return a new instance of RArgumentInstance if <var>swServiceArg</var> is
   *         not <code>null</code> or <code>null</code> otherwise.
   * @throws OperationStatusException
   */
  public static RArgumentInstance newInstance(BswROperationInstance rOperationInstance, ISwServiceArg swServiceArg)
      throws OperationStatusException {
    // A null service argument yields null instead of an instance.
    return swServiceArg != null ? new RArgumentInstance(rOperationInstance, swServiceArg) : null;
  }

  /**
   * Null until a server argument is connected.
   */
  private PArgumentInstance m_connectedPArgumentInstance = null;

  public PArgumentInstance getConnectedPArgumentInstance() {
    return m_connectedPArgumentInstance;
  }

  public void setConnectedPArgumentInstance(PArgumentInstance connectedPArgumentInstance) {
    // A null argument, or the already connected one, leaves the link unchanged, so passing null
    // cannot unlink.
    if (connectedPArgumentInstance != null && m_connectedPArgumentInstance != connectedPArgumentInstance) {
      // Leaves the old server argument's set before switching, so this argument is never listed
      // under two server arguments.
      if (m_connectedPArgumentInstance != null)
        m_connectedPArgumentInstance.removeConnectedRArgumentInstance(this);
      // The field is set before the add call, so the re-entrant call back into this setter sees
      // the match and stops.
      m_connectedPArgumentInstance = connectedPArgumentInstance;
      connectedPArgumentInstance.addConnectedRArgumentInstance(this);
    }
  }

  @Override
  public String getNameInClientRequestType(ClientRequestDataType crdt) {
    // Allowed only for inter-ECU calls. The client side uses the argument's own name, while the
    // server side looks up a name by its position after the port argument values.
    Assert.assertTrue("getElementName(RArgumentInstance) may only be called for inter-ECU call",
        getOperationInstance().isInterEcuCall());

    return getName();
  }
}

package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PArgumentInstance extends AbstractArgumentInstance<AbstractPOperationInstance<?,?>> {

  public PArgumentInstance(POperationInstance parent, IArgumentDataPrototype argumentDataPrototype,
      IDataTypePair dataTypes) {
    super(argumentDataPrototype, dataTypes, parent);

  }

  /**
   * Explicit constructor for Bsw instances (see
   * {@link AbstractArgumentInstance#AbstractArgumentInstance(ISwServiceArg, AbstractSwcBswInstance, TOperationInstance)}).
   * 
   * @param poi
   *          the BswPOperationInstance owning the argument instance
   * @throws OperationStatusException
   */
  private PArgumentInstance(BswPOperationInstance poi, ISwServiceArg swServiceArg) throws OperationStatusException {
    super(swServiceArg, poi.getPortInstance().getParent(), poi);
  }

  /**
   * Explicit static constructor for Bsw instances.
   * 
   * @param op
   *          the BswPOperationInstance owning the argument instance
   * @param swServiceArg
   *          the service's argument used for initialization
   * @return a new instance of PArgumentInstance if <var>swServiceArg</var> is
   *         not <code>null</code> or <code>null</code> otherwise.
   * @throws OperationStatusException
   */
  public static PArgumentInstance newInstance(BswPOperationInstance op, ISwServiceArg swServiceArg)
      throws OperationStatusException {
    // Null in gives null out, so callers can pass optional service arguments without checking them
    // first.
    return swServiceArg != null ? new PArgumentInstance(op, swServiceArg) : null;
  }

  /**
   * Insertion order is kept, so the connected requester arguments come back in the order they were
   * added.
   */
  private final Set<RArgumentInstance> m_connectedRArgumentInstances = new LinkedHashSet<>();

  public Set<RArgumentInstance> getConnectedRArgumentInstances() {
    return Collections.unmodifiableSet(m_connectedRArgumentInstances);
  }

  public void addConnectedRArgumentInstance(RArgumentInstance connectedRArgumentInstance) {
    // The set must actually change before the back link is set; this stops endless recursion with
    // setConnectedPArgumentInstance, which calls back here.
    if (GeneralHelpers.nullSafeAdd(m_connectedRArgumentInstances, connectedRArgumentInstance))
      connectedRArgumentInstance.setConnectedPArgumentInstance(this);
  }

  /**
   * Package-private so that only RArgumentInstance can unlink itself when it is reconnected
   * elsewhere.
   */
  void removeConnectedRArgumentInstance(RArgumentInstance connectedRArgumentInstance) {
    m_connectedRArgumentInstances.remove(connectedRArgumentInstance);
  }

  /**
   * A convenience method for
   * <code>getConnectedRArgumentInstances().stream().filter(i->i.getOperationInstance()==roi).findFirst().orElse(null)</code>.
   * 
   * @param roi
   *          the operation client instance to look for.
   * @return {@link #getConnectedRArgumentInstances()} filtered for and
   *         finalized with the single element originating from <var>roi</var>
   *         if any or <code>null</code> otherwise.
   */
  public RArgumentInstance getConnectedRArgumentInstanceOfROperationInstance(AbstractROperationInstance<?, ?, ?> roi) {
    return getConnectedRArgumentInstances().stream().filter(rArgument -> rArgument.getOperationInstance() == roi)
        .findFirst().orElse(null);
  }

  // the server arguments follow the port argument values in the client request type
  @Override
  public String getNameInClientRequestType(ClientRequestDataType crdt) {
    String result = null;

    AbstractPOperationInstance<?, ?> poi = (AbstractPOperationInstance<?, ?>) getOperationInstance();

    Iterator<PArgumentInstance> paIter = (poi.getArguments().iterator());

    // Server arguments are indexed after the port argument values; with 2 port values, the first
    // server argument is at index 2.
    int i = poi.getPortInstance().getPortArgumentValues().size();

    while (paIter.hasNext()) {
      if (paIter.next() == this) {
        result = crdt.getServerArgumentName(i);
        break;
      }

      i++;
    }

    // Stays null if this argument is not among the operation's arguments.
    return result;
  }

}

/*
 * Holds one argument of a client-server operation instance: its name, direction, server
 * implementation policy, data types and owning operation instance. One constructor reads these
 * from an argument data prototype. The other reads them from a BSW service argument and turns a
 * return-type entry into an out argument named "returnValue". Static helpers map the model's enums
 * onto the direction and policy types. An optional outer-port data type pair can be set later;
 * otherwise getDataTypesOfOuterPort falls back to the argument's own pair.
 */
package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ServerArgumentImplPolicyEnum;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * With access type NONE, only the annotated name, direction, policy and argumentTypeRef members
 * are written to XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractArgumentInstance<TOperationInstance extends AbstractOperationInstance<?, ?>> implements IArgument {

  private final TOperationInstance m_operationInstance;
  @XmlElement(name = "name")
  private final String m_name;
  /**
   * Null for arguments built from a BSW service argument.
   */
  private final IArgumentDataPrototype m_argumentDataPrototype;
  @XmlElement(name = "direction")
  private final ArgumentDirectionType m_direction;
  @XmlElement(name = "serverArgImplPolicy")
  private final ServerArgumentImplPolicyType m_serverArgImplPolicy;
  private final IDataTypePair m_dataTypes;
  /**
   * Mutable and null until set; getDataTypesOfOuterPort then uses m_dataTypes.
   */
  private IDataTypePair m_dataTypesOfOuterPort;

  public AbstractArgumentInstance(IArgumentDataPrototype argumentDataPrototype, IDataTypePair dataTypes,
      TOperationInstance oi) {
    Assert.assertNotNull("operationInstance of AbstractArgumentInstance", oi);
    Assert.assertNotNull("argumentDataPrototype", argumentDataPrototype);
    Assert.assertNotNull("implementationDataType", dataTypes);
    m_argumentDataPrototype = argumentDataPrototype;
    m_dataTypes = dataTypes;
    m_direction = getDirection(argumentDataPrototype.getDirection());
    m_serverArgImplPolicy = getServerArgImplPolicy(argumentDataPrototype.getServerArgumentImplPolicy());
    m_name = m_argumentDataPrototype.getShortName();
    m_operationInstance = oi;
  }

  /**
   * Part of the Bsw Interface for operations. A service argument that is a
   * return type is named "returnValue" and has the direction out.
   */
  public AbstractArgumentInstance(ISwServiceArg swServiceArg, AbstractSwcBswInstance inst, TOperationInstance oi)
      throws OperationStatusException {
    // The data type pair is derived from the service argument and the owning instance before oi is
    // checked.
    IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(swServiceArg, inst);
    Assert.assertNotNull("operationInstance of AbstractArgumentInstance", oi);
    m_argumentDataPrototype = null;
    m_dataTypes = dataTypes;
    // always type 'argType'
    m_serverArgImplPolicy = getServerArgImplPolicy(null);
    // A non-null return-type reference marks this service argument as the operation's return
    // value.
    if (swServiceArg.getBswModuleEntryOfReturnType() == null) {
      m_name = swServiceArg.getShortName();
      m_direction = getDirection(swServiceArg.getDirection());
    }
    else {
      m_name = "returnValue";
      m_direction = ArgumentDirectionType.OUT;
    }
    m_operationInstance = oi;
  }

  /**
   * IN and OUT map one-to-one; every other value, null included, becomes INOUT.
   */
  public static ArgumentDirectionType getDirection(ArgumentDirectionEnum direction) {
    if (ArgumentDirectionEnum.IN.equals(direction))
      return ArgumentDirectionType.IN;
    if (ArgumentDirectionEnum.OUT.equals(direction))
      return ArgumentDirectionType.OUT;
    return ArgumentDirectionType.INOUT;
  }

  /**
   * The constant is the receiver of equals, so a null policy is safe and yields the default
   * ARGUMENT_TYPE, as does any unlisted value.
   */
  private static ServerArgumentImplPolicyType getServerArgImplPolicy(
      ServerArgumentImplPolicyEnum serverArgumentImplPolicy) {
    if (ServerArgumentImplPolicyEnum.USEARGUMENTTYPE.equals(serverArgumentImplPolicy))
      return ServerArgumentImplPolicyType.ARGUMENT_TYPE;
    if (ServerArgumentImplPolicyEnum.USEARRAYBASETYPE.equals(serverArgumentImplPolicy))
      return ServerArgumentImplPolicyType.POINTER_TO_BASETYPE;
    if (ServerArgumentImplPolicyEnum.USEVOID.equals(serverArgumentImplPolicy))
      return ServerArgumentImplPolicyType.POINTER_TO_VOID;
    return ServerArgumentImplPolicyType.ARGUMENT_TYPE;
  }

  public IArgumentDataPrototype getArgumentDataPrototype() {
    return m_argumentDataPrototype;
  }

  @Override
  public ArgumentDirectionType getDirection() {
    return m_direction;
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public ServerArgumentImplPolicyType getServerArgImplPolicy() {
    return m_serverArgImplPolicy;
  }

  @Override
  @XmlElement(name = "argumentTypeRef")
  @XmlIDREF
  public AbstractImplementationDataType getImplementationDataType() {
    return m_dataTypes.getDataType();
  }

  @Override
  public IDataTypePair getDataTypes() {
    return m_dataTypes;
  }

  @Override
  public String toString() {
    return getName();
  }

  public TOperationInstance getOperationInstance() {
    return m_operationInstance;
  }

  public IDataTypePair getDataTypesOfOuterPort() {
    // Falls back to the argument's own data types until setDataTypesOfOuterPort gives a non-null
    // pair.
    return m_dataTypesOfOuterPort == null ? getDataTypes() : m_dataTypesOfOuterPort;
  }

  public void setDataTypesOfOuterPort(IDataTypePair dataTypesOfOuterPort) {
    m_dataTypesOfOuterPort = dataTypesOfOuterPort;
  }

}

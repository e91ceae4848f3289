/*
 * Models a provided-side port of a basic software module instance, built around one element: a
 * variable data prototype, a mode declaration group prototype, a released trigger or a
 * client-server entry. Each constructor hands the module instance and its element to the base
 * class. The protected create methods supply the provided-side variant of each instance kind,
 * always built with this port as its owner. The public getters override the base versions only to
 * narrow their results to those provided-side types, so callers need no casts of their own.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;

public class BswPPortInstance extends AbstractBswPortInstance
    implements IPPortInstance
{

  /**
   * The four constructors differ only in the element they forward to the base constructor; any
   * OperationStatusException raised while building the port reaches the caller unchanged.
   */
  public BswPPortInstance( BswModuleInstance bswmi, IVariableDataPrototype vdp )
      throws OperationStatusException
  {
    super( bswmi, vdp );
  }

  public BswPPortInstance( final BswModuleInstance bswmi,
                           IModeDeclarationGroupPrototype mdgp )
      throws OperationStatusException
  {
    super( bswmi, mdgp );
  }

  public BswPPortInstance( final BswModuleInstance bswmi,
                           ITrigger releasedTrigger )
      throws OperationStatusException
  {
    super( bswmi, releasedTrigger );
  }

  public BswPPortInstance( final BswModuleInstance bswmi,
                           IBswModuleClientServerEntry csEntry )
      throws OperationStatusException
  {
    super( bswmi, csEntry );
  }

  /**
   * Each factory returns a new object on every call, and passes this port so the created instance
   * is tied to it.
   */
  @Override
  protected BswPModeDeclarationGroupInstance createModeDeclarationGroupInstance( IModeDeclarationGroupPrototype mdpg ) throws OperationStatusException
  {
    return new BswPModeDeclarationGroupInstance( this, mdpg );
  }

  @Override
  protected BswPVariableDataInstance createVariableDataInstance( IVariableDataPrototype variableDataPrototype )
      throws OperationStatusException
  {
    return new BswPVariableDataInstance( this, variableDataPrototype );
  }

  @Override
  protected BswExternalPTrigger createTriggerInstance( ITrigger trigger )
      throws OperationStatusException
  {
    return new BswExternalPTrigger( this, trigger );
  }

  @Override
  protected AbstractOperationInstance<?, ?> createOperationInstance( IBswModuleClientServerEntry csEntry )
      throws OperationStatusException
  {
    return new BswPOperationInstance( this, csEntry );
  }

  /**
   * The annotation makes XML binding write the mode group under its own element name, typed as the
   * provided-side class.
   */
  @Override
  @XmlElement( name = "bswPModeDeclarationGroupInstance", type = BswPModeDeclarationGroupInstance.class )
  public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance()
  {
    return (BswPModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance();
  }

  @Override
  public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance( IModeDeclarationGroupPrototype mdgp )
  {
    return (BswPModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance( mdgp );
  }

  /**
   * The double cast through raw Collection is needed because Java does not convert a collection of
   * a supertype to one of a subtype directly; the cast is unchecked, so an element of another type
   * would only fail with ClassCastException when it is read.
   */
  @SuppressWarnings( { "unchecked", "rawtypes" } )
  @Override
  public Collection<BswPVariableDataInstance> getVariableDataInstances()
  {
    return (Collection<BswPVariableDataInstance>) (Collection) super.getVariableDataInstances();
  }

  @SuppressWarnings( { "unchecked", "rawtypes" } )
  @Override
  public Collection<BswPOperationInstance> getOperationInstances()
  {
    return (Collection<BswPOperationInstance>) (Collection) super.getOperationInstances();
  }

  /**
   * A null result from the base lookup passes through, since casting null never fails; a non-null
   * result of another type throws ClassCastException.
   */
  @Override
  public BswPVariableDataInstance getVariableDataInstance( IVariableDataPrototype variableDataPrototype )
  {
    return (BswPVariableDataInstance) super.getVariableDataInstance( variableDataPrototype );
  }

  @Override
  public BswPOperationInstance getOperationInstance( IBswModuleClientServerEntry entry )
  {
    return (BswPOperationInstance) super.getOperationInstance( entry );
  }

  @Override
  public BswExternalPTrigger getTriggerInstance( ITrigger releasedTrigger )
  {
    return (BswExternalPTrigger) super.getTriggerInstance( releasedTrigger );
  }

  @SuppressWarnings( "unchecked" )
  @Override
  public Collection<BswExternalPTrigger> getTriggerInstances()
  {
    return (Collection<BswExternalPTrigger>) super.getTriggerInstances();
  }

}

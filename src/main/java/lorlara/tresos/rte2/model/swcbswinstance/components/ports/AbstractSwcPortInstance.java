package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IModeSwitchInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IParameterInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.DataTransformationErrorHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.DataTransformationStatusForwardingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortDefinedArgumentValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This abstract internal model class represents an instance of a PortPrototype within a software component instance.
 * 
 */
public abstract class AbstractSwcPortInstance extends AbstractPortInstance
{

   /**
    * The port prototype model object that is the reference object for this instance.
    */
   private final IPortPrototype m_port;

   /** Contains the PortInterface used by the port. */
   @XmlJavaTypeAdapter(IdentifiableAdapter.class)
   @XmlElement(name = "portInterface")
   private final IPortInterface m_interface;

   /**
    * Defines whether indirect API is used for this port on port prototype level. This Attribute is set for the port in
    * the AUTOSAR metamodel, not individually for each operation/trigger on the port. It is however relevant for all
    * operations/triggers RTE Contracts on this port. If not otherwise specified, the value should be set to false.
    */
   @XmlElement(name = "indirectAPI")
   private boolean m_indirectAPI;

   /**
    * Value of the enableTakeAddress port API option of this port.
    */
   @XmlElement(name = "enableTakeAddress")
   private boolean m_enableTakeAddress;

   /**
    * Constructor.
    * 
    * @param swci
    *           A non-null parent software component instance.
    * @param port
    *           A non-null port prototype.
    * @throws OperationStatusException
    */
   public AbstractSwcPortInstance( final AbstractSoftwareComponentInstance<?> swci, final IPortPrototype port ) throws OperationStatusException
   {
      super( swci );

      m_port = port;
      // The constructor dereferences port at once, so a null port fails here with a
      // NullPointerException before any instance is created.
      m_interface = port.getInterface();

      // Create the instances required by the elements of the port interface
      if (m_interface instanceof ISenderReceiverInterface) {

         for (final IVariableDataPrototype variable : ((ISenderReceiverInterface) m_interface).getDataElements()
               .values()) {
            addOrGetVariableDataInstance( variable );
         }

      } else if (m_interface instanceof IModeSwitchInterface) {

         final IModeDeclarationGroupPrototype modeGroup = ((IModeSwitchInterface) m_interface).getModeGroup();
         // A mode switch interface without a mode group yields a port with no mode declaration
         // group instance rather than an error.
         if (modeGroup != null) {
            addOrGetModeDeclarationGroupInstance( modeGroup );
         }

      } else if (m_interface instanceof IClientServerInterface) {

         for (final IClientServerOperation operation : ((IClientServerInterface) m_interface).getOperations().values()) {
            addOrGetOperationInstance( operation );
         }

      } else if (m_interface instanceof IParameterInterface) {

         for (final IParameterDataPrototype parameter : ((IParameterInterface) m_interface).getParameters().values()) {
            addOrGetParameterDataInstance( parameter );
         }

      } else if (m_interface instanceof INvDataInterface) {

         // NV data elements become variable data instances, the same kind of instance a
         // sender-receiver interface produces.
         for (final IVariableDataPrototype variable : ((INvDataInterface) m_interface).getNvDatas().values()) {
            addOrGetVariableDataInstance( variable );
         }
      } else if (m_interface instanceof ITriggerInterface) {

         for (final ITrigger trigger : ((ITriggerInterface) m_interface).getTriggers().values()) {
            addOrGetTriggerInstance( trigger );
         }
      }

      // API options are read last, after every interface element instance exists; a failing option
      // aborts construction with an OperationStatusException.
      addPortAPIOptions( swci );
   }

   /**
    * Create an OperationInstance for this Port.
    * 
    * @param operation
    *           The data model operation
    * @return A new operation instance, depending on the type of this port.
    * @throws OperationStatusException
    */
   protected abstract AbstractOperationInstance<?, ?> createOperationInstance( IClientServerOperation operation )
         throws OperationStatusException;

   /**
    * Add or get a OperationInstance for this Port.
    * 
    * @param operation
    *           The data model operation
    * @return The existing or a new operation instance, depending on the type of this port.
    * @throws OperationStatusException
    */
   private AbstractOperationInstance<?, ?> addOrGetOperationInstance( final IClientServerOperation operation )
         throws OperationStatusException
   {

      Assert.assertNotNull( "operation", operation );
      final String name = operation.getShortName();
      // Instances are keyed by operation short name, so two operations with the same short name
      // share the first created instance.
      AbstractOperationInstance<?, ?> rOperationInstance = m_operationInstances.get( name );

      // The factory runs only on a miss, so a repeated call for the same name returns the existing
      // instance unchanged.
      if (rOperationInstance == null) {
         rOperationInstance = createOperationInstance( operation );
         m_operationInstances.put( name, rOperationInstance );
      }

      return rOperationInstance;
   }

   /**
    * {@inheritdoc}
    * <p>
    * Note that the name of the PortInstance is the name of the PortPrototype.
    */
   @Override
   public String getName()
   {
      // The port instance name always equals the short name of its port prototype.
      return m_port.getShortName();
   }

   /**
    * List of unique PortArgumentValueInstances for this Port (i.e. per port-instance, not shared across all
    * PortInstances for the same PortPrototype in different SwcInternalBehaviorInstances).
    */
   private final List<PortArgumentValue> m_portArgumentValues = new ArrayList<PortArgumentValue>();

   /**
    * Flag that defines whether transformer errors are present or not for this SWC/port
    */
   @XmlElement(name = "transformerErrorHandling")
   private boolean m_transformerErrorHandling;

   @XmlElement(name = "transformerCodeForwarding")
   private boolean m_transformerCodeForwarding;

   @Override
   public AbstractSoftwareComponentInstance<?> getParent()
   {
      return (AbstractSoftwareComponentInstance<?>) super.getParent();
   }

   /**
    * Defines whether indirect API is used for this port on port prototype level. This Attribute is set for the port in
    * the AUTOSAR metamodel, not individually for each operation/trigger on the port. It is however relevant for all
    * operations/triggers RTE Contracts on this port. If not otherwise specified, the value should be set to false.
    */
   public boolean isIndirectAPI()
   {
      return m_indirectAPI;
   }

   /**
    * Returns the value of the enableTakeAddress port API option of this port.
    */
   public boolean isEnableTakeAddress()
   {
      return m_enableTakeAddress;
   }

   @Override
   public List<PortArgumentValue> getPortArgumentValues()
   {
      // Callers get a read-only view; entries are added only while port API options are read.
      return Collections.unmodifiableList( m_portArgumentValues );
   }

   public IPortPrototype getPort()
   {
      return m_port;
   }

   /** {@inheritDoc} */
   @Override
   public boolean isGetTransformerErrors()
   {
      return m_transformerErrorHandling;
   }

   public boolean isTransformerCodeForwarding()
   {
      return m_transformerCodeForwarding;
   }

   @XmlElement
   public boolean isPRPort()
   {
      // A port counts as PR only when its prototype is an IPRPortPrototype, regardless of the
      // interface kind.
      return m_port instanceof IPRPortPrototype;
   }

   public IPortInterface getInterface()
   {
      return m_interface;
   }

   /**
    * Add port api options
    * 
    * @param parent
    *           port's parent
    * @throws OperationStatusException
    */
   private void addPortAPIOptions( final AbstractSoftwareComponentInstance<?> parent )
         throws OperationStatusException
   {

      // Only atomic component instances carry port API options; for other parents all option flags
      // keep their default of false and no argument values exist.
      if (parent instanceof AtomicSoftwareComponentInstance) {

         final AtomicSoftwareComponentInstance swci = (AtomicSoftwareComponentInstance) parent;
         final IPortAPIOption portApiOption = swci.getPortApiOption( m_port );

         if (portApiOption != null) {

            final APIOperationStatus status = APIOperationStatus.getOkStatus();
            m_enableTakeAddress = portApiOption.getEnableTakeAddress();
            m_indirectAPI = portApiOption.getIndirectAPI();

            // A missing error handling setting leaves the flag false instead of being treated as a
            // mismatch.
            if (portApiOption.getErrorHandling() != null) {
               m_transformerErrorHandling = portApiOption
                     .getErrorHandling() == DataTransformationErrorHandlingEnum.TRANSFORMERERRORHANDLING;
            }

            // A missing status forwarding setting likewise leaves the forwarding flag false.
            if (portApiOption.getTransformerStatusForwarding() != null) {
               m_transformerCodeForwarding = portApiOption
                     .getTransformerStatusForwarding() == DataTransformationStatusForwardingEnum.TRANSFORMERSTATUSFORWARDING;
            }

            CValue cValue;
            for (final IPortDefinedArgumentValue portArgValue : portApiOption.getPortArgValues()) {

               final IImplementationDataType valueType = portArgValue.getValueType();
               final AbstractImplementationDataType imImplType = ImplementationDataTypes.getInstance().get( valueType );

               // The value type is processed for the component even when its value later cannot be
               // transformed.
               swci.processDataType( valueType, valueType );

               // Either an unknown implementation type or a value that cannot be transformed stops
               // the whole constructor; one bad argument value leaves no partially filled list
               // visible.
               if (imImplType == null || (cValue = imImplType.transformValueSpec( portArgValue.getValue(), status )) == null) {
                  status.addStatus( RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_PORT_ARGUMENT_VALUE(
                        DataModelAccess.getASPath( swci.getInternalBehavior() ),
                        portArgValue.getValue().getClass().getName(), DataModelAccess.getASPath( valueType ),
                        valueType.getCategory() ) );
                  throw new OperationStatusException( status );
               }

               // Names follow insertion order, so the first argument value is pdav0, the second
               // pdav1, and so on; reordering the option's argument values renames them.
               final String name = "pdav" + m_portArgumentValues.size();
               final PortArgumentValue imPortArgValue = new PortArgumentValue( name, cValue, imImplType, this );
               m_portArgumentValues.add( imPortArgValue );
            }
         }
      }
   }
}

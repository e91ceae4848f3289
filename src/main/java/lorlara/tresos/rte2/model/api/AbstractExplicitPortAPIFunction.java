package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

/**
 * Base of the explicit APIs that access one element (data, operation, trigger...) of a port; their
 * names are built from the port and element names.
 */
public abstract class AbstractExplicitPortAPIFunction extends AbstractExplicitAPIFunction {

   public AbstractExplicitPortAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
      super(swci, name);
   }

   /**
    * @return the port instance the accessed element belongs to
    */
   protected abstract AbstractSwcPortInstance getPortInstance();

   /**
    * @return the name of the accessed data element, operation or trigger
    */
   public abstract String getVariableOperationName();

   @Override
   protected String getExternalFunctionName() {
      // With API name "Write", port "PpSpeed" and element "Speed" this gives
      // "Rte_Write_PpSpeed_Speed".
      return "Rte_" + getAPIName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
   }

   /**
    * Multiply instantiated components get one function per instance (reached through the port
    * data structure of the instance), so the instance name replaces the component type name.
    */
   @Override
   protected String getInternalFunctionName() {
      return "Rte_" + getAPIName() + "_" + (isSupportsMultipleInstantiation() ? getSwciName() : getComponentTypeName())
               + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
   }

   @Override
   protected String getTraceHookPrefix() {
      // Unlike the internal function name, this always uses the component type name, so all
      // instances of a type get the same hook names.
      return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_"
               + getVariableOperationName();
   }

   /**
    * @return the name of the function pointer of this API in the port data structure, e.g.
    *         "Write_Speed"
    */
   protected String getSectionEntryName() {
      return getAPIName() + "_" + getVariableOperationName();
   }

   /**
    * @return the infix of the port data structure of the port: its interface and direction, e.g.
    *         "If1_P"
    */
   protected String getPortDataStructureInfix() {
      // Any port that is not a SwcPPortInstance counts as a required port and gets "_R".
      return getPortInstance().getInterface().getShortName() + (getPortInstance() instanceof SwcPPortInstance ? "_P" : "_R");
   }

   /**
    * Multiply instantiated components reach their port APIs through function pointers in the port
    * API section of their component data structure: one port data structure per interface and
    * direction, one member of it per port.
    */
   @Override
   public void allocateSectionEntry() {
      if (isSupportsMultipleInstantiation()) {
         final ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
         // All ports of one interface and direction share this port data structure.
         final PortDataStructure pds = cds.addOrGetPortDataStructure(getPortDataStructureInfix());
         // The member is named from API and element only, so another port on the same interface
         // and direction may already have added it; adding it twice is skipped.
         if (pds.getElement(getSectionEntryName()) == null) {
            pds.addElement(getSectionEntryName(), getInternalFunctionPrototype().getPointerDataType());
         }
         // m_cdsEntry stays null for singly instantiated components; allocateSectionEntryInit and
         // getMapping use that to choose the direct call.
         m_cdsEntry = cds.addPortAPISectionEntry(getPortInstance(), pds);
      }
   }

   /**
    * Initializes the function pointer of the port of the instance with the internal function.
    */
   @Override
   public void allocateSectionEntryInit() {
      // Must run after allocateSectionEntry, which sets m_cdsEntry and adds the member looked up
      // below.
      if (m_cdsEntry != null) {
         final CStructure port = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance()
                  .getElement(m_cdsEntry.getName());
         port.getElement(getSectionEntryName())
                  .setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress());
      }
   }

   /**
    * With a port API section entry, the API is called through the function pointer of the port of
    * the instance.
    */
   @Override
   protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
                                CFunctionPrototype<ICValue> targetFunction) {
      // Without a section entry, or when elided, the inherited mapping is used.
      if (m_cdsEntry == null || isElided()) {
         return super.getMapping(usePtr2ArrayType, macroArguments, targetFunction);
      }
      // The function pointer carries only the common prototype, so no pointer-to-array mapping is
      // produced here.
      if (usePtr2ArrayType) {
         return null;
      }
      // The instance handle follows the instance argument of the macro, so each instance calls
      // through its own port structure.
      final CStructure port = getInstanceHandle(macroArguments).getElement(m_cdsEntry.getName());
      return ((CFunctionPointer) port.getElement(getSectionEntryName())).call(macroArguments.getCVariables());
   }

   /**
    * @return the local variable of the function receiving the events a wait point was left with
    */
   public static CPrimitiveVariable getCurrentEventVariable(CFunctionBlock function) {
      // The variable is typed as the OS EventMaskType.
      return (CPrimitiveVariable) function.addLocalVariable(
               ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType),
               "Rte_CurrentEvent", null);
   }

   /**
    * Waits at the wait point of the calling task until it is resolved or the partition shuts down;
    * on shutdown the status becomes RTE_E_SHUTDOWN_NOTIFICATION.
    *
    * @return the block run on shutdown
    */
   protected IfBlock generateWaitPoint(CStatements block, CPrimitiveVariable currentTask, CPrimitiveVariable currentEvent,
                                       CPrimitiveVariable status) {
      block.comment("setup waitpoint");
      // The shutdown event is waited on together with the resolve event, so a shutdown also ends
      // the wait; the received events land in currentEvent.
      block.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), currentEvent, currentTask,
               getConstantProvider().getShutdownEvent(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
      // Only the shutdown branch is built here; returning it lets the caller add its own shutdown
      // handling.
      final IfBlock shutdown = block.ifBlock(RteAPI.checkEvent(currentEvent, getConstantProvider().getShutdownEvent()));
      shutdown.appendsn(status.assignValue(IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION));
      return shutdown;
   }
}

/*
 * Builds the model of one BSW module implementation inside a partition. The constructor registers
 * the instance with the partition, reads the internal behavior and module description from the
 * implementation, and derives a name postfix and an object-code flag. It then creates provide and
 * require port instances from the description's provided and required elements. The lookup methods
 * search those port sets, the scheduler-name-prefix set or the internal trigger point map and
 * return null when nothing matches. Two flags set after construction decide whether the ASR 3.1
 * SchM macros are produced and whether they take an instance parameter.
 */
package lorlara.tresos.rte2.model.swcbswinstance.bsw;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTriggerDirectImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class BswModuleInstance extends AbstractSwcBswInstance{

   /**
    * Order matters: the behavior must be read before the description and the included data type
    * sets, and addPortInstances runs last so every final field is assigned before the port
    * constructors receive this. Registration with the partition happens before the implementation
    * and behavior are checked for null.
    */
   public BswModuleInstance (Partition partition, IBswImplementation bswImplementation) throws OperationStatusException{
      super(partition);
      partition.addBswModuleInstance(this);
      Assert.assertNotNull("bswImplementation", bswImplementation);
      m_implementation = bswImplementation;
      m_internalBehavior = m_implementation.getBehavior();
      Assert.assertNotNull("BswInternalBehavior", m_internalBehavior);
      m_bswModuleDescription = m_internalBehavior.getBswModuleDescription();
      processIncludedDataTypeMappingSet(m_internalBehavior.getIncludedDataTypeSets());
      // Compute postfix from the vendor id and the vendor API infix, if an infix is given.
      if (bswImplementation.getVendorApiInfix() != null && !bswImplementation.getVendorApiInfix().isEmpty()){
         // Example: vendor id 41 and infix "Can1" give "_41_Can1". Without a vendor id the result
         // is "_Can1".
         String vendorIdAttr = bswImplementation.getVendorId()!=null?"_" + bswImplementation.getVendorId().toString():"";
         String vendorApiInfixAttr = "_" + bswImplementation.getVendorApiInfix();
         m_postfix = vendorIdAttr + vendorApiInfixAttr;
      }
      else{
         // A null or empty infix gives an empty postfix even when a vendor id is set, so getName
         // then equals the module description name.
         m_postfix = "";
      }

      // Scans the artifacts of every code descriptor and stops at the first artifact of the
      // object-code category; with no code descriptors the flag stays false.
      boolean isObjectCode = false;
      for(ICode code: m_implementation.getCodeDescriptors().values()){
         for(IAutosarEngineeringObject e: code.getArtifactDescriptors()){
            // SWOBJ means object code
            if("SWOBJ".equals(e.getCategory())){
               isObjectCode = true;
               break;
            }
         }
         // The inner break only leaves the artifact loop, so this second check is needed to end
         // the descriptor loop as well.
         if(isObjectCode)
            break;
      }
      m_objectCode = isObjectCode;
      addPortInstances();
   }

   /**
    * Ports are added in a fixed order: data, mode groups, triggers and client-server entries,
    * provided first and then required. The LinkedHashSets keep that order for the getters and the
    * XML output.
    */
   private void addPortInstances() throws OperationStatusException{
      APIOperationStatus status = APIOperationStatus.getOkStatus();

      try {
         // Create port instances for all provided and required elements.
         for(IVariableDataPrototype providedData:m_bswModuleDescription.getProvidedDatas().values()){
            m_providePortInstances.add(new BswPPortInstance(this,providedData));
         }
         for(IModeDeclarationGroupPrototype providedMdg:m_bswModuleDescription.getProvidedModeGroups().values()){
            m_providePortInstances.add(new BswPPortInstance(this,providedMdg));
         }
         for(ITrigger releasedTrigger:m_bswModuleDescription.getReleasedTriggers().values()){
            m_providePortInstances.add(new BswPPortInstance(this,releasedTrigger));
         }
         for(IBswModuleClientServerEntry csEntry:m_bswModuleDescription.getProvidedClientServerEntryMap().values()){
            m_providePortInstances.add(new BswPPortInstance(this,csEntry));
         }

         for(IVariableDataPrototype requiredData:m_bswModuleDescription.getRequiredDatas().values()){
            m_requirePortInstances.add(new BswRPortInstance(this,requiredData));
         }
         for(IModeDeclarationGroupPrototype requiredMdg:m_bswModuleDescription.getRequiredModeGroups().values()){
            m_requirePortInstances.add(new BswRPortInstance(this,requiredMdg));
         }
         for(ITrigger requiredTrigger:m_bswModuleDescription.getRequiredTriggers().values()){
            m_requirePortInstances.add(new BswRPortInstance(this,requiredTrigger));
         }
         for(IBswModuleClientServerEntry csEntry:m_bswModuleDescription.getRequiredClientServerEntryMap().values()){
            m_requirePortInstances.add(new BswRPortInstance(this,csEntry));
         }
      } catch (OperationStatusException ose) {
         status.addStatus(ose.getStatus());
      }
      // The status starts as OK and changes only through the catch above, so a run without an
      // exception throws nothing.
      if (!status.isOk()){
         throw new OperationStatusException(status);
      }
   }



   /**
    * Read again on each call of getSchMExclusiveAreaAPIMacrosASR31, so the flag must be set before
    * the macros are built.
    */
   public void setASR31SchMExclusiveAreaAPISupport(boolean asr31SchMExclusiveAreaAPISupport) {
      m_ASR31SchMExclusiveAreaAPISupport = asr31SchMExclusiveAreaAPISupport;
   }

   public boolean isASR31SchMExclusiveAreaAPISupport() {
      return m_ASR31SchMExclusiveAreaAPISupport;
   }

   public void setASR31SchMExclusiveAreaAPIUseInstanceParameter(boolean asr31SchMExclusiveAreaAPIUseInstanceParameter) {
      m_ASR31SchMExclusiveAreaAPIUseInstanceParameter = asr31SchMExclusiveAreaAPIUseInstanceParameter;
   }

   public boolean isASR31SchMExclusiveAreaAPIUseInstanceParameter() {
      return m_ASR31SchMExclusiveAreaAPIUseInstanceParameter;
   }

   /**
    * AUTOSAR path of the module description; toString and the mode-group error in
    * getImplementationDataTypeOfModeGroup use it as well.
    */
   public String getBswModuleDescriptionRef(){
      return DataModelAccess.getASPath(m_bswModuleDescription);
   }

   public IBswModuleDescription getBswModuleDescription() {
      return m_bswModuleDescription;
   }

   @Override
   public IBswImplementation getImplementation() {
      return m_implementation;
   }
   public String getImplementationName(){
      return m_implementation.getShortName();
   }

   public String getImplementationRef(){
      return DataModelAccess.getASPath(m_implementation);
   }

   public IBswInternalBehavior getInternalBehavior() {
      return m_internalBehavior;
   }

   public String getModuleDescriptionName(){
      return m_bswModuleDescription.getShortName();
   }

   public long getModuleId(){
      return m_bswModuleDescription.getModuleId();
   }

   public boolean isObjectCode() {
      return m_objectCode;
   }

   /**
    * Trigger points are keyed by short name. A second trigger point with the same short name gets
    * the instance created for the first one, and no new instance is built for it.
    */
   public BswInternalPTrigger addOrGetInternalTriggerPoint(IBswInternalTriggeringPoint triggerPoint){
      Assert.assertNotNull("triggerPoint", triggerPoint);
      String name = triggerPoint.getShortName();
      BswInternalPTrigger internalTriggerPoint = m_internalTriggerPoints.get(name);
      if(internalTriggerPoint == null){
         internalTriggerPoint = new BswInternalPTrigger(triggerPoint, this);
         m_internalTriggerPoints.put(name,internalTriggerPoint);
      }
      return internalTriggerPoint;
   }

   /**
    * Read-only view, in order of first creation.
    */
   @XmlElementWrapper(name="internalTriggerPoints")
   @XmlElement(name="internalTriggerPoint")
   public Collection<BswInternalPTrigger> getInternalTriggerPoints(){
      return Collections.unmodifiableCollection(m_internalTriggerPoints.values());
   }

   /**
    * Asks each provide port in insertion order and returns the first non-null match, or null if no
    * port knows the trigger. The mode group, variable data and operation lookups below search the
    * same way.
    */
   public BswExternalPTrigger getReleasedTrigger(ITrigger trigger){
      for(BswPPortInstance ppi:getProvidePortInstances()){
         BswExternalPTrigger triggerInstance = ppi.getTriggerInstance(trigger);
         if(triggerInstance != null){
            return triggerInstance;
         }
      }
      return null;
   }

   public BswExternalRTrigger getRequiredTriggerInstance(ITrigger trigger){
      for(BswRPortInstance rpi: getRequirePortInstances()){
         BswExternalRTrigger triggerInstance = rpi.getTriggerInstance(trigger);
         if(triggerInstance != null){
            return triggerInstance;
         }
      }
      return null;
   }

   public BswRModeDeclarationGroupInstance getRequiredModeGroupInstance(IModeDeclarationGroupPrototype mdgp){
      for(BswRPortInstance rpi: getRequirePortInstances()){
         BswRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance(mdgp);
         if(rmdgi != null){
            return rmdgi;
         }
      }
      return null;
   }

   public BswPModeDeclarationGroupInstance getProvidedModeGroupInstance(IModeDeclarationGroupPrototype mdgp){
      for(BswPPortInstance ppi: getProvidePortInstances()){
         BswPModeDeclarationGroupInstance pmdgi = ppi.getModeDeclarationGroupInstance(mdgp);
         if(pmdgi != null){
            return pmdgi;
         }
      }
      return null;
   }

   public BswRVariableDataInstance getRequiredVariableDataInstance(IVariableDataPrototype vdp){
      for(BswRPortInstance rpi: getRequirePortInstances()){
         BswRVariableDataInstance rvdi = rpi.getVariableDataInstance(vdp);
         if(rvdi != null){
            return rvdi;
         }
      }
      return null;
   }

   public BswPVariableDataInstance getProvidedVariableDataInstance(IVariableDataPrototype vdp){
      for(BswPPortInstance ppi: getProvidePortInstances()){
         BswPVariableDataInstance pvdi = ppi.getVariableDataInstance(vdp);
         if(pvdi != null){
            return pvdi;
         }
      }
      return null;
   }

   public BswPOperationInstance getPOperationInstance(IBswModuleClientServerEntry csEntry){
      for(BswPPortInstance ppi: getProvidePortInstances()){
         BswPOperationInstance poi = ppi.getOperationInstance(csEntry);
         if(poi != null){
            return poi;
         }
      }
      return null;
   }

   /**
    * Unlike the other lookups, a match counts only when the entry's required-side module
    * description is this instance's description, compared by reference. Otherwise the search goes
    * on to the next require port.
    */
   public BswROperationInstance getROperationInstance(IBswModuleClientServerEntry csEntry){
      for(BswRPortInstance rpi: getRequirePortInstances()){
         BswROperationInstance roi = rpi.getOperationInstance(csEntry);
         if (roi != null) {
            if (csEntry.getBswModuleDescriptionOfRequiredClientServerEntry() == this.getBswModuleDescription()) {
               return roi;
            }
         }
      }
      return null;
   }

   public Set<BswSchedulerNamePrefix> getBsnps() {
      return Collections.unmodifiableSet(m_bsnps);
   }

   /**
    * Null and already-present prefixes are ignored. Insertion order fixes the search order for
    * getCalledInstance, getSchedulableInstance and getBsnp.
    */
   public void addBsnp(BswSchedulerNamePrefix bsnp) {
      if( bsnp!=null && !m_bsnps.contains(bsnp) ) {
         m_bsnps.add(bsnp);
      }

   }

   /**
    * Returns the first prefix's present Optional value, and null rather than an empty Optional
    * when no prefix has the entity.
    */
   public BswCalledInstance getCalledInstance(IBswModuleEntity calledEntity){
      for( BswSchedulerNamePrefix bsnp: getBsnps() ) {
         Optional<BswCalledInstance> calledInstance = bsnp.getCalledInstance(calledEntity);
         if(calledInstance.isPresent()) {
            return calledInstance.get();
         }
      }
      return null;
   }

   /**
    * Same first-match search as getCalledInstance, but the prefix itself returns null when it has
    * no match.
    */
   public BswSchedulableInstance getSchedulableInstance(IBswModuleEntity schedulableEntity){
      for( BswSchedulerNamePrefix bsnp: getBsnps() ) {
         BswSchedulableInstance bswSchedulableEntity = bsnp.getBswSchedulableEntity(schedulableEntity);
         if(bswSchedulableEntity != null) {
            return bswSchedulableEntity;
         }
      }
      return null;
   }

   /**
    * Defaults to false, so getSchMExclusiveAreaAPIMacrosASR31 returns an empty list until the
    * setter enables it.
    */
   @XmlElement(name = "ASR31SchMExclusiveAreaAPISupport")
   private boolean m_ASR31SchMExclusiveAreaAPISupport;
   @XmlElement(name = "ASR31SchMExclusiveAreaAPIUseInstanceParameter")
   private boolean m_ASR31SchMExclusiveAreaAPIUseInstanceParameter;
   /**
    * The model references below are converted for XML by IdentifiableAdapter and are not written
    * out as full elements.
    */
   @XmlJavaTypeAdapter(IdentifiableAdapter.class)
   @XmlElement(name = "bswModuleDescription")
   private final IBswModuleDescription m_bswModuleDescription;
   @XmlJavaTypeAdapter(IdentifiableAdapter.class)
   @XmlElement(name = "bswImplementation")
   private final IBswImplementation m_implementation;
   @XmlJavaTypeAdapter(IdentifiableAdapter.class)
   @XmlElement(name = "internalBehavior")
   private final IBswInternalBehavior m_internalBehavior;
   @XmlElement(name = "objectCode")
   private final boolean m_objectCode;
   @XmlElementWrapper(name = "bsnps")
   @XmlElement(name = "bsnp")
   private final Set<BswSchedulerNamePrefix> m_bsnps = new LinkedHashSet<BswSchedulerNamePrefix>();
   /**
    * The port sets and trigger map have no annotations of their own; they reach the XML through
    * the annotated getters.
    */
   private final Set<BswRPortInstance> m_requirePortInstances = new LinkedHashSet<BswRPortInstance>();
   private final Set<BswPPortInstance> m_providePortInstances = new LinkedHashSet<BswPPortInstance>();
   private final Map<String, BswInternalPTrigger> m_internalTriggerPoints = new LinkedHashMap<String, BswInternalPTrigger>();
   /**
    * Either empty or "_<vendorId>_<infix>". getName and the enter/exit mapping append it, but
    * getSwcBswInstanceName and the SCHM_ macro names do not.
    */
   @XmlElement(name="postfix")
   private final String m_postfix;

   public String getPostfix() {
      return m_postfix;
   }

   @Override
   public String getName() {
      // Example: description "Can" with postfix "_41_Can1" gives "Can_41_Can1".
      return getModuleDescriptionName() + getPostfix();
   }

   @Override
   public String getSwcBswInstanceName() {
      return getModuleDescriptionName();
   }

   /**
    * Example: module "Can" with exclusive areas A and B gives SCHM_CAN_INSTANCE_0 = 0 and
    * SCHM_CAN_INSTANCE = 0, then SCHM_A = 0 and SCHM_B = 1, numbered in getExclusiveAreas order,
    * then the Enter and Exit macros. Only the module name is upper-cased; area names are used as
    * they are.
    */
   public List<AbstractCMacro> getSchMExclusiveAreaAPIMacrosASR31(){
      List<AbstractCMacro> macros = new ArrayList<AbstractCMacro>();
      if(isASR31SchMExclusiveAreaAPISupport()){
         macros.add(new CDefineMacro("SCHM_" + getModuleDescriptionName().toUpperCase() + "_INSTANCE_0", CPrimitiveValue.unsignedValue(0L)));
         macros.add(new CDefineMacro("SCHM_" + getModuleDescriptionName().toUpperCase() + "_INSTANCE", CPrimitiveValue.unsignedValue(0L)));
         int i = 0;
         for( ExclusiveArea ea: getExclusiveAreas() ) {
            macros.add(new CDefineMacro("SCHM_" + ea.getName(), CPrimitiveValue.unsignedValue(i++)));
         }
         macros.add(getSchMEnterExitMacrosASR31("Enter"));
         macros.add(getSchMEnterExitMacrosASR31("Exit"));
      }
      return macros;
   }

   /**
    * The whole definition, including the parameter list, a backslash line continuation and the
    * replacement text, is packed into the macro name. Example: Enter for "Can" with postfix
    * "_41_Can1" gives SchM_Enter_Can(exclusiveAreaID), which maps to SchM_Enter_Can_41_Can1_ ##
    * exclusiveAreaID (), where ## pastes the area ID onto the function name.
    */
   private CDefineMacro getSchMEnterExitMacrosASR31(String enterOrExit){
      String mapping = "SchM_" + enterOrExit + "_" + getModuleDescriptionName() + getPostfix() + "_ ## exclusiveAreaID ()";
      String macroParameters = "exclusiveAreaID";
      // With the instance flag the macro takes instanceID as well. The mapping does not use it, so
      // both forms call the same function.
      if(isASR31SchMExclusiveAreaAPIUseInstanceParameter()){
         macroParameters = "instanceID, " + macroParameters;
      }
      return new CDefineMacro("SchM_" + enterOrExit + "_" + getModuleDescriptionName() + "(" + macroParameters + ") \\\n" +
                              mapping + "\n");
   }

   /**
    * Read-only view of the behavior's own set, built on each call.
    */
   public Set<IBswTriggerDirectImplementation> getTriggerDirectImplementations(){
      return Collections.unmodifiableSet(m_internalBehavior.getTriggerDirectImplementations());
   }

   /**
    * Linear search by exact name in insertion order; returns the first match, or null.
    */
   public BswSchedulerNamePrefix getBsnp(String name) {
      for(BswSchedulerNamePrefix bsnp: getBsnps()){
         if(bsnp.getName().equals(name)){
            return bsnp;
         }
      }
      return null;
   }

   /**
    * Both mapping getters pass the internal behavior's sets through unchanged.
    */
   @Override
   public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {
      return m_internalBehavior.getDataTypeMappings();
   }

   @Override
   public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {
      return m_internalBehavior.getConstantValueMappings();
   }

   @Override
   @XmlElementWrapper(name="providePorts")
   @XmlElement(name="port")
   public Set<BswPPortInstance> getProvidePortInstances() {
      return Collections.unmodifiableSet(m_providePortInstances);
   }

   @Override
   @XmlElementWrapper(name="requirePorts")
   @XmlElement(name="port")
   public Set<BswRPortInstance> getRequirePortInstances() {
      return Collections.unmodifiableSet(m_requirePortInstances);
   }

   @Override
   public String toString() {
      return "bsw module description " + getBswModuleDescriptionRef();
   }

   /**
    * Compares the mapping's BSW behavior with this instance's behavior by reference. On a mismatch
    * it adds an error status with the mapping's behavior path, this behavior's path, the
    * implementation path and the mapping's origin, and does not throw.
    */
   @Override
   public void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping, APIOperationStatus status) {
      if( swcBswMapping.getBswBehavior() != getInternalBehavior() ) {
         status.addStatus(RteOperationStatus.SWCBSWMAPPING_INCONSISTENT_SWCBSW_MAPPING("BSW", DataModelAccess.getASPath(swcBswMapping.getBswBehavior()),
               DataModelAccess.getASPath(getImplementation().getBehavior()), DataModelAccess.getASPath(getImplementation()), ((IClassEntity)swcBswMapping).getOrigin()));
      }
   }
   /**
    * Turns a null result from the superclass into an OperationStatusException that names the mode
    * group and this module description, so callers never receive null.
    */
   @Override
   public IImplementationDataType getImplementationDataTypeOfModeGroup(IModeDeclarationGroup modeDeclarationGroup) throws OperationStatusException{
      IImplementationDataType idt = super.getImplementationDataTypeOfModeGroup(modeDeclarationGroup);
      if(idt==null){
         throw new OperationStatusException(RteOperationStatus.FAILED_TO_FIND_IMPL_TYPE_MAPPING_MODE_GROUP_BSW(DataModelAccess.getASPath(modeDeclarationGroup),getBswModuleDescriptionRef()));
      }
      return idt;
   }
   /**
    * Always false for BSW module instances.
    */
   @Override
   public boolean isSupportsMultipleInstantiation(){
      return false;
   }

   @XmlElementWrapper(name="includedDataTypeSets")
   @XmlElement(name="dataTypeRef")
   @XmlIDREF
   public Collection<AbstractImplementationDataType> getIncludedDataTypeSets(){
      return getIncludedDataTypeSets(m_internalBehavior.getIncludedDataTypeSets());
   }

}

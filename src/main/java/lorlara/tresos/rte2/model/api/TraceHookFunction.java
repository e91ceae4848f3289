package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

/**
 * A VFB trace hook function called by the generated code. It is declared in the hook header of
 * the component type or BSW module it belongs to, or in the global hook header, and is active only
 * if its define (its own name) is set.
 */
public class TraceHookFunction {

   private final IntermediateModel m_model;

   private final String m_name;

   /**
    * Starts as an empty list, not null, so a hook with no parameters can be used without calling
    * setArguments.
    */
   private Arguments m_arguments = new Arguments();

   /**
    * Null unless set, and the same holds for the BSW prefix and the signal. Their getters then
    * return null.
    */
   private IAtomicSwComponentType m_componentType = null;

   private BswSchedulerNamePrefix m_bswModuleBsnp = null;

   private AbstractComSignal m_signal = null;

   public TraceHookFunction(IntermediateModel model, String name) {
      // The name is required because it serves both as the define name and as the key looked up in
      // the configured trace functions.
      Assert.assertNotNull("name", name);
      m_model = model;
      m_name = name;
   }

   public String getName() {
      return m_name;
   }

   public Arguments getArguments() {
      return m_arguments;
   }

   public void setArguments(Arguments arguments) {
      m_arguments = arguments;
   }

   /**
    * @return the define that enables the hook; it has the name of the hook
    */
   public CExternalDefine getDefine() {
      // A new define is built on every call, and only from the name.
      return new CExternalDefine(m_name);
   }

   /**
    * @return true if the hook is listed among the configured VFB trace functions
    */
   public boolean isEnabled() {
      // This reads the configuration on every call and compares the exact name. It does not depend
      // on the define.
      return m_model.getEcucAccessor().rte.getVfbTraceFunctions().contains(m_name);
   }

   /**
    * @return the component type whose hook header declares the hook, or null
    */
   public IAtomicSwComponentType getComponentType() {
      return m_componentType;
   }

   public void setComponentType(IAtomicSwComponentType componentType) {
      m_componentType = componentType;
   }

   /**
    * @return the BSW scheduler name prefix whose module hook header declares the hook, or null
    */
   public BswSchedulerNamePrefix getBswModuleBsnp() {
      return m_bswModuleBsnp;
   }

   public void setBswModuleBsnp(BswSchedulerNamePrefix bsnp) {
      m_bswModuleBsnp = bsnp;
   }

   /**
    * @return the COM signal the hook traces, or null
    */
   public AbstractComSignal getSignal() {
      return m_signal;
   }

   public void setSignal(AbstractComSignal signal) {
      m_signal = signal;
   }
}

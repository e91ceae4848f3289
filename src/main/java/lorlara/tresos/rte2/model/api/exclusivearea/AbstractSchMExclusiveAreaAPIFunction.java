package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of SchM_Enter and SchM_Exit of an exclusive area of a BSW module instance. A module
 * instantiated in several partitions uses one function of the same name for all of them; such
 * functions are equal in their natural order.
 */
public abstract class AbstractSchMExclusiveAreaAPIFunction extends AbstractSchMAPIFunction
      implements Comparable<AbstractSchMExclusiveAreaAPIFunction> {

   @XmlElement(name = "exclusiveAreaRef")
   @XmlIDREF
   private final ExclusiveArea m_exclusiveArea;

   public AbstractSchMExclusiveAreaAPIFunction(BswSchedulerNamePrefix bsnp, String name, ExclusiveArea exclusiveArea,
                                               AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      Assert.assertNotNull("exclusiveArea", exclusiveArea);
      m_exclusiveArea = exclusiveArea;
      // Registration adds this function to the area's SchM API set, which is used for its
      // accessing tasks.
      exclusiveArea.addSchMExclusiveAreaAPIFunction(this);
   }

   public ExclusiveArea getExclusiveArea() {
      return m_exclusiveArea;
   }

   /**
    * @return true for SchM_Enter, false for SchM_Exit
    */
   protected abstract boolean isEnter();

   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      return VoidImplementationDataType.VOID;
   }

   /**
    * @return all SchM exclusive area functions of the model with the name of this one
    */
   private Stream<AbstractSchMExclusiveAreaAPIFunction> getFunctionsOfSameName() {
      String name = getInternalFunctionPrototype().getName();
      // This walks every partition of the model on each call, and the result also contains this
      // function itself.
      return IntermediateModel.getInstance().getPartitions().stream()
               .flatMap(p -> p.getBswModuleInstances().stream())
               .flatMap(mi -> mi.getBsnps().stream())
               .flatMap(bsnp -> bsnp.getSchMExclusiveAreaAPIFunctions().stream())
               .filter(f -> name.equals(f.getInternalFunctionPrototype().getName()));
   }

   /**
    * A function is shared if a function of the same name exists in another partition.
    */
   @Override
   public boolean isSharedAcrossPartitions() {
      // Partitions are compared by identity. This is true only if a function of the same name
      // belongs to a different partition object.
      return getFunctionsOfSameName().anyMatch(f -> f.getPartition() != getPartition());
   }

   /**
    * @return the exclusive areas of all partitions that this (possibly shared) function locks
    */
   public Set<ExclusiveArea> getExclusiveAreas() {
      Set<ExclusiveArea> result = new LinkedHashSet<>();
      // The own area is added first so it leads the iteration order. The set drops it when the
      // search finds it again.
      result.add(m_exclusiveArea);
      getFunctionsOfSameName().forEachOrdered(f -> result.add(f.getExclusiveArea()));
      return result;
   }

   @Override
   protected void generateCFunctionImplementation() {
      m_exclusiveArea.generateEnterExit(function, isEnter());
   }

   @Override
   public int compareTo(AbstractSchMExclusiveAreaAPIFunction other) {
      // Ordering uses only the internal name, so same-named functions of different partitions
      // compare as 0, and a sorted set keeps only one of them.
      return getInternalFunctionPrototype().getName().compareTo(other.getInternalFunctionPrototype().getName());
   }
}

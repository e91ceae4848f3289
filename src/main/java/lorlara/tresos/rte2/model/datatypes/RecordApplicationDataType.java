/*
 * Converts an application record data type into a list of typed sub-elements and turns record
 * value specifications into complex C values, field by field. The constructor asks
 * DataTypesAllocator for each element's type and wraps primitive, array and record types in
 * matching element classes; elements whose type is none of these three are not added.
 * transformValueSpec first tries the superclass's constant-reference handling. Then, for a record
 * value specification paired with a structure implementation type, it walks the fields in step
 * with the application elements and the structure's C elements, recursing into each element type.
 * Clones share the element collection and only pass new semantics to the superclass.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRecordValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * Represents an application data type containing several {@link AbstractApplicationRecordSubElement}s.
 */
public class RecordApplicationDataType extends AbstractApplicationDataType {

  /**
   * The wrapper groups the list under one tag, and each entry is written with the element name
   * that matches its concrete subtype.
   */
  @XmlElementWrapper(name = "elements")
  @XmlElements({
                 @XmlElement(name="primitiveElement", type=ApplicationPrimitiveElement.class),
                 @XmlElement(name="arrayElement", type=ApplicationArrayElement.class),
                 @XmlElement(name="recordElement", type=ApplicationRecordElement.class)
               })
  private final Collection<AbstractApplicationRecordSubElement> m_elements;

  /**
   * Creates a new {@link RecordApplicationDataType} from the given application record data type.
   * 
   * @param datatype the application record data type whose elements are converted.
   * @throws OperationStatusException in case of any error.
   */
  public RecordApplicationDataType(final IApplicationRecordDataType datatype)
      throws OperationStatusException {
    super(datatype);
    
    Collection<AbstractApplicationRecordSubElement> elements = new ArrayList<AbstractApplicationRecordSubElement>();
    // Element order comes from datatype.getElements().values(). getTransformSpecForRecordValueSpec
    // later matches this order by position against the value specification's fields and the
    // structure's C elements.
    for (IApplicationRecordElement element : datatype.getElements().values()) {
      // Each element type is created through the allocator, so a nested record builds its own
      // element list through this same constructor.
      AbstractApplicationDataType elementDT = DataTypesAllocator.createApplicationDataType(element.getType());
      if(elementDT instanceof PrimitiveApplicationDataType) {
        elements.add(new ApplicationPrimitiveElement(element.getShortName(), (PrimitiveApplicationDataType) elementDT, element.getIsOptional()));              
      } else if(elementDT instanceof ArrayApplicationDataType) {
        elements.add(new ApplicationArrayElement(element.getShortName(), (ArrayApplicationDataType) elementDT, element.getIsOptional()));           
      } else if(elementDT instanceof RecordApplicationDataType) {
        elements.add(new ApplicationRecordElement(element.getShortName(), (RecordApplicationDataType) elementDT, element.getIsOptional()));  
      }
    }
    // getElements returns this read-only view directly, so callers cannot change it, and clones
    // can hold the same reference.
    m_elements = Collections.unmodifiableCollection(elements);
  }

  /**
   * Used only by clone. The origin's element collection is assigned by reference, not rebuilt.
   */
  private RecordApplicationDataType(final RecordApplicationDataType origin,
          final Collection<CompuScaleSemantics> internalToPhysSemantics) {
      super(origin.getApplicationDataType(), internalToPhysSemantics);
      m_elements = origin.m_elements;
  }

  public Collection<AbstractApplicationRecordSubElement> getElements() {
    return m_elements;
  }

  /**
   * Returns null for every context and status.
   */
  @Override
  public CValue getInvalidValue(AbstractSwcBswInstance context, APIOperationStatus status) {
    // TODO validate if we should return something useful here
    return null;
  }

  @Override
  protected CValue transformValueSpec(final IValueSpecification valueSpec,
                                      final AbstractSwcBswInstance context,
                                      final AbstractImplementationDataType imImplDataType,
                                      final APIOperationStatus status,
                                      final StringBuilder errorContext) {
    // check if the value is a valid constant reference
    CValue constantReferenceValue = super.transformValueSpec(valueSpec, context, imImplDataType, status, errorContext);
    // A non-null result means the superclass resolved the specification as a constant reference,
    // so the in-place parsing below is skipped.
    if(constantReferenceValue != null){
       // constant reference value is found
       return constantReferenceValue;
    } // else ... constant reference value is not found, but maybe the valueSpec is specified in place here.
    
    // Both type checks are needed because getTransformSpecForRecordValueSpec and the iterator
    // helper cast valueSpec and imImplDataType without checking them again.
    if (valueSpec instanceof IRecordValueSpecification
        && imImplDataType instanceof StructureImplementationDataType) {
      return getTransformSpecForRecordValueSpec(valueSpec, context, imImplDataType, errorContext, status);
    }

    // any other valueSpec is invalid
    checkValueSpecNotMatchingDatatypeError(valueSpec, status);
    // Null tells the caller that conversion failed; the reason, if any, is in status.
    return null;
  }

  private CValue getTransformSpecForRecordValueSpec(final IValueSpecification valueSpec,
                                                    final AbstractSwcBswInstance context,
                                                    final AbstractImplementationDataType imImplDataType,
                                                    final StringBuilder errorContext,
                                                    final APIOperationStatus status) {
    final Collection<? extends IValueSpecification> fields = ((IRecordValueSpecification) valueSpec).getFields();
    // The field count must equal the element count exactly; for example, 3 fields for a 2-element
    // record add a status and return null. Equal counts also ensure that elementsIt has one entry
    // for each field in the loop below.
    if (fields.size() != getElements().size()) {
      status.addStatus(
        RteOperationStatus.VALUE_SPECIFICATION_ELEMENTS_DOES_NOT_MATCH(
          this.getName(), Integer.toString(fields.size()), Integer.toString(getElements().size()),
          ((IClassEntity)valueSpec).getOrigin(), "[constr_1271]"));
      return null;
    }

    final CComplexValue valueList = new CComplexValue();
    // Matching is purely by position: field i pairs with application element i and with
    // implementation element i.
    final Iterator<AbstractApplicationDataType> elementsIt = getApplicationDatatypeIterator();
    final Iterator<CVariable> typeElementsIt = getImplementationDatatypeElementsIterator(imImplDataType);
    for (IValueSpecification fieldValueSpec : fields) {
      final AbstractApplicationDataType dataType = elementsIt.next();
      final CVariable typeElement = typeElementsIt.next();
      final StringBuilder subErrorContext = new StringBuilder();
      // Each field gets its own error buffer, so only the path of the failing field is added to
      // the caller's context.
      final CValue value = dataType.transformValueSpec(fieldValueSpec, context, typeElement.getDataType(), status,
          subErrorContext);

      if (value != null) {
        valueList.addCValue(value);
      } else {
        // Example: if implementation element x fails and its nested call wrote ".y" into
        // subErrorContext, errorContext grows by ".x.y".
        errorContext.append("." + typeElement.getName());
        errorContext.append(subErrorContext);
        // Stops at the first failing field, and the values collected so far are discarded.
        return null;
      }
    }
    return valueList;
  }

  /**
   * create specific status message, here on elements not matching datatype
   */
  private void checkValueSpecNotMatchingDatatypeError(final IValueSpecification valueSpec, final APIOperationStatus status) {
      // If status is already not OK, for example after a failed nested field, this general
      // mismatch message is not added on top of the earlier error.
      if (status.isOk())
      {
          status.addStatus(RteOperationStatus
                  .VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(this.getName(), valueSpec.getClass().getSimpleName(),
                          "RECORD-VALUE-SPECIFICATION", ((IClassEntity) valueSpec).getOrigin()));
      }
  }

  /**
   * Yields the element data types lazily, in the order of m_elements.
   */
  private Iterator<AbstractApplicationDataType> getApplicationDatatypeIterator() {
    return getElements().stream()
                 .map(e -> e.getDataType())
                 .iterator();
  }

  // The availability bitfield of the implementation type is skipped unless the record itself has such an element.
  private Iterator<CVariable> getImplementationDatatypeElementsIterator(final AbstractImplementationDataType imImplDataType){
      // The cast relies on the StructureImplementationDataType check made in transformValueSpec.
      final Collection<CVariable> implElems = ((StructureImplementationDataType) imImplDataType).getElements();
      // Example: implementation elements a, availabilityBitfield, b with application elements a, b
      // give the iterator a, b. If the record has its own element named exactly
      // availabilityBitfield, all three are kept. The name comparison is exact and case-sensitive.
      return (getElements().stream().anyMatch(e -> e.getName().equals("availabilityBitfield")) ? implElems 
           : implElems.stream().filter(e -> !e.getName().equals("availabilityBitfield")).collect(Collectors.toList()))
           .iterator();
      
  }

  @Override
  public AbstractApplicationDataType clone(
          final Collection<CompuScaleSemantics> internalToPhysSemantics) {
      
      // The copy keeps this record's elements and takes the given internal-to-physical semantics.
      return new RecordApplicationDataType(this, internalToPhysSemantics);
  }

  @Override
  protected RuleArgValues getRuleArgVals(final IAbstractRuleBasedValueSpecification ruleBasedValSpec, final AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
      // Rule-based value specifications go to the inherited composite helper, which receives the
      // implementation type and error context unchanged.
      return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
  }

}

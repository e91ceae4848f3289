/*
 * Builds and applies a linear conversion between two primitive implementation data types. Each
 * side is described by compu-scale semantics carrying an lsb, an offset, an interval and a unit.
 * Static factories choose the semantics for each side from application data types, from data-def
 * props or from a network representation. The private constructor then pairs every source semantic
 * with every target semantic and stores the kept pairs in a map under both of their semantics. The
 * generate methods walk a chosen set of semantics, look up each one's data by variable data
 * instance, and append C assignments, guarded by if/else-if range checks where intervals are
 * bounded. The static convert applies the same arithmetic to a single BigDecimal.
 */
package lorlara.tresos.rte2.model.conversion;

import lorlara.tresos.rte2.cobjects.BigFractory;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.SignalContainer.SignalType;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.fraction.BigFraction;

/**
 * Conversion between the {@link CompuScaleSemantics} of a source and a target
 * primitive implementation data type.
 * <p>
 * For every matching pair of source and target semantics a conversion data
 * (multiplicator, offset, unit conversion coefficients) is stored; from these
 * the C code performing the conversion is generated.
 */
public class ConversionFormula {

	/**
	 * Arithmetic for one source/target semantic pair: target raw = source raw * (srcLsb / tgtLsb)
	 * + (srcOff - tgtOff) / tgtLsb. Example: source lsb 1/2 and offset 10, target lsb 1/4 and
	 * offset 0, gives multiplicator 2 and offset 40.
	 */
	private class ConversionData {
		private final BigFraction multiplicator;
		private final BigFraction offset;
		private final FormulaInterval interval;
		private final boolean isUnitConversionRequired;
		private BigFraction unitConversionFactor = BigFraction.ONE;
		private BigFraction unitConversionOffset = BigFraction.ZERO;
		private final AbstractVariableDataInstance<?> variableDataInstance;


		@SuppressWarnings("java:S115")
		public ConversionData(final CompuScaleSemantics sourceSemantics, final CompuScaleSemantics targetSemantics,
				final AbstractVariableDataInstance<?> vdi) {		
			// A zero target lsb cannot be divided by, so the multiplicator becomes zero and the
			// result is the constant offset difference, left undivided. Example: source offset 5,
			// target offset 2 gives 0 * x + 3.
			if (BigFraction.ZERO.equals(targetSemantics.getLsb())) {

				multiplicator = BigFraction.ZERO;
				offset = sourceSemantics.getOffset().subtract(targetSemantics.getOffset());
			}
			else {
				multiplicator = sourceSemantics.getLsb().divide(targetSemantics.getLsb());
				offset = (sourceSemantics.getOffset().subtract(targetSemantics.getOffset())).divide(targetSemantics.getLsb());
			}
			// Only the source interval is kept; generate tests the source value against it to
			// build its range guards.
			interval = sourceSemantics.getInterval();
			
			IUnit srcUnit = sourceSemantics.getUnit();
			IUnit targetUnit = targetSemantics.getUnit();
			// The unit factor and unit offset keep their defaults of 1 and 0 unless both units are
			// present and differ. With those defaults they do not affect needsConversion or the
			// offset arithmetic.
			isUnitConversionRequired = checkIfUnitConversionIsRequired(srcUnit, targetUnit);
			if (isUnitConversionRequired) {
				allocateUnitConversionCoeffs(srcUnit, targetUnit);

			}
			// The instance takes part in equals and hashCode, so equal numbers for different
			// instances stay separate entries in a set; filterSemanticsByVdi later selects by it.
			this.variableDataInstance = vdi;
		}

	    /**
	     * Hashes the same fields that equals compares, so identical data collapse in the
	     * LinkedHashSet values of mapConversionData. Interval, multiplicator and offset are
	     * dereferenced directly; only variableDataInstance is null-checked.
	     */
	    @Override
		public int hashCode() {
	    	final int prime = 31;
	    	int result = 1;
	    	result = 31 * result + interval.hashCode();
	    	// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
	    	result = 31 * result + (isUnitConversionRequired ? 1231 : 1237);
	    	result = prime * result + multiplicator.hashCode();
	    	result = 31 * result + offset.hashCode();
	    	result = 31 * result + unitConversionFactor.hashCode();
	    	result = 31 * result + unitConversionOffset.hashCode();
	    	result = 31 * result + ((variableDataInstance == null) ? 0 : variableDataInstance.hashCode());
	    	return result;
	    }

	    @Override
	    public boolean equals(final Object obj) {
	    	if (this == obj) {
				return true;
			}
	    	if (!(obj instanceof ConversionData)) {
				return false;
			}
	    	final ConversionData other = (ConversionData) obj;
	    	if (!GeneralHelpers.nullSafeEquals(interval, other.interval)) {
				return false;
			}
	    	if (isUnitConversionRequired != other.isUnitConversionRequired) {
				return false;
			}
	    	if (!GeneralHelpers.nullSafeEquals(multiplicator, other.multiplicator)) {
				return false;
			}

	    	if (!GeneralHelpers.nullSafeEquals(offset, other.offset)) {
				return false;
			}

	    	if (!GeneralHelpers.nullSafeEquals(unitConversionFactor, other.unitConversionFactor)) {
				return false;
			}

	    	if (!GeneralHelpers.nullSafeEquals(unitConversionOffset, other.unitConversionOffset)) {
				return false;
			}
	    	if (!GeneralHelpers.nullSafeEquals(variableDataInstance, other.variableDataInstance)) {
				return false;
			}
	    	return true;
	    }

		/**
		 * @return {@link #multiplicator}
		 */
		public BigFraction getMultiplicator() {
			return multiplicator;
		}


		/**
		 * @return {@link #offset}
		 */
		public BigFraction getOffset() {
			return offset;
		}


		/**
		 * @return {@link #unitConversionFactor}
		 */
		public BigFraction getUnitConversionFactor() {
			return this.unitConversionFactor;
		}


		/**
		 * @return {@link #unitConversionOffset}
		 */
		public BigFraction getUnitConversionOffset() {
			return this.unitConversionOffset;
		}


		/**
		 * @return {@link #isUnitConversionRequired}
		 */
		public boolean isUnitConversionRequired() {
			return this.isUnitConversionRequired;
		}


		/**
		 * A missing unit on either side disables unit conversion. Otherwise it is required when
		 * the SI factors (zero read as 1) or the SI offsets differ.
		 */
		private boolean checkIfUnitConversionIsRequired(final IUnit srcUnit,final  IUnit targetUnit) {
			if ((srcUnit == null) || (targetUnit == null)) {
				return false;
			}

			return (getFactorSiToUnit(srcUnit) != getFactorSiToUnit(targetUnit))
					|| (srcUnit.getOffsetSiToUnit() != targetUnit.getOffsetSiToUnit());

		}

		private void allocateUnitConversionCoeffs(final IUnit srcUnit, final IUnit targetUnit) {

			// Factor is target SI factor over source SI factor. Example: source factor 1, target
			// factor 1000 gives 1000. The offset is that factor times the source SI offset minus
			// the target SI offset.
			this.unitConversionFactor = BigFractory.bf(getFactorSiToUnit(targetUnit)).divide(BigFractory.bf(getFactorSiToUnit(srcUnit)));
			this.unitConversionOffset = (this.unitConversionFactor.multiply(BigFractory.bf(srcUnit.getOffsetSiToUnit())))
					.subtract(BigFractory.bf(targetUnit.getOffsetSiToUnit()));

		}

		public AbstractVariableDataInstance<?> getVariableDataInstance() {
			return this.variableDataInstance;
		}


		/**
		 * The unit factor is folded into the multiplier, so any unit conversion forces a multiply
		 * even when the multiplicator is 1. A nonzero offset alone does not.
		 */
		public boolean isMultiplyOperationRequired() {
			return isUnitConversionRequired() || !getMultiplicator().equals(BigFraction.ONE);
		}


		public FormulaInterval getInterval() {
			return this.interval;
		}


		/**
		 * @return true if there is at least one of
		 * 			multiplier != 1, offset != 0, unitconversion != 1,
		 * 			offsetConversion != 0
		 * 			so that we are to generate code for converters	
		 */
		public boolean needsConversion() {
			return !multiplicator.equals(BigFraction.ONE) || !offset.equals(BigFraction.ZERO)
					|| !unitConversionFactor.equals(BigFraction.ONE)
					|| !unitConversionOffset.equals(BigFraction.ZERO);
		}


		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n\t Interval "+this.interval);
			sb.append("\n\t Multiplicator = "+this.multiplicator);
			sb.append("\n\t Offset = "+this.offset);
			sb.append("\n\t Is unit conversion required =  "
					+this.isUnitConversionRequired);
			sb.append("\n\t Unit conversion factor = "+this.unitConversionFactor);
			sb.append("\n\t Unit conversion offset = "+this.unitConversionOffset);
			sb.append("\n");
			return sb.toString();
		}
	}

	/**
	 * Target type used for every cast in the generated code and for the float test in
	 * formatSourceValue.
	 */
	private final PrimitiveImplementationDataType m_targetType;
	/**
	 * May hold the target type rather than the real source type when the source is smaller; see
	 * the constructor.
	 */
	private final PrimitiveImplementationDataType m_sourceType;


	/**
	 * Each ConversionData is stored under its source semantic and its target semantic, so a lookup
	 * succeeds from either side. Insertion order decides which entry filterSemanticsByVdi returns
	 * first.
	 */
	private final Map<CompuScaleSemantics, Set<ConversionData>> mapConversionData = new LinkedHashMap<>();

	/**
	 * Semantics used by the network conversion: {@link #m_sourceTypeSemantics}
	 * on the receiving side, {@link #m_targetTypeSemantics} on the sending side.
	 */
	private final Set<CompuScaleSemantics> m_targetTypeSemantics = new LinkedHashSet<>();
	private final Set<CompuScaleSemantics> m_sourceTypeSemantics = new LinkedHashSet<>();
	
	
	/**
	 * Semantics come from the application data types and are empty when there is none. The null
	 * signal lets the common-linear-part rule in create switch to the data-def props semantics.
	 */
	public static ConversionFormula createFromDataTypes(final IDataTypePair source, final IDataTypePair target,
		@SuppressWarnings("null") final RVariableDataInstance vdi) {

		Collection<CompuScaleSemantics> srcTypeSemantics = getInternalToPhysSemantics(source.getApplDataType());
		Collection<CompuScaleSemantics> targetTypeSemantics = getInternalToPhysSemantics(target.getApplDataType());
		 
		return create(srcTypeSemantics, targetTypeSemantics, source, target, vdi, null);

	}


	/**
	 * Returns null unless both data types are primitive, and also when no pair changes the value
	 * and the source is not wider than the target.
	 */
	private static ConversionFormula create(Collection<CompuScaleSemantics> srcTypeSemantics, Collection<CompuScaleSemantics> targetTypeSemantics, final IDataTypePair source, final IDataTypePair target,
		final AbstractVariableDataInstance<?> vdi, AbstractComSignal signal) {
	    if ((source.getDataType() instanceof PrimitiveImplementationDataType) &&
    		 (target.getDataType() instanceof PrimitiveImplementationDataType)) {
    		// Props are resolved from the application and implementation types. They may be null,
    		// which the common-linear-part test treats as acceptable.
    		ISwDataDefProps swDataDefPropsFromSource = getSwDataDefPropsFromDataType(source);
    		ISwDataDefProps swDataDefPropsFromTarget = getSwDataDefPropsFromDataType(target);

    		// Only a receiving instance can carry a texttable mapping. With a mapping, the
    		// passed-in semantics are replaced on both sides by those read from the props.
    		DataPrototypeTexttableMapping texttableMapping = vdi instanceof RVariableDataInstance
    				? ((RVariableDataInstance)vdi).getDataPrototypeTexttableMapping() : null;
      
	     if (texttableMapping != null) {
	      // gets the compu semantics of source and target datatype
	        srcTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromSource, vdi, true);
	        targetTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromTarget, vdi, false);
	     } 
	     else {

			    // A side is linear-only when none of its semantics is used for texttable
			    // conversion.
			    boolean sourceHasOnlyLinearPart = srcTypeSemantics.stream().noneMatch(semantic->semantic.isUsedForTexttableConversion());
		    	boolean targetHasOnlyLinearPart = targetTypeSemantics.stream().noneMatch(semantic->semantic.isUsedForTexttableConversion());
		    	// True when at least one side is linear-only and each side's props are either
		    	// absent or carry a compu method.
		    	boolean hasCommonLinPartForMixedConversion = (sourceHasOnlyLinearPart || targetHasOnlyLinearPart) 
		    			&& (swDataDefPropsFromSource == null || swDataDefPropsFromSource.getCompuMethod() != null)
		    			&& (swDataDefPropsFromTarget == null || swDataDefPropsFromTarget.getCompuMethod() != null);
		    	
		    	
    		// without application data type and semantics the default semantics is used
        srcTypeSemantics = (srcTypeSemantics.isEmpty() && (source.getApplDataType() == null)) ? Collections.singleton(CompuScaleSemantics.DEFAULT) : srcTypeSemantics;
        // DEFAULT is substituted only when the semantics are empty and the application type is
        // absent. An application type with no semantics stays empty, and the constructor then
        // builds no pairs.
        targetTypeSemantics = (targetTypeSemantics.isEmpty() && (target.getApplDataType() == null)) ? Collections.singleton(CompuScaleSemantics.DEFAULT) : targetTypeSemantics;

        
      // only default semantics on both sides or a common linear part: take the semantics from the sw data def props
        if (((srcTypeSemantics.isEmpty()) || srcTypeSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic))) 
        		&& ((targetTypeSemantics.isEmpty())||targetTypeSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic)))
        		|| (hasCommonLinPartForMixedConversion && signal == null)) {

		      // gets the compu semantics of source and target datatype

			    srcTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromSource, vdi, true);	      	     
		        targetTypeSemantics = CompuScaleSemantics.from(swDataDefPropsFromTarget, vdi, false);
		      }
		    }

		    // The caller's semantics are used unless one of the branches above replaced them.
		    ConversionFormula f = new ConversionFormula(srcTypeSemantics, targetTypeSemantics,
		      (PrimitiveImplementationDataType) source.getDataType(),
		      (PrimitiveImplementationDataType) target.getDataType(),
		      vdi);
		    // The formula is kept when it changes the value, or when it narrows the type. Example:
		    // a 32-bit source to a 16-bit target with identity semantics is still returned, so a
		    // cast is generated.
		    if ((f.isRequired())
		      || (((PrimitiveImplementationDataType) source.getDataType()).getSizeOfBits() > ((PrimitiveImplementationDataType) target.getDataType()).getSizeOfBits())) {
		      return f;
		    }
		}

		return null;

	}

	/**
	 * Receive side: the network representation supplies the source semantics and the target
	 * application type supplies the target semantics.
	 */
	public static ConversionFormula createFromNetworkRepresentation(@SuppressWarnings("null") final ISwDataDefProps networkRepresentationProps,
		final IDataTypePair source, final IDataTypePair target, @SuppressWarnings("null") final RVariableDataInstance rvdi, final ReceiveSignal signal) {
    	// first look for a compu formula
    	ConversionFormula computedFormula = null;
		if (target.getApplDataType() != null) {
			Collection<CompuScaleSemantics> sourceSemantics = CompuScaleSemantics.from(networkRepresentationProps, rvdi, true);
			if (!sourceSemantics.isEmpty()) {
				
				computedFormula = create(sourceSemantics, 
						getInternalToPhysSemantics(target.getApplDataType()), source, target, rvdi, signal);
			}
		}
		// When no compu formula results, an identity formula is used unless the target type
		// already matches the com signal type. The signal is dereferenced here, so it must be
		// non-null whenever this point is reached with no formula.
		if (computedFormula == null && !isOfComSignalType(target.getDataType(), signal)) {
			computedFormula = getUnitaryTransformationFormula(source, target, rvdi);
		}
	
		return computedFormula;
	}

	/**
	 * Send side, mirroring the receive factory: the source application type supplies the source
	 * semantics and the network props supply the target semantics.
	 */
	public static ConversionFormula createFromNetworkRepresentation(@SuppressWarnings("null") final ISwDataDefProps networkRepresentationProps,
		final IDataTypePair source, final IDataTypePair target, final PVariableDataInstance pvdi, final SendSignal signal) {
    	ConversionFormula computedFormula = null;
		if (source.getApplDataType() != null) {
			Collection<CompuScaleSemantics> targetSemantics = CompuScaleSemantics.from(networkRepresentationProps, pvdi, false);
			if (!targetSemantics.isEmpty()) {
				// first look for a compu formula
				computedFormula = create(getInternalToPhysSemantics(source.getApplDataType()), targetSemantics, source, target, pvdi, signal);
			}
		}
		// Same fallback as on the receive side, but matching the source type against the signal.
		if (computedFormula == null && !isOfComSignalType(source.getDataType(), signal)) {
			computedFormula = getUnitaryTransformationFormula(source, target, pvdi);
		}
		return computedFormula;
	}

    /**
	 * @return true if there is at least one of data consersion in {@link #mapConversionData}.
	 * @see ConversionData#needsConversion() 
	 */
	private boolean isRequired() {
    	// Data stored under two keys is visited twice; anyMatch gives the same answer either way.
    	return mapConversionData.values().stream().flatMap(e->e.stream())
    			.anyMatch(conversionData->conversionData.needsConversion());
	}

	/**
	 * Analyzes the intervals of the {@link CompuScaleSemantics} of 
	 * source and target types, creates and stores the conversion data.
	 * 
	 * @param srcTypeSemantics bounded compu scale semantics of the source element
	 * @param targetTypeSemantics bounded compu scale semantics of the target element
	 * @param sourceType datatype type of source element
	 * @param targetType type of target element
	 * @param vdi variable data instance
	 */
	private ConversionFormula(Collection<CompuScaleSemantics> srcTypeSemantics, Collection<CompuScaleSemantics> targetTypeSemantics,
		final PrimitiveImplementationDataType sourceType, final PrimitiveImplementationDataType targetType, final AbstractVariableDataInstance<?> vdi) {
			
			// Null entries become DEFAULT. Both collections are rebuilt as lists, so the caller's
			// collections are not touched.
			srcTypeSemantics = srcTypeSemantics.stream().map(semantic -> (semantic == null) ? CompuScaleSemantics.DEFAULT : semantic).collect(Collectors.toList());	
			targetTypeSemantics = targetTypeSemantics.stream().map(semantic -> (semantic == null) ? CompuScaleSemantics.DEFAULT : semantic).collect(Collectors.toList());

		    // A size comparison that is skipped when either type is null, as in convert; in that
		    // case the null source type is kept.
		    if ((sourceType != null) && (targetType != null) &&
		        (sourceType.getSizeOf() < targetType.getSizeOf())) {

		      // if the source is smaller than the target, the target type is used for the source values
		        this.m_sourceType = targetType;
		    } else {
		      this.m_sourceType = sourceType;
		    }

		    m_targetType = targetType;
	    // Every source semantic is paired with every target semantic. Example: 2 source semantics
	    // and 3 target semantics give 6 candidate data.
	    for (CompuScaleSemantics srcTypeSemantic : srcTypeSemantics) {
			  for (CompuScaleSemantics targetTypeSemantic : targetTypeSemantics) {
				ConversionData conversionData = new ConversionData(srcTypeSemantic, targetTypeSemantic, vdi);
				boolean srcUsedForTexttableConversion = srcTypeSemantic.isUsedForTexttableConversion();
				boolean targetUsedForTexttableConversion = targetTypeSemantic.isUsedForTexttableConversion();
				// A texttable semantic is paired only with another texttable semantic. Mixed pairs
				// are dropped before they reach any set.
				if (srcUsedForTexttableConversion != targetUsedForTexttableConversion) { 
					continue;
				}
				// Because of the check above, the texttable flags are equal here. The data's
				// interval is the source semantic's own interval, and any pair needing a unit
				// conversion is kept.
				if ((srcUsedForTexttableConversion || targetUsedForTexttableConversion
						|| srcTypeSemantic.getInterval().contains(conversionData.getInterval()))
						|| conversionData.isUnitConversionRequired()) {
					this.m_sourceTypeSemantics.add(srcTypeSemantic);
					this.m_targetTypeSemantics.add(targetTypeSemantic);
					// The same data is registered under both semantics; see mapConversionData.
					mapConversionData.computeIfAbsent(srcTypeSemantic, val -> new LinkedHashSet<>()).add(conversionData);
					mapConversionData.computeIfAbsent(targetTypeSemantic, val -> new LinkedHashSet<>()).add(conversionData);
				}

			}
		}
	}

	// a factor of zero is treated as 1
	private static double getFactorSiToUnit(final IUnit u) {
		// Both checkIfUnitConversionIsRequired and allocateUnitConversionCoeffs read factors
		// through this method, so a zero factor never reaches the division.
		double factor = u.getFactorSiToUnit();
		if (factor == 0.0) {
			factor = 1.0;
		}
		return factor;
	}

	/**
	 * @return true if either cd requires a multiplication
	 * or the cd has an offset nonequal to zero
	 */
	private boolean isConversionRequired(final CompuScaleSemantics semantics, final AbstractVariableDataInstance<?> vdi) {
		// Used only by convert. Returns true when the pair multiplies or has a nonzero offset;
		// unit-offset-only differences are reached through isMultiplyOperationRequired.
		final ConversionData conversionData = filterSemanticsByVdi(semantics, vdi);
		return conversionData!=null
				&& (conversionData.isMultiplyOperationRequired()
						|| !conversionData.getOffset().equals(BigFraction.ZERO));
	}

	/**
	 * 
	 * @param semantics each key in {@link #mapConversionData} is a compusemantic
	 * @param vdi filter data (cd) according to {@link ConversionData#variableDataInstance}
	 * @return {@link ConversionData} of semantics and vdi. <code>null</code> if none is found.
	 */
	private ConversionData filterSemanticsByVdi(final CompuScaleSemantics semantics, final AbstractVariableDataInstance<?> vdi) {
		// Returns the first data, in insertion order, whose instance equals vdi. A null vdi
		// matches data built with a null instance, as in convert.
		final Set<ConversionData> conversionDataSet = mapConversionData.get(semantics);
		if (conversionDataSet != null) {
			for (final ConversionData cd : conversionDataSet) {
				if (GeneralHelpers.nullSafeEquals(cd.getVariableDataInstance(), vdi)) {
					return cd;
				}
			}
		}
		return null;
	}


	/**
	 * Receive side: walks the source semantics kept by the constructor and returns the range-check
	 * block, if one was built.
	 */
	public IfBlock generateNetworkConversion(final CStatements statements, final CVariable source, final CVariable target,
		final CVariable sourceElement, final RVariableDataInstance rvdi) {
	    return generate(statements, source, target, sourceElement, m_sourceTypeSemantics, rvdi);
	  }

	/**
	 * Send side: walks the target semantics. The returned block is discarded.
	 */
	public void generateNetworkConversion(final CStatements statements, final CVariable source, final CVariable target,
		final CVariable sourceElement, final PVariableDataInstance pvdi) {
		generate(statements, source, target, sourceElement, m_targetTypeSemantics, pvdi);
	}

	/**
	 *  @see ConversionFormula#generate(CStatements, CVariable, CVariable, CVariable, Set, AbstractVariableDataInstance)
	 */
	public void generateConversion(final CStatements statements, final CVariable source, final CVariable target, 
			final CVariable sourceElement, final RVariableDataInstance rvdi) {
		
		// A LinkedHashSet drops duplicate semantics and keeps the order in which branches are
		// emitted.
		final Set<CompuScaleSemantics> listOfSemantics = new LinkedHashSet<>();

		// With a texttable mapping, both sides' props-based semantics are walked, each flagged as
		// source or target.
		if (rvdi.getDataPrototypeTexttableMapping() != null) {

			listOfSemantics.addAll(CompuScaleSemantics.from(getSwDataDefPropsFromDataType(source), rvdi, true));
			listOfSemantics.addAll(CompuScaleSemantics.from(getSwDataDefPropsFromDataType(target), rvdi, false));
		}
		else {

			// The source application semantics are preferred; the target's are used only when the
			// source has none.
			if (source.getApplDataType() != null) {
				listOfSemantics.addAll(source.getApplDataType().getInternalToPhysSemantics());
			}
			else {
				listOfSemantics.addAll(getInternalToPhysSemantics(target.getApplDataType()));
			}
			// When the set is empty or holds only DEFAULT, it is replaced by the source props
			// semantics.
			if (listOfSemantics.stream().noneMatch(semantic -> !CompuScaleSemantics.DEFAULT.equals(semantic))) {
				listOfSemantics.clear();
				listOfSemantics.addAll(CompuScaleSemantics.from(getSwDataDefPropsFromDataType(source), rvdi, true));
			}
		}
		generate(statements, source, target, sourceElement, listOfSemantics, rvdi);
	}
	
	private static Collection<CompuScaleSemantics> getInternalToPhysSemantics(final AbstractApplicationDataType adt) {
		return adt != null? adt.getInternalToPhysSemantics() : Collections.emptyList();
	}

	/** generates code to convert values from source to target. 
	 * @param listOfSemantics provides scaling factors and unit conversion factors for selected {@link ConversionData}
	 * @param vdi to filter data (cd) according to {@link ConversionData#variableDataInstance}
	 * @return resulting IfBlock of target and source 
	 */
	private IfBlock generate(final CStatements statements, final CVariable source, final CVariable target, final CVariable sourceElement, 
			final Set<CompuScaleSemantics> listOfSemantics, final AbstractVariableDataInstance<?> vdi) {
	    
        // Created by the first bounded interval and then extended with else-if branches, so the
        // branches are mutually exclusive in the generated C.
        IfBlock ifBlock = null;
  
	    // Intervals already guarded; a later interval inside one of them is skipped.
	    Set<FormulaInterval> coveredIntervals = new LinkedHashSet<>();
	    
	    for (CompuScaleSemantics compuScaleSemantic : listOfSemantics) {
			// A semantic with no stored data and no texttable role produces a plain copy instead
			// of a formula.
			if (!mapConversionData.containsKey(compuScaleSemantic) && 
					!compuScaleSemantic.isUsedForTexttableConversion()) {

		    	// A ranged semantic is not copied when the first semantic from the opposite side
		    	// is a single point.
		    	if (!compuScaleSemantic.getInterval().isPointRangeInterval()) {
		    		Optional<CompuScaleSemantics> collect = listOfSemantics.stream()
		    				.filter(semantic -> semantic.isSourceSemantics() != compuScaleSemantic.isSourceSemantics())
		    				.findFirst();
		    		if (collect.isPresent() && collect.get().getInterval().isPointRangeInterval()) {
		    			continue;
		    		}
		    	}
		    	// Narrowing casts the source to the target type, which assumes the source is a
		    	// primitive variable.
		    	if (source.getDataType().getSizeOf() > target.getDataType().getSizeOf()) {
			    	statements.appendsn(target.assignValue(((CPrimitiveVariable) source).castTo(m_targetType)));
		    	} else {
					statements.appendsn(target.assignValue(source));
		    	}
		    	continue;
		    }
		    	    	
			final ConversionData conversionData = filterSemanticsByVdi(compuScaleSemantic, vdi);
			if (conversionData != null) {
				if (source instanceof CPrimitiveVariable) {
					final CPrimitiveVariable sourcePV = (CPrimitiveVariable) source;
					ICPrimitive castedSource = null;
					// Widening the source first keeps the multiplication and offset inside the
					// larger target type. It is done only when the value actually changes.
					if (source.getDataType().getSizeOf() < target.getDataType().getSizeOf() && conversionData.needsConversion()) {
						castedSource = sourcePV.castTo(m_targetType);
					}
					boolean texttableConversionCondition = compuScaleSemantic.isUsedForTexttableConversion() && compuScaleSemantic.isSourceSemantics();
					// A source texttable semantic is guarded by its own interval; every other case
					// uses the interval stored in the data.
					final FormulaInterval interval = texttableConversionCondition ? compuScaleSemantic.getInterval() : conversionData.getInterval();
					// Only bounded intervals get a range guard. An unbounded interval writes to
					// the current block or to the plain statements.
					if (!interval.equals(FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL)) {
						// conversion to texttable will be invoked only in case of source symantic
						if (compuScaleSemantic.isUsedForTexttableConversion() && !compuScaleSemantic.isSourceSemantics()) {
							continue;
						}
						// Example: once [0,100] is guarded, a later [10,20] is skipped because it
						// could never be reached.
						if (coveredIntervals.stream().anyMatch(usedInterval->usedInterval.contains(interval))) {
							continue;
						}
						coveredIntervals.add(interval);
						final ICBoolean invCondition = interval.getIsVariableInRangeCondition(sourcePV);

						ifBlock = (ifBlock == null) ? statements.ifBlock(invCondition) : ifBlock.elseIfBlock(invCondition);
					}

					// Statements go inside the latest branch when one exists, so an unbounded
					// formula after a guard ends up inside that branch.
					CStatements out = (ifBlock != null) ? ifBlock : statements;
					// A texttable entry assigns a constant, the semantic's offset cast to the
					// target type, rather than computing from the source.
					if ( texttableConversionCondition ) {
						// is the value of texttable 
						out.appendsn(target.assignValue(
							CPrimitiveValue.doubleValue(compuScaleSemantic.getOffset().bigDecimalValue()).castTo(m_targetType)));
					} else {
						// The unbounded interval is emitted at most once per call, tracked in the
						// same covered set.
						if (interval.equals(FormulaInterval.DEFAULT_UNBOUNDED_INTERVAL)) {
							if (coveredIntervals.stream().anyMatch(usedInterval->usedInterval.contains(interval))) {
								continue;
							}
							coveredIntervals.add(interval);
						}	

						
						// Emits target = cast(source * num / den ± offset). Example: multiplicator
						// 2 and offset 40 give (x * 2) / 1 + 40.
						out.appendsn(target.assignValue(getOffsetOperation(getMultiplyOperation(
								castedSource != null ? castedSource : sourcePV, 
							conversionData), conversionData).castTo(m_targetType)));	
					}

			        // The final else of the chain leaves the target unassigned, and this comment
			        // is written into it.
			        if (out instanceof IfBlock) {
			          ((IfBlock) out).setFinalBlockComment("Value out of range - no data conversion performed");
			        }
					
				}
				else if ((source instanceof CStructure) && (sourceElement instanceof ICPrimitive)) {
					  
					// Structure and array elements are converted without a range guard and without
					// widening.
					statements.appendsn(target.assignValue(
						getOffsetOperation(getMultiplyOperation((ICPrimitive)sourceElement, 
							 conversionData), conversionData).castTo(m_targetType)));
				}
				else if ((source instanceof CArray) && (sourceElement instanceof ICPrimitive)) {
					  statements.appendsn(target.assignValue(
						getOffsetOperation(getMultiplyOperation((ICPrimitive)sourceElement, 
							 conversionData), conversionData).castTo(m_targetType)));
					
				}
			}
	    }
  
	    // Null when no bounded interval produced a guard.
	    return ifBlock;
	 }

	/**
	 * Converts the value x from the source semantics to the target semantics.
	 * Returns x unchanged if no conversion is required.
	 */
  	public static BigDecimal convert(final CompuScaleSemantics srcTypeSemantics, 
  			final CompuScaleSemantics targetTypeSemantics,
  			final BigDecimal x) {
  		// choose the only conv formula from source&target sems
  		final ConversionFormula f = new ConversionFormula( Collections.singleton(srcTypeSemantics), 
  				Collections.singleton(targetTypeSemantics), null, null, null);

  		// The source key is tried first, then the target key. Since the data is stored under both
  		// keys, either lookup finds the single kept pair.
  		ConversionData conversionData = null;
  		if (f.isConversionRequired(srcTypeSemantics, null)) {
  			conversionData = f.filterSemanticsByVdi(srcTypeSemantics, null);
  		}
  		else if (f.isConversionRequired(targetTypeSemantics, null)) {
  			conversionData = f.filterSemanticsByVdi(targetTypeSemantics, null);
  		}
  		if (conversionData != null) {
  			// Computes x * mult * uf + (uf * offset - uo), matching getMultiplyOperation and
  			// getOffsetOperation. Rounded half-even to 34 decimal places. Example: mult 2, offset
  			// 40, no unit conversion, x = 3 gives 46.
  			return BigFractory.bf(x).multiply(
  					conversionData.getMultiplicator().multiply(conversionData.getUnitConversionFactor()))
    			.add(((conversionData.getUnitConversionFactor())
          				.multiply((conversionData.getOffset()))).subtract(conversionData.getUnitConversionOffset()))
    			.bigDecimalValue(MathContext.DECIMAL128.getPrecision(),
    	    							MathContext.DECIMAL128.getRoundingMode().ordinal());
  		}

  	 	// Returned unchanged when no pair was kept or the kept pair neither multiplies nor
  	 	// offsets.
  	 	return x;
  	}
 
 	  
   
	/**
	 * Emits the absolute offset as numerator / denominator and picks add or subtract from the
	 * sign. Example: -3/2 becomes value - (3 / 2); a denominator of 1 emits just the numerator.
	 */
	private ICPrimitive addOrSubstractOffset(final BigFraction offset, final ICPrimitive value) {

		final BigFraction offsetAbs = offset.abs();
		final int denominator = offsetAbs.getDenominatorAsInt();
		final ICPrimitive numerator = formatSourceValue(offsetAbs.getNumeratorAsInt());
  
		final ICPrimitive fraction = (denominator == 1) ? numerator : numerator.division(formatSourceValue(denominator));
  
		if (offset.compareTo(BigFraction.ZERO) < 0) {
			return value.subtract(fraction);
		}
		return value.add(fraction);
	  
	}

  /**
   * Multiplies before dividing, so an integer source keeps precision until the final division.
   * Example: 3/4 gives (x * 3) / 4. The division is emitted even for denominator 1.
   */
  private ICPrimitive getCompuMethodMultiplyOperation(final BigFraction multiplicator, final ICPrimitive source) {
	  return source.multiply(formatSourceValue(multiplicator.getNumeratorAsInt()))
    		.division(formatSourceValue(multiplicator.getDenominatorAsInt()));
  }

  private ICPrimitive getMultiplyOperation(final ICPrimitive source, final ConversionData conversionData) {

	  if (conversionData.isMultiplyOperationRequired()) {
		  final ICPrimitive sourceInt;

		  // The unit factor is merged into the multiplicator so that only one multiply and one
		  // divide are emitted.
		  if (conversionData.isUnitConversionRequired()) {
			  sourceInt = getCompuMethodMultiplyOperation(
					  conversionData.getMultiplicator().multiply(conversionData.getUnitConversionFactor()),
					  source);

		  }
		  else {
			  sourceInt = getCompuMethodMultiplyOperation(conversionData.getMultiplicator(), source);
		  }
		  return sourceInt;
	  }
    
	  return source;
  }

  /**
   * With a unit conversion, the offset is uf * offset - uo, the same term that convert uses.
   */
  private ICPrimitive getOffsetOperation(final ICPrimitive value, final ConversionData conversionData) {

	  BigFraction offset;

	  if (conversionData.isUnitConversionRequired()) {
		  offset = conversionData.getUnitConversionFactor().multiply(conversionData.getOffset())
				  .subtract(conversionData.getUnitConversionOffset());

	  }
	  else {
		  offset = conversionData.getOffset();
	  }

	  if (offset.equals(BigFraction.ZERO)) {
		  return value;
	  }
	  return addOrSubstractOffset(offset, value);
  }

	/**
	 * Literal type: float when either type is float, signed when the value is negative or the
	 * source type is signed, otherwise unsigned. The source type here may be the widened target
	 * type.
	 */
	private CPrimitiveValue formatSourceValue(final int value) {

		if ((m_sourceType.getType() == AbstractImplementationDataType.TYPE.FLOAT)
				|| (m_targetType.getType() == AbstractImplementationDataType.TYPE.FLOAT)) {
			return CPrimitiveValue.floatValue(new BigDecimal(value));
		}

		if ((value < 0) || !m_sourceType.isUnsigned()) {
			return CPrimitiveValue.signedValue(value);
		}
		return CPrimitiveValue.unsignedValue(value);

	}

  @Override
  public String toString() {
	  StringBuilder sb = new StringBuilder();
	  // Data stored under two semantics is printed once per key.
	  sb.append("\nConversionFormula ").append(this.hashCode());
	  sb.append("\nSource type "+this.m_sourceType);
	  sb.append("\nTarget type "+this.m_targetType);
		for (final Set<ConversionData> cd : mapConversionData.values()) {
	      sb.append("\nConversion data ").append(cd).append("\n");
	    }
	    sb.append("\n");
	    return sb.toString();
  }

	
  /**
   * The application type is optional. The implementation type is wrapped only when its underlying
   * object is an implementation data type; otherwise the resolver gets null.
   */
  private static ISwDataDefProps getSwDataDefPropsFromDataType(final IDataTypePair dt) {
	  final IApplicationDataType adt = dt.getApplDataType() != null ? dt.getApplDataType().getApplicationDataType() : null;
	  final HybridImplementationDataType hidt = dt.getDataType().getSrcType() instanceof IImplementationDataType ? 
			  new HybridImplementationDataType((IImplementationDataType) dt.getDataType().getSrcType()) : null; 
	  SwDataDefPropsResolver swDataDefPropsResolver = new SwDataDefPropsResolver(adt, hidt, null, null);
	  return swDataDefPropsResolver.getEffectiveSwDataDefProps();
  }
  
  /**
   * Identity formula between DEFAULT semantics. Unlike create, it is returned without checking
   * isRequired.
   */
  private static ConversionFormula getUnitaryTransformationFormula(final IDataTypePair source, final IDataTypePair target, final AbstractVariableDataInstance<?> vdi) {
	if (source.getDataType() instanceof PrimitiveImplementationDataType
			&& target.getDataType() instanceof PrimitiveImplementationDataType) {
		return new ConversionFormula(Collections.singleton(CompuScaleSemantics.DEFAULT), Collections.singleton(CompuScaleSemantics.DEFAULT), 
				(PrimitiveImplementationDataType) source.getDataType(),
				(PrimitiveImplementationDataType) target.getDataType(), vdi);
	}
	
	return null;
  }

  
  private static boolean isOfComSignalType(final AbstractImplementationDataType idt, final AbstractComSignal signal) {
	 // UINT8_DYN and UINT8_N signals skip the buffer-type name comparison and rely only on the
	 // mapped signal type.
	 AbstractImplementationDataType signalDT = (signal.getType() != SignalType.UINT8_DYN && signal.getType() != SignalType.UINT8_N ) ?
			 								  signal.getBufferType(null) : null;
	  
	  
	  // Matches when the signal buffer type has the same name as the implementation type, or when
	  // the type maps to the same signal type.
	  return (signalDT != null && signalDT.getNameNotNull().equals(idt.getNameNotNull())) || 
		  getCorrespondingComSignalTypeForIDT(idt) == signal.getType(); 
  }
  
  /**
   * The end of the type reference chain is classified. A BOOLEAN base-type encoding wins over the
   * type and size checks; unlisted sizes and non-primitive types give null.
   */
  private static SignalType getCorrespondingComSignalTypeForIDT(final AbstractImplementationDataType idt) {
		
		SignalType identifiedSignalType = null;
		if (idt instanceof PrimitiveImplementationDataType) {
			final PrimitiveImplementationDataType lastTypeOfTypeReferenceChain =
				  ((PrimitiveImplementationDataType) idt.getLastTypeOfTypeReferenceChain());
			if ((lastTypeOfTypeReferenceChain.getSrcType() instanceof ISwBaseType)
					&& "BOOLEAN".equalsIgnoreCase(((ISwBaseType) lastTypeOfTypeReferenceChain.getSrcType()).getBaseTypeEncoding())) {
				identifiedSignalType = SignalType.BOOLEAN;
			} else {
				final AbstractImplementationDataType.TYPE type = lastTypeOfTypeReferenceChain.getType();
				final long size = lastTypeOfTypeReferenceChain.getSizeOfBits();
				switch(type) {
				case FLOAT:
					if (size == 32) {
						identifiedSignalType = SignalType.FLOAT32;
					} else if (size == 64) {
						identifiedSignalType = SignalType.FLOAT64;
					}
					break;
				case INTEGER:
					if (lastTypeOfTypeReferenceChain.isUnsigned()) {
						if (size == 8) {
							identifiedSignalType = SignalType.UINT8;
						} else if (size == 16) {
							identifiedSignalType = SignalType.UINT16;
						} else if (size == 32) {
							identifiedSignalType = SignalType.UINT32;
						} else if (size == 64) {
							identifiedSignalType = SignalType.UINT64;
						}
					} else {
						if (size == 8) {
							identifiedSignalType = SignalType.SINT8;
						} else if (size == 16) {
							identifiedSignalType = SignalType.SINT16;
						} else if (size == 32) {
							identifiedSignalType = SignalType.SINT32;
						} else if (size == 64) {
							identifiedSignalType = SignalType.SINT64;
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return identifiedSignalType;
	}

}

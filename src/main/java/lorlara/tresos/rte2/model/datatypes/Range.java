package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IInternalConstrs;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IPhysConstrs;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigInteger;

/**
 * Holds a named pair of limits kept as the unparsed strings they were given; none of the three
 * values may be null.
 */
public class Range {
      private final String m_lowerLimit;
      private final String m_upperLimit;
      private final String m_name;

      public Range(String name, String lowerLimit, String upperLimit) {
        Assert.assertNotNull("name", name);
        Assert.assertNotNull("lowerLimit", lowerLimit);
        Assert.assertNotNull("upperLimit", upperLimit);
        
        m_name = name;
        m_lowerLimit = lowerLimit;
        m_upperLimit = upperLimit;
      }

      public String getLowerLimit() {
          return m_lowerLimit;
      }

      public String getUpperLimit() {
          return m_upperLimit;
      }

      public String getName() {
        return m_name;
      }

      
      /**
       * Calculates the integer values from physical constraints.
       * The returned values are BigIntegers from closed intervals. 
       * 
       * @param physConstr The physical constraints, may be null.
       * @return The limits as BigIntegers from closed intervals, or null if they cannot be determined.
       */
      public static Pair<BigInteger, BigInteger> parseLimits(final IPhysConstrs physConstr){
          if (physConstr != null) {
              final String lowerLimit = physConstr.getLowerLimit();
              final String upperLimit = physConstr.getUpperLimit();
              final IntervalTypeEnum lowerIntervalType = physConstr.getLowerLimitIntervalType();
              final IntervalTypeEnum upperIntervalType = physConstr.getUpperLimitIntervalType();
              return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
          }
          return null;
      }
            
      /**
       * Calculates the integer values from internal constraints.
       * The returned values are BigIntegers from closed intervals. 
       * 
       * @param internalConstrs The internal constraints, may be null.
       * @return The limits as BigIntegers from closed intervals, or null if they cannot be determined.
       */
      public static Pair<BigInteger, BigInteger> parseLimits(final IInternalConstrs internalConstrs){
          if (internalConstrs != null) {
              final String lowerLimit = internalConstrs.getLowerLimit();
              final String upperLimit = internalConstrs.getUpperLimit();  
              final IntervalTypeEnum lowerIntervalType = internalConstrs.getLowerLimitIntervalType();
              final IntervalTypeEnum upperIntervalType = internalConstrs.getUpperLimitIntervalType();
              return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
          }
          return null;
      }
      
      /**
       * Calculates the integer values from internal constraints of CompuScale.
       * The returned values are BigIntegers from closed intervals. 
       * 
       * @param compuScale The CompuScale, may be null.
       * @return The limits as BigIntegers from closed intervals, or null if they cannot be determined.
       */
      public static Pair<BigInteger, BigInteger> parseLimits(final ICompuScale compuScale){
          if (compuScale != null) {             
              final String lowerLimit = compuScale.getLowerLimit();
              final String upperLimit = compuScale.getUpperLimit();
              final IntervalTypeEnum lowerIntervalType = compuScale.getLowerLimitIntervalType();
              final IntervalTypeEnum upperIntervalType = compuScale.getUpperLimitIntervalType();
              return parseLimits(lowerLimit, upperLimit, lowerIntervalType, upperIntervalType);
          }
          return null;
      }
      
      
      /**
       * Converts the limits (open or closed intervals) into closed interval integers.
       * 
       * @param lowerLimit The limit of the lower limit.
       * @param upperLimit The limit of the upper limit.
       * @param lowerIntervalType Closed or open interval specification of the lower limit.
       * @param upperIntervalType Closed or open interval specification of the upper limit.
       * @return The closed interval.
       */
      private static Pair<BigInteger, BigInteger> parseLimits(
    		  final String lowerLimit,
    		  final String upperLimit,
    		  final IntervalTypeEnum lowerIntervalType,
    		  final IntervalTypeEnum upperIntervalType) {
    	  
    	  
          // A missing limit on either side yields null rather than a half-open range.
          if ((lowerLimit != null) && (upperLimit != null)) {
              final Numerical upperValue = GeneralHelpers.parseLimit(upperLimit);
              final Numerical lowerValue = GeneralHelpers.parseLimit(lowerLimit);

              if ((upperValue != null) && (lowerValue != null)) {
                  BigInteger lowerValBigIntegerExact = null;
                  BigInteger upperValBigIntegerExact = null;
                  boolean parseSuccessful;
                  try {
                      // toBigIntegerExact throws ArithmeticException for any fractional part, so a
                      // limit such as 2.5 makes the whole result null instead of being rounded.
                      lowerValBigIntegerExact = lowerValue.bigDecimalValue().toBigIntegerExact();
                      upperValBigIntegerExact = upperValue.bigDecimalValue().toBigIntegerExact();
                      parseSuccessful = true;
                  } catch (ArithmeticException | NullPointerException e) {
                      parseSuccessful = false;
                  }
                  if (parseSuccessful)
                  {
                      // Open bounds become closed integer bounds: an open upper limit of 10
                      // becomes 9 and an open lower limit of 0 becomes 1, so (0, 10) turns into
                      // [1, 9].
                      if (IntervalTypeEnum.OPEN.equals(upperIntervalType)) {
                          upperValBigIntegerExact = upperValBigIntegerExact.subtract(BigInteger.ONE);
                      }
                      // Only OPEN is adjusted; a null or any other interval type leaves the bound
                      // as it is, treating it as closed.
                      if (IntervalTypeEnum.OPEN.equals(lowerIntervalType)) {
                          lowerValBigIntegerExact = lowerValBigIntegerExact.add(BigInteger.ONE);
                      }
                      // The pair is not checked for order, so open bounds such as (3, 4) give [4,
                      // 3].
                      return new Pair<BigInteger,BigInteger>(lowerValBigIntegerExact, upperValBigIntegerExact);
                  }
              }
          }
          return null;
      }

}

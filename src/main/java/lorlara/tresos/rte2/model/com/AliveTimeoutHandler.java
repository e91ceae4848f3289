package lorlara.tresos.rte2.model.com;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceiveErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 * Provides handling of COM alive timeouts.
 */
public class AliveTimeoutHandler {

    private final IReceiveTransformable sigOrSigGrp;

    public AliveTimeoutHandler(IReceiveTransformable signalOrSignalGroup) {
        this.sigOrSigGrp = signalOrSignalGroup;
    }

    private CPrimitiveVariable aliveTimeoutCounter = null;

    /* For the configured COM alive timeout values, this cycle specifies how often the
       Rte_AliveTimeoutCounter_ wraps around. This cycle length is used for determining
       when to run the timeout checking. It starts at 1 if the largest timeout is at
       least twice the smallest one (otherwise 0) and is then combined with each
       ComTimeoutFactor by least common multiple. */
    private long aliveTimeoutCycle = 0L;

    /** For all CommunicationTimeout rvdis, stores the corresponding ComTimeoutFactor. */
    private final Map<RVariableDataInstance, Integer> rvdis2comTimeoutFactor =
        new LinkedHashMap<>();

    @XmlElement(name = "smallestNonZeroAliveTimeout")
    private BigDecimal smallestNonZeroAliveTimeout;
    public BigDecimal getSmallestNonZeroAliveTimeout() { return smallestNonZeroAliveTimeout; }

    public Integer getComTimeoutFactor(RVariableDataInstance rvdi) {
        return rvdis2comTimeoutFactor.get(rvdi);
    }

    /**
     * Provides the condition and statements for the COM alive timeout handling of the
     *  specified rvdi.
     *
     * @param comTimeoutFactor the ComTimeoutFactor of the rvdi
     * @param parentStatements parent statements for the requested new statements
     * @return statements parentStatements, if the COM alive timeout handling is not
     *          necessary (e.g. if the timeoutFactor is at most 1); otherwise returns
     *          some new statements wrapped into an if-(alive-timeout expired)-condition
     */
    public CStatements getAliveTimeoutHandlingBlock(int comTimeoutFactor,
        CStatements parentStatements) {
        if(comTimeoutFactor > 1) {
            // When the factor equals the whole cycle, the counter only reaches that value once per
            // wrap, so a plain equality test replaces the modulo; e.g. cycle 4, factor 4 fires
            // when the counter is 4.
            if(comTimeoutFactor == aliveTimeoutCycle) {
                return parentStatements.ifBlock(aliveTimeoutCounter
                    .isEqualTo(CPrimitiveValue.unsignedValue(comTimeoutFactor)));
            } else {
                // For a factor that divides the cycle, the check fires every factor-th step; e.g.
                // cycle 6, factor 2 fires at counter values 2, 4 and 6, where counter % 2 == 0.
                return parentStatements.ifBlock((aliveTimeoutCounter
                    .modulo(CPrimitiveValue.unsignedValue(comTimeoutFactor)))
                    .isEqualTo(CPrimitiveValue.unsignedValue(0L)));
            }
        } else {
            // A factor of 0 or 1 means the check runs on every call, so no condition is wrapped
            // around the statements.
            return parentStatements;
        }
    }

    public void resetAliveTimeoutCounter(CStatements cStatements) {
        // The counter only exists when the cycle is above 1, so nothing is emitted for signals
        // without a counter.
        if(aliveTimeoutCounter != null) {
            cStatements.appendsn(aliveTimeoutCounter.assignValue(
                CPrimitiveValue.unsignedValue(0L)));
        }
    }

    public void incrementModuloAliveTimeoutCounter(CStatements cStatements) {
        if(aliveTimeoutCounter != null) {
            // The generated step is counter = (counter % cycle) + 1, so the counter runs 1..cycle
            // and never reaches 0 after the first step; e.g. cycle 3 gives 1, 2, 3, 1, ...
            cStatements
                .appendsn(aliveTimeoutCounter.assignValue(
                    aliveTimeoutCounter
                    .modulo(CPrimitiveValue.unsignedValue(aliveTimeoutCycle))
                    .add(CPrimitiveValue.unsignedValue(1L))));
        }
    }

    /**
     * Allocates a com timeout factor for each of the sig or sigGroup's rvdis.
     */
    public void allocateComTimeoutFactorsForRvdis() {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so it only
        // serves as a start value because timeouts are positive.
        double smallestTimeout = Double.MAX_VALUE;
        double largestTimeout = Double.MIN_VALUE;
        ArrayList<RVariableDataInstance> timeoutRvdis = new ArrayList<RVariableDataInstance>();
        Set<RVariableDataInstance> rvdis = new LinkedHashSet<RVariableDataInstance>();
        // Without an update bit, all signals on the same PDU without update bits share one
        // reception, so their rvdis and the PDU's smallest timeout take part in the minimum.
        if(!sigOrSigGrp.getComContainer().hasUpdateBitPosition()) {
            ReceiveIPdu receiveIPdu = sigOrSigGrp.getReceiveIPdu();
            if(receiveIPdu != null) {
                for(IReceiveTransformable recTransf : receiveIPdu
                    .getReceiveTransformablesWithoutUpdateBitPosition()) {
                    rvdis.addAll(recTransf.getVariableDataInstances()); // rvdis without update bits of signals on the same PDU
                }
                smallestTimeout = receiveIPdu
                    .getSmallestNonZeroComTimeoutOfUnconnectedSignalsAndSignalGroups();
            }
        } else {
            rvdis = sigOrSigGrp.getVariableDataInstances();
        }
        for(RVariableDataInstance rvdi : rvdis) {
            if(rvdi.isCommunicationTimeout() && (rvdi.isAccessed()
                || hasDataReceiveErrorEvent(rvdi))) {
                // Only rvdis of this signal or group get a factor, although rvdis of other signals
                // on the PDU still widen the smallest and largest timeout.
                if(sigOrSigGrp.getVariableDataInstances().contains(rvdi)) {
                    timeoutRvdis.add(rvdi);
                }
                smallestTimeout = Math.min(smallestTimeout, rvdi.getAliveTimeout());
                largestTimeout = Math.max(largestTimeout, rvdi.getAliveTimeout());
            }
        }
        if(!timeoutRvdis.isEmpty()) {
            // This stays null when no rvdi of this signal or group needs an alive timeout.
            smallestNonZeroAliveTimeout = BigDecimal.valueOf(smallestTimeout);
            double ratioLargestToSmallestTimeout = largestTimeout / smallestTimeout;
            // A ratio below 2 leaves the cycle at 0, and lcm with 0 is taken to keep it 0, so no
            // counter is created; e.g. timeouts 10 and 30 give start 1, factors 1 and 3, and cycle
            // 3.
            aliveTimeoutCycle = (ratioLargestToSmallestTimeout >= 2.0) ? 1L : 0L;
            for(RVariableDataInstance rvdi : timeoutRvdis) {
                // The factor is truncated to an int; e.g. timeouts 10 and 25 give 2.5, stored as
                // 2.
                Integer comTimeoutFactor = BigDecimal.valueOf(rvdi.getAliveTimeout()).
                    divide(BigDecimal.valueOf(smallestTimeout), MathContext.DECIMAL128).
                    intValue();
                aliveTimeoutCycle = GeneralHelpers.lcm(aliveTimeoutCycle, comTimeoutFactor);
                rvdis2comTimeoutFactor.put(rvdi, comTimeoutFactor);
                rvdi.addComTimeoutFactor(sigOrSigGrp, comTimeoutFactor);
            }
        }
        // allocate Rte_AliveTimeoutCounter_*
        if(aliveTimeoutCycle > 1L) {
            // The type is sized so that it can hold the value of the cycle, the largest value the
            // counter reaches.
            PrimitiveImplementationDataType executionCounterType =
                ModelHelpers.getSuitableUnsignedIntegerType(aliveTimeoutCycle, true);
            aliveTimeoutCounter = executionCounterType.createCVariable(
                "Rte_AliveTimeoutCounter_" + sigOrSigGrp.getName(),
                EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
            aliveTimeoutCounter.setInitValue(CPrimitiveValue.unsignedValue(0L));
            sigOrSigGrp.getPartition().addAliveTimeoutCounterVariable(aliveTimeoutCounter);
        }
    }

    /**
     * Finds whether a DataReceiveErrorEvent of the owning component points at this port and data
     * element, compared by reference identity.
     */
    private static boolean hasDataReceiveErrorEvent (RVariableDataInstance rvdi) {
        SwcRPortInstance portInstance = rvdi.getPortInstance();
        AtomicSoftwareComponentInstance swci = portInstance.getParent();
        for (IRTEEvent evt : swci.getInternalBehavior().getEvents().values()) {
            if (evt instanceof IDataReceiveErrorEvent) {
                IRVariableInAtomicSwcInstanceRef dataIRef =
                    ((IDataReceiveErrorEvent)evt).getData();
                if (dataIRef.getContextRPort() == portInstance.getPort() &&
                    dataIRef.getTargetDataElement() == rvdi.getVariableDataPrototype()) {
                    return true;
                }
            }
        }
        return false;
    }
}

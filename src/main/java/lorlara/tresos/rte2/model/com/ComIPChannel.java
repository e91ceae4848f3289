package lorlara.tresos.rte2.model.com;

import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.callbacks.com.ComTransPrepCallback;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collects the variable data IP channels that send through one COM main function into one queued
 * channel. Channels are shared by name in the intermediate model.
 */
public class ComIPChannel extends AbstractSingleIpChannel {

    private final ComTransPrepCallback comTransPrepCallback;

    /** All variable data IP channels managed by this COM IP channel. */
    private final Set<VariableDataIPChannel> vdIPChannels = new LinkedHashSet<>();

    /**
     * The implementation data type used by this COM IP channel. Always an unsigned integer
     *  type, sized for the number of producers of this channel.
     */
    private PrimitiveImplementationDataType m_implDataType;

    private ComIPChannel(final String name, final ComTransPrepCallback comTransPrepCallback) {
        setName(name);
        // A COM IP channel is always queued, because several producers write into it.
        setQueued(true);
        this.comTransPrepCallback = comTransPrepCallback;
    }

    /** @see #createForSigGrp(Partition, Collection, Partition, String) */
    public static ComIPChannel createForSig(final Partition srcPartition,
            final Collection<VariableDataIPChannel> ipChannels,
            final Partition destComPartition,
            final String destComMainFunc) {

        return create(createNameForSig(srcPartition,
                destComPartition,
                destComMainFunc),
                srcPartition,
                destComPartition,
                ipChannels,
                destComMainFunc);
    }

    /** @see #createForSig(Partition, Collection, Partition, String) */
    public static ComIPChannel createForSigGrp(final Partition srcPartition,
            final Collection<VariableDataIPChannel> ipChannels,
            final Partition destComPartition,
            final String destComMainFunc) {

        return create(createNameForSigGrp(srcPartition,
                destComPartition,
                destComMainFunc),
                srcPartition,
                destComPartition,
                ipChannels,
                destComMainFunc);
    }

    private static ComIPChannel create(final String name,
            final Partition srcPartition,
            final Partition destPartition,
            final Collection<VariableDataIPChannel> ipChannels,
            final String comMainFunctionName) {

        final IntermediateModel iModel = IntermediateModel.getInstance();
        // An existing channel of the same name is reused and extended, so the source partitions,
        // queue length and type below add to earlier calls.
        ComIPChannel channel = (ComIPChannel) iModel.getIpChannels().get(name);
        if (channel == null) {
            // An empty main function name means no transmit preparation callback;
            // getConsumerDirectTasks then falls back to the COM tasks of the destination
            // partitions.
            final ComTransPrepCallback prepCbk = comMainFunctionName.isEmpty() ? null
                    : new ComTransPrepCallback(destPartition,
                            comMainFunctionName);
            channel = new ComIPChannel(name, prepCbk);
            channel.addDestPartition(destPartition);
            iModel.addOrGetIpChannel(channel);
        }
        channel.addSrcPartition(srcPartition);
        channel.vdIPChannels.addAll(ipChannels);

        /*
         * All queued IP channels ever being transmitted via this COM IP channel
         * should have the same queue length.
         */
        int queuedIPChannels = 0;
        int unqueuedIPChannels = 0;
        for (final VariableDataIPChannel vdIpChannel : ipChannels) {
            if (vdIpChannel.isQueued()) {
                queuedIPChannels++;
            } else {
                unqueuedIPChannels++;
            }
            vdIpChannel.addComIPChannel(channel);
        }
        // Throws NoSuchElementException if ipChannels is empty. Only the first channel's queue
        // length is used, relying on all queued channels sharing one length.
        final long configuredQueueLength = ipChannels.iterator().next()
                .getQueueLength();
        /*
         * The queue length of this COM IP channel. This is the number of
         * variable data IP channels with the queued attribute multiplied with
         * configuredQueueLength of those plus the number of variable data IP
         * channels with the unqueued attribute.
         */
        final long queueLen = channel.getQueueLength()
                + queuedIPChannels * configuredQueueLength + unqueuedIPChannels;
        channel.setQueueLength(queueLen);

        /*
         * Implementation type is decided by the number of producers in all
         * IP channels.
         */
        final long pvdiCount = channel.getSrcProvideVariableDataInstances()
                .count();
        final long sroiCount = channel.getSrcROIs().count();
        final long spoiCount = channel.getSrcPOIs().count();
        // Recomputed on every call, so the type covers all producers added so far; e.g. 200
        // producers need a type able to hold 200.
        channel.m_implDataType = ModelHelpers.getSuitableUnsignedIntegerType(
                pvdiCount + sroiCount + spoiCount, false);

        return channel;
    }

    public ComTransPrepCallback getComTransPrepCallback() {
        return comTransPrepCallback;
    }

    public Set<VariableDataIPChannel> getVdIPChannels() {
        /* TODO shall we really return the data base itself? */
        return vdIPChannels;
    }

    /**
     * @return a stream of all provider variable data instances associated with this COM IP channel
     */
    public Stream<PVariableDataInstance> getSrcProvideVariableDataInstances() {
        // distinct removes a provider reached through more than one variable data IP channel, so
        // it is counted once in the type size.
        return vdIPChannels.stream()
                .flatMap(c -> c.getSrcPVariableDataInstances().stream())
                .distinct()
                .map(pvdi -> (PVariableDataInstance) pvdi);
    }

    /**
     * @return a stream of all provider ROIs associated with this COM IP channel
     */
    public Stream<ROperationInstance> getSrcROIs() {
        return vdIPChannels.stream().flatMap(c -> c.getSrcROIs().stream())
                .distinct();
    }

    /**
     * @return a stream of all provider POIs associated with this COM IP channel
     */
    public Stream<POperationInstance> getSrcPOIs() {
        return vdIPChannels.stream().flatMap(c -> c.getSrcPOIs().stream())
                .distinct();
    }

    @Override
    public Collection<RunnableInstance> getConsumerExecutables(
            final long coreId) {

        // COM consumes the data, so no runnable consumes from this channel.
        return Collections.emptySet();
    }

    @Override
    public Set<OsTask> getConsumerDirectTasks(final long coreId) {
        if (comTransPrepCallback != null) {
            /**
             * Only the consumer partition of this channel itself is
             * interesting. All other externals are ignored.
             */
            return comTransPrepCallback.getPartition().getCoreId() == coreId ? comTransPrepCallback
                    .getComMainFunction().getMainFunctionTasks()
                    : Collections.<OsTask> emptySet();
        } else {
            // TODO the following code needs to be checked and corrected when old COM is used
            final Stream<OsTask> tasks = getDestPartitions().stream()
                    .filter(p -> p.getCoreId() == coreId
                            && p.getComTask() != null)
                    .map(p -> p.getComTask());
            // LinkedHashSet keeps the destination partition order and drops a task shared by two
            // partitions.
            return tasks.collect(Collectors.toCollection(LinkedHashSet::new));
        }
    }

    @Override
    public Collection<AbstractExecutableInstance> getProducerExecutables(
            final long coreId) {

        final Set<AbstractExecutableInstance> producerExecutables = new LinkedHashSet<>();
        // Only producers whose component partition lies on the requested core contribute; the set
        // removes executables shared by several instances.
        getSrcProvideVariableDataInstances()
                .filter(pvdi -> pvdi.getPortInstance().getParent()
                        .getPartition().getCoreId() == coreId)
                .forEachOrdered(
                        pvdi -> producerExecutables.addAll(pvdi
                                .getSendWriteExecutables()));
        getSrcROIs()
                .filter(roi -> roi.getPortInstance().getParent().getPartition()
                        .getCoreId() == coreId)
                .forEachOrdered(
                        roi -> producerExecutables.addAll(roi
                                .getProducerExecutables()));
        return producerExecutables;
    }

    @Override
    protected Set<OsTask> getProducerDirectTasks(final long coreId) {
        final Set<OsTask> result = new LinkedHashSet<>();
        getSrcProvideVariableDataInstances()
                .filter(pvdi -> pvdi.getPortInstance().getParent()
                        .getPartition().getCoreId() == coreId)
                .flatMap(pvdi -> pvdi.getIWriteAPIs().stream())
                .forEachOrdered(
                        iWrite -> result.addAll(TaskPreemptionInfo
                                .collectMappedTasks(iWrite.getExecutables(),
                                        true)));
        getSrcPOIs()
                .filter(poi -> poi.getPortInstance().getParent().getPartition()
                        .getCoreId() == coreId)
                .forEachOrdered(
                        poi -> result.addAll(TaskPreemptionInfo
                                .collectMappedTasks(
                                        poi.getProducerExecutables(), true)));
        return result;
    }

    @Override
    protected Set<Partition> getProducerExternalPartitions(final long coreId) {
        // Producers are covered by executables and direct tasks, so no external partition is
        // reported.
        return Collections.emptySet();
    }

    @Override
    public PrimitiveImplementationDataType getImplementationDataType() {
        return m_implDataType;
    }

    /* Calculation of Queue Name */

    private static String createNameForSig(final Partition srcPartition,
            final Partition destComPartition, final String destComMainFunc) {

        // The queue strategy decides from the partitions and main function whether two calls share
        // one name and so one channel.
        return IntermediateModel.getInstance().getEcucAccessor().rte
                .getSendSignalQueueStrategy().createName(
                        "Rte_ComSendSignals", srcPartition, destComPartition,
                        destComMainFunc);
    }

    private static String createNameForSigGrp(final Partition srcPartition,
            final Partition destComPartition, final String destComMainFunc) {

        return IntermediateModel.getInstance().getEcucAccessor().rte
                .getSendSignalQueueStrategy().createName(
                        "Rte_ComSendSignalGroups", srcPartition,
                        destComPartition, destComMainFunc);
    }

    @Override
    public boolean isReadWrittenDuringStart() {
        // This channel is never read or written during start-up.
        return false;
    }

}

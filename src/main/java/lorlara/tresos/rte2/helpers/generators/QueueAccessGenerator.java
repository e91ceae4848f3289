package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the accesses of a ring buffer queue: one or more parallel data arrays indexed by a
 * head (next element to read) and a tail (next element to write).
 * <p>
 * With data consistency counters, the writer counts the written and the reader the read elements,
 * so that each side changes only its own variables; when head and tail meet, the counters tell a
 * full from an empty queue. Without them, the number of queued elements is the distance of tail
 * and head. If the arrays have room for more elements than the queue length, one slot stays
 * free and head and tail wrap at the array length; otherwise they wrap at twice the array length,
 * so that a full queue can be told from an empty one.
 */
public class QueueAccessGenerator {

	private final List<CArray> m_queues;
	private final CPrimitiveVariable m_overflowFlag;
	private final CPrimitiveVariable m_head;
	private final CPrimitiveVariable m_tail;
	private final CPrimitiveVariable m_ldcReader;
	private final CPrimitiveVariable m_ldcWriter;
	/** maximum number of queued elements */
	private final long m_capacity;
	/** number of elements of each data array */
	private final long m_bufferSize;
	/** value at which head and tail wrap */
	private final long m_indexRange;
	private final String m_name;

	/**
	 * @param queues the data arrays, one element of each forms one queue entry
	 * @param overflowFlag set when an element is dropped because the queue is full; the next
	 *        dequeue then reports lost data. May be null.
	 * @param head the index of the next element to read
	 * @param tail the index of the next element to write
	 * @param ldcReader data consistency counter of the reader (number of read elements), may be null
	 * @param ldcWriter data consistency counter of the writer (number of written elements), may be
	 *        null
	 * @param configuredLength the configured queue length; 0 gives a queue of one element
	 * @param bufferSize the number of elements of each data array
	 * @param name the name of the queue (for messages)
	 */
	public QueueAccessGenerator(List<CArray> queues, CPrimitiveVariable overflowFlag, CPrimitiveVariable head,
			CPrimitiveVariable tail, CPrimitiveVariable ldcReader, CPrimitiveVariable ldcWriter, long configuredLength,
			long bufferSize, String name) {
		Assert.assertNotNull("head", head);
		Assert.assertNotNull("tail", tail);
		// Without a data array there would be nothing for an entry to be stored in.
		Assert.assertTrue("queue " + name + " without data array", !queues.isEmpty());
		// The list is copied, so later changes to the caller's list cannot change the array count
		// the value checks rely on.
		m_queues = new ArrayList<>(queues);
		m_overflowFlag = overflowFlag;
		m_head = head;
		m_tail = tail;
		m_ldcReader = ldcReader;
		m_ldcWriter = ldcWriter;
		// Examples: length 0 gives 1, length 5 with buffer 8 gives 5, and length 10 with buffer 8
		// gives 8.
		m_capacity = Math.min(Math.max(1L, configuredLength), bufferSize);
		m_bufferSize = bufferSize;
		// Examples with buffer 8: with counters the range is 8; without counters and capacity 5 it
		// is 8; without counters and capacity 8 it is 16.
		m_indexRange = hasCounters() || bufferSize > m_capacity ? bufferSize : 2 * bufferSize;
		m_name = name;
	}

	private boolean hasCounters() {
		return m_ldcReader != null && m_ldcWriter != null;
	}

	private static CPrimitiveValue value(long value) {
		return CPrimitiveValue.unsignedValue(value);
	}

	/** @return the number of queued elements */
	private ICPrimitive getCount() {
		if (hasCounters()) {
			// The cast makes the difference wrap like the counters. With 8-bit counters, writer 2
			// and reader 254 give 4.
			return m_ldcWriter.subtract(m_ldcReader).castTo(m_ldcWriter.getDataType());
		}
		// Adding the range first keeps the unsigned difference from going below zero. With range
		// 16, tail 3 and head 14 give (3+16-14)%16 = 5.
		return m_tail.add(value(m_indexRange)).subtract(m_head).modulo(value(m_indexRange));
	}

	/** @return the array position of a head or tail index */
	private ICPrimitive getPosition(CPrimitiveVariable index) {
		// With a doubled range, the index must be reduced to an array slot: index 11 in a buffer
		// of 8 is slot 3.
		return m_indexRange == m_bufferSize ? index : index.modulo(value(m_bufferSize));
	}

	/** @return the assignment that advances a head or tail index */
	private ICValue advance(CPrimitiveVariable index) {
		// With range 16, index 15 advances to 0.
		return index.assignValue(index.add(value(1L)).modulo(value(m_indexRange)));
	}

	/**
	 * @param block the block the condition is used in
	 * @return the condition that the queue holds as many elements as it may
	 */
	public ICBoolean getQueueFullCondition(CBlock block) {
		if (hasCounters() && m_bufferSize == m_capacity) {
			// head and tail meet both on an empty and on a full queue; the counters tell them apart
			return m_tail.isEqualTo(m_head).logicalAnd(m_ldcWriter.isNotEqualTo(m_ldcReader));
		}
		// When the buffer is larger than the capacity, the count never reaches the buffer size, so
		// head and tail meet only on an empty queue.
		return getCount().isGreaterOrEqualTo(value(m_capacity));
	}

	/**
	 * @param block the block the condition is used in
	 * @return the condition that the queue holds no element
	 */
	public ICBoolean getQueueEmptyCondition(CBlock block) {
		// Without counters, equal indices always mean empty. A full queue keeps them apart by one
		// free slot or by the doubled range, e.g. head 2 and tail 10 in range 16.
		return hasCounters() ? m_tail.isEqualTo(m_head).logicalAnd(m_ldcWriter.isEqualTo(m_ldcReader)) : m_tail.isEqualTo(m_head);
	}

	/**
	 * @param block the block the condition is used in
	 * @return the condition that the queue holds at least one element
	 */
	public ICBoolean getQueueNotEmptyCondition(CBlock block) {
		return getQueueEmptyCondition(block).logicalNot();
	}

	/**
	 * Writes one entry at the tail and advances the tail, without checking that the queue has room.
	 *
	 * @param statements where the code is generated
	 * @param values one value per data array; null entries are skipped
	 */
	public void generateEnqueueNoCheck(CStatements statements, ICValue... values) {
		// Nulls are removed first, so the i-th non-null value goes to the i-th array.
		final List<ICValue> nonNullValues = new ArrayList<>();
		for (ICValue value : values) {
			if (value != null) {
				nonNullValues.add(value);
			}
		}
		Assert.assertEquals(m_name + " queue values <-> arrays mismatch: ", m_queues.size(), nonNullValues.size());
		for (int i = 0; i < m_queues.size(); i++) {
			// The entry is written before the tail moves, so it is in place before the new tail
			// makes it visible to the reader.
			CVariable.generateAssignValueNullSafe(statements, m_queues.get(i).getElement(getPosition(m_tail)), nonNullValues.get(i));
		}
		statements.appendsn(advance(m_tail));
		if (hasCounters()) {
			// The writer changes only the tail and its own counter.
			statements.appendsn(m_ldcWriter.increment());
		}
	}

	/**
	 * Reads the entry at the head and advances the head, without checking that the queue holds an
	 * element.
	 *
	 * @param statements where the code is generated
	 * @param dests one destination per data array; null entries are skipped
	 */
	public void generateDequeueNoCheck(CStatements statements, CVariable... dests) {
		final List<CVariable> nonNullDests = new ArrayList<>();
		for (CVariable dest : dests) {
			if (dest != null) {
				nonNullDests.add(dest);
			}
		}
		Assert.assertEquals(m_name + " queue destinations <-> arrays mismatch: ", m_queues.size(), nonNullDests.size());
		for (int i = 0; i < m_queues.size(); i++) {
			// The entry is read before the head moves, so the writer cannot reuse the slot while
			// it is read.
			statements.appendsn(nonNullDests.get(i).assignValue(m_queues.get(i).getElement(getPosition(m_head))));
		}
		statements.appendsn(advance(m_head));
		if (hasCounters()) {
			statements.appendsn(m_ldcReader.increment());
		}
	}

	/**
	 * Enqueues one entry if the queue has room; otherwise the entry is dropped and the status (if
	 * given) is set to the limit code.
	 *
	 * @param statements where the code is generated
	 * @param status the status variable, may be null
	 * @param constantProvider gives the return codes of the API
	 * @param values one value per data array; null entries are skipped
	 */
	public void generateEnqueue(CStatements statements, CPrimitiveVariable status, IConstantProvider constantProvider,
			ICValue... values) {
		final CBlock block = statements.blockify();
		final IfBlock fullBlock = block.ifBlock(getQueueFullCondition(block));
		if (status != null) {
			fullBlock.appendsn(status.assignValue(constantProvider.getELimit()));
		}
		if (m_overflowFlag != null) {
			fullBlock.appendsn(m_overflowFlag.assignValue(CDefine.TRUE));
		}
		// The entry is written only in the else branch, so when the queue is full the new entry is
		// dropped and the queued ones stay.
		generateEnqueueNoCheck(fullBlock.elseBlock(), values);
	}

	/**
	 * Dequeues one entry. If the queue is empty, the status (if given) is set to the "no data"
	 * code; if entries were dropped since the last dequeue, lost data is reported.
	 *
	 * @param statements where the code is generated
	 * @param status the status variable, may be null
	 * @param constantProvider gives the return codes of the API
	 * @param checkEmptyQueue false if the caller already knows the queue is not empty
	 * @param dests one destination per data array; null entries are skipped
	 */
	public void generateDequeue(CStatements statements, CPrimitiveVariable status, IConstantProvider constantProvider,
			boolean checkEmptyQueue, CVariable... dests) {
		CStatements dequeueStatements = statements;
		if (checkEmptyQueue) {
			final CBlock block = statements.blockify();
			final IfBlock emptyBlock = block.ifBlock(getQueueEmptyCondition(block));
			if (status != null) {
				emptyBlock.appendsn(status.assignValue(constantProvider.getENoData()));
			}
			dequeueStatements = emptyBlock.elseBlock();
		}
		generateDequeueNoCheck(dequeueStatements, dests);
		if (m_overflowFlag != null) {
			// The flag is checked only after a successful read. An empty read keeps it set, so the
			// loss is reported with the next element read.
			final IfBlock lostDataBlock = dequeueStatements.ifBlock(m_overflowFlag.isEqualTo(CDefine.TRUE));
			if (status != null) {
				// This overwrites any status set before, so lost data takes precedence over a
				// successful read.
				lostDataBlock.appendsn(status.assignValue(IRteErrorCodes.RTE_E_LOST_DATA));
			}
			lostDataBlock.appendsn(m_overflowFlag.assignValue(CDefine.FALSE));
		}
	}

	/**
	 * Empties the queue from the reader's side: all queued entries are dropped.
	 *
	 * @param statements where the code is generated
	 */
	public void generateEmptyQueue(CStatements statements) {
		// Only the reader's variables change, keeping the rule that each side writes only its own
		// variables.
		statements.appendsn(m_head.assignValue(m_tail));
		if (hasCounters()) {
			// Setting the reader counter to the writer counter makes the counted number of
			// elements zero.
			statements.appendsn(m_ldcReader.assignValue(m_ldcWriter));
		}
		if (m_overflowFlag != null) {
			// Entries dropped before emptying are no longer reported afterwards.
			statements.appendsn(m_overflowFlag.assignValue(CDefine.FALSE));
		}
	}
}

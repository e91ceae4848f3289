package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;

import java.util.Collections;
import java.util.EnumSet;

/**
 * base class to represent either a fifo or a ring-buffer
 * that is a queue implemented in data memory and with/without
 * explicit locking the data. Main properties are the
 * data queue, the head and tail pointers as well as the number
 * of elements in the queue. Either a local or a local data
 * consistency reader and writer are required. These are contained
 * in this data type.
 */
public abstract class AbstractQueueInstance extends CStructure {

	/** generates the queue access code on the queue, head, tail and data consistency counters of this instance */
	protected final QueueAccessGenerator qag = new QueueAccessGenerator (
			 Collections.singletonList(getQueue()), null,
			 getHead(), getTail (),
			 (CPrimitiveVariable) getElement ("ldcReader"),
			 (CPrimitiveVariable) getElement ("ldcWriter"),
			 getDataType().getConfiguredLength(), getQueue().getLengthOfCurrentDimension(), getName());

	/**
	 * The queue access generator is created during field initialisation, which runs after the
	 * super constructor, so the elements "queue", "head", "tail", "ldcReader" and "ldcWriter" must
	 * already exist in the structure built from the data type.
	 */
	public AbstractQueueInstance (
	        AbstractQueueType dataType, String name,
	        CComplexValue value, EnumSet<Options> options, CScope scope) {
        super (dataType, name, value, options, scope);
    }

    /**
     * Narrows the return type; the cast holds because the constructor only accepts an
     * AbstractQueueType.
     */
    @Override
    public AbstractQueueType getDataType () {
        return (AbstractQueueType) super.getDataType ();
    }

	/**
	 * this is the index of the next element to be read.
	 * head == tail means that the queue is empty
	 *
	 * @return the head element of this queue
	 */
	public final CPrimitiveVariable getHead () {
        // Cast requires the data type to define "head" as a primitive element; a missing element
        // name or another kind fails here.
        return (CPrimitiveVariable) getElement ("head");
    }

	/**
	 * this is the index of the next element to be written.
	 * this also means that the value of the queue at index tail
	 * is not yet initialized, i.e. tail never points to a valid location
	 * that has been put into the queue.
	 * If tail == head -1, then the queue is full - but then again
	 * there is memory unused, @see also {@link #getHead()}
	 *
	 * @return the tail element of this queue
	 */
	public final CPrimitiveVariable getTail () {
        return (CPrimitiveVariable) getElement ("tail");
    }

	/**
	 * The queue array's current dimension length is passed to the access generator as the buffer
	 * size used for index wrapping.
	 */
	public final CArray getQueue () {
        return (CArray) getElement ("queue");
    }

	/** @return true when head == tail+1 (that is that element at tail is not yet initialized) */
	public ICBoolean getQueueFullCondition (CBlock block) {
		// The condition is built into the given block, so it must be used within that block's
		// scope.
		return qag.getQueueFullCondition (block);
	}

	/**
	 * when head == tail, then the queue is empty and the element at 'tail' is not yet initialized.
	 *
	 * @param block block in which this data is used
	 * @return the condition when the queue is empty
	 */
	public ICBoolean getQueueEmptyCondition (CBlock block) {
		return qag.getQueueEmptyCondition (block);
	}

	public ICBoolean getQueueNotEmptyCondition (CBlock block) {
		return qag.getQueueNotEmptyCondition (block);
	}

	/**
	 * Writes s2sSrc at tail and advances tail without testing the full condition; callers must
	 * check getQueueFullCondition first.
	 */
	public void generateEnqueueNoCheck (CStatements stats,
	        ICValue s2sSrc) {
		qag.generateEnqueueNoCheck (stats, s2sSrc);
    }

	/**
	 * Reads the element at head into s2sDest and advances head without testing for empty; callers
	 * must check the empty condition first.
	 */
	public void generateDequeueNoCheck (CStatements stats,
	        CVariable s2sDest) {
		qag.generateDequeueNoCheck (stats, s2sDest);
    }

	/**
	 * Resets the queue to empty; stored element values are left to the generator.
	 */
	public void generateEmptyQueue (CStatements stats) {
		qag.generateEmptyQueue (stats);
    }
}

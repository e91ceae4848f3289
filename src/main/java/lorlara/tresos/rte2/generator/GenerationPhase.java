package lorlara.tresos.rte2.generator;

/**
 * The generation phase configured in the Rte module (RteGenerationPhase): which parts of the RTE
 * and the BSW scheduler are generated.
 */
public enum GenerationPhase {
  /** The RTE and the BSW scheduler. */
  FULL,
  /** The RTE without the BSW scheduler. */
  RTE_ONLY,
  /** The BSW scheduler only. */
  BSW_SCHED_ONLY,
  /** The contract phase headers of the software components. */
  RTE_CONTRACT
}
